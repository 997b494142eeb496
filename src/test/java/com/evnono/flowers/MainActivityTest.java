/*
 * Checks the home screen, its drawer menu and the privacy screen against the test server.
 * launchHome passes a note extra and waits until the latest-videos adapter is set, because that
 * happens only after the reply. clickAndGetStarted clicks a view and returns the next intent
 * recorded by the application, so each navigation is checked by the intent it started. The error
 * test changes the API key, empties the video data and stops the server to drive each toast.
 */
package com.evnono.flowers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evnono.flowers.activity.ItemActivity;
import com.evnono.flowers.activity.ListActivity;
import com.evnono.flowers.activity.MainActivity;
import com.evnono.flowers.activity.PrivacyActivity;
import com.evnono.flowers.activity.ProgramActivity;
import com.evnono.flowers.util.Constants;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import nl.psdcompany.duonavigationdrawer.views.DuoDrawerLayout;

/** The home screen, its drawer menu and the privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

    private MainActivity launchHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("app_note", "Today: a new show")).setup().get();
        RecyclerView latest = main.findViewById(R.id.rvLatest);
        waitFor(() -> latest.getAdapter() != null);
        return main;
    }

    private static Intent clickAndGetStarted(View view) {
        view.performClick();
        return waitForStartedActivity();
    }

    @Test
    public void homeShowsSlidesLatestVideosAndNoteAndNavigates() {
        MainActivity main = launchHome();
        // The slider view wraps a ViewPager as its first child, and that pager holds the slide
        // adapter.
        ViewPager slider = (ViewPager) ((ViewGroup) main.findViewById(R.id.sliderView)).getChildAt(0);
        // The server data gives 3 slides and 5 latest videos.
        assertEquals(3, slider.getAdapter().getCount());
        RecyclerView latest = main.findViewById(R.id.rvLatest);
        assertEquals(5, latest.getAdapter().getItemCount());
        TextView note = main.findViewById(R.id.appNote);
        assertEquals(View.VISIBLE, note.getVisibility());
        assertEquals("Today: a new show", note.getText().toString());

        // row lays the list out first, so row 1 exists as a view and opens the second video.
        Intent item = clickAndGetStarted(row(latest, 1));
        assertEquals(ItemActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("vid02", item.getStringExtra("file_id"));
        assertEquals("Episode 1 of Morning News", item.getStringExtra("title"));

        Intent live = clickAndGetStarted(main.findViewById(R.id.cvLiveTV));
        assertEquals(ProgramActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("live_tv", live.getStringExtra("content"));
        Intent best = clickAndGetStarted(main.findViewById(R.id.cvBestProgram));
        assertEquals(ListActivity.class.getName(), best.getComponent().getClassName());
        assertEquals("best_programs", best.getStringExtra("content"));
        Intent programs = clickAndGetStarted(main.findViewById(R.id.cvProgram));
        assertEquals(ProgramActivity.class.getName(), programs.getComponent().getClassName());
        // The Programs card opens ProgramActivity with no content extra, while Live TV passes
        // "live_tv". The missing extra is what selects the program list.
        assertFalse(programs.hasExtra("content"));
        Intent more = clickAndGetStarted(main.findViewById(R.id.btnLatest));
        assertEquals("Latest Videos", more.getStringExtra("name"));

        // The first back press only toasts and keeps the screen open; a second press finishes it.
        main.onBackPressed();
        assertEquals("Tap again to EXIT!", waitForToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerMenuOpensItsScreensAndLinks() {
        MainActivity main = launchHome();
        DuoDrawerLayout drawer = main.findViewById(R.id.drawer);
        // The options list is the first child of the drawer's menu view. It has 4 options, and
        // option 0 is selected at start.
        ViewGroup options = (ViewGroup) ((ViewGroup) drawer.getMenuView()).getChildAt(0);
        assertEquals(4, options.getChildCount());
        assertEquals("Live TV", ((TextView) options.getChildAt(1)).getText().toString());
        assertTrue(options.getChildAt(0).isSelected());

        drawer.openDrawer(Gravity.START);
        Intent live = clickAndGetStarted(options.getChildAt(1));
        assertEquals(ProgramActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("live_tv", live.getStringExtra("content"));
        // Idling for a second lets the drawer close after an option is tapped, so its closed state
        // can be checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        Intent programs = clickAndGetStarted(options.getChildAt(2));
        assertEquals(ProgramActivity.class.getName(), programs.getComponent().getClassName());
        assertFalse(programs.hasExtra("content"));
        // No Custom Tabs provider here: the app's fallback toasts and views the link.
        Intent quiz = clickAndGetStarted(options.getChildAt(3));
        assertEquals(Intent.ACTION_VIEW, quiz.getAction());
        // The option opens the link string resource with ACTION_VIEW, and the toast confirms the
        // fallback path was taken.
        assertEquals(main.getString(R.string.app_qureka), quiz.getDataString());
        assertEquals("Custom Tab open failed!", waitForToast());

        // About shows a dialog instead of starting an activity, so it is read from ShadowDialog.
        main.findViewById(R.id.menu_about).performClick();
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("market://details?id=com.evnono.flowers",
                clickAndGetStarted(main.findViewById(R.id.menu_rate)).getDataString());
        Intent share = clickAndGetStarted(main.findViewById(R.id.menu_share));
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("Share via", share.getStringExtra(Intent.EXTRA_TITLE));
        Intent privacy = clickAndGetStarted(main.findViewById(R.id.menu_privacy));
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
    }

    @Test
    public void privacyPolicyShowsTheAppsPolicy() {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        TextView text = privacy.findViewById(R.id.txtPrivacy);
        // The policy text is set only after the reply, so the test waits for non-empty text.
        waitFor(() -> text.getText().length() > 0);
        assertTrue(text.getText().toString().startsWith("Privacy policy"));
        assertEquals(View.GONE, privacy.findViewById(R.id.pBar).getVisibility());
    }

    @Test
    public void errorPaths() throws Exception {
        // A wrong key: the sliders come back with no body and no videos are asked for.
        Constants.API_KEY = "wrong";
        // The finally block restores the key even if an assertion fails, so later requests in this
        // test are not rejected.
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals("Empty Sliders Data!", waitForToast());
            assertEquals(View.GONE, main.findViewById(R.id.pbLatest).getVisibility());
            // A null adapter shows that the latest-videos list was never filled after the sliders
            // failed.
            assertNull(((RecyclerView) main.findViewById(R.id.rvLatest)).getAdapter());
        } finally {
            Constants.API_KEY = "Android";
        }

        // No videos in the reply.
        JsonArray videos = server.data("videos").getAsJsonArray();
        while (videos.size() > 0) videos.remove(0);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Videos not found!", waitForToast());

        // No server: the home screen toasts and closes, the privacy screen toasts.
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without a server the home screen closes itself, so the test waits for isFinishing
        // instead of reading a toast.
        waitFor(main::isFinishing);
        // The privacy screen reaches onFailure and shows its own connection toast.
        Robolectric.buildActivity(PrivacyActivity.class).setup();
        assertEquals("Cannot connect to server!", waitForToast());
    }
}
