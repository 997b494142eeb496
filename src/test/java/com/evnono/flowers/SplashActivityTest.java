/*
 * Runs SplashActivity against the test server and checks where each startup outcome leads: home
 * with the served note, the update dialog, a toast on a refused or failed request, the offline
 * dialog, and nothing after an early back press. The error test's steps share one Robolectric
 * environment, so their order matters. The raised version, the queued 503, the stopped server and
 * the offline network each stay in place for every later step.
 */
package com.evnono.flowers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.evnono.flowers.activity.MainActivity;
import com.evnono.flowers.activity.SplashActivity;
import com.evnono.flowers.util.AdHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.QueueDispatcher;

/** The splash screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestSupport {

    @Test
    public void opensHomeWithTheAppNoteAndSetsTheAdInterval() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent home = waitForStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("New episodes every evening at 8 pm", home.getStringExtra("app_note"));
        // Both ad interval values read 3 once the splash has handled the server's answer.
        assertEquals(3, AdHelper.AD_INTERVAL_COUNT);
        assertEquals(3, AdHelper.AD_INTERVAL_TARGET);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void errorPaths() throws Exception {
        // A newer version blocks with the update dialog; "Update" opens the store page.
        server.data("app").getAsJsonObject().addProperty("app_version_code", 13);
        SplashActivity outdated = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Exit", update.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // AlertDialog delivers a button click as a message on the main looper, so the looper is
        // idled before the click's effects are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.evnono.flowers", waitForStartedActivity().getDataString());
        assertTrue(outdated.isFinishing());

        // A non-success answer has no body: the same message, and the splash finishes.
        server.server().setDispatcher(new QueueDispatcher());
        // With the plain QueueDispatcher set above in place of the server's routes, the next
        // request gets this queued 503 instead of the app data.
        server.server().enqueue(new MockResponse().setResponseCode(503));
        SplashActivity refused = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("Cannot connect to server!", waitForToast());
        assertTrue(refused.isFinishing());

        // A failed request toasts and finishes.
        server.stop();
        SplashActivity failed = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("Cannot connect to server!", waitForToast());
        assertTrue(failed.isFinishing());

        // Offline: the Retry/Exit dialog.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network's capabilities makes the device look offline to the app, and
        // it stays offline for the rest of the test.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), null);
        SplashActivity offline = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // getLatestDialog still returns the update dialog from the first step, so the wait is for
        // a different one.
        waitFor(() -> ShadowDialog.getLatestDialog() != update);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Retry", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(offline.isFinishing());

        // Back within the delay: the left splash shows nothing after it.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash is left by back and destroyed before its delay runs out. idleFor then
        // advances the paused main looper by two seconds, running what was posted for that time.
        // The network is still offline, so a check that ran anyway would show a new dialog and
        // break the assertSame.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
