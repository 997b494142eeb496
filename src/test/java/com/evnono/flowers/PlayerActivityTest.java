/*
 * Checks the player against media files served by the test server. It covers the user agent sent
 * with the stream request, the full-screen toggle and back handling, the completion toast and
 * finish, the related grid that opens a program list, and the error dialog. launch passes the
 * media URL, a title and the agent "UA-X". mediaRequest skips API calls to reach the first media
 * fetch.
 */
package com.evnono.flowers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evnono.flowers.activity.ListActivity;
import com.evnono.flowers.activity.PlayerActivity;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/** The stream player. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest extends AppTestSupport {

    private PlayerActivity launch(String media) {
        return Robolectric.buildActivity(PlayerActivity.class, new Intent()
                .putExtra("videoId", server.url(media)).putExtra("title", "Live").putExtra("userAgent", "UA-X"))
                .setup().get();
    }

    /**
     * Requests are read in order until one has a /media/ path. A 10 s wait with no request returns
     * null and ends the loop.
     */
    private RecordedRequest mediaRequest() throws InterruptedException {
        RecordedRequest request;
        do {
            request = server.server().takeRequest(10, TimeUnit.SECONDS);
        } while (request != null && !request.getPath().startsWith("/media/"));
        return request;
    }

    @Test
    public void playsTheStreamWithItsUserAgentAndTogglesFullScreen() throws Exception {
        PlayerActivity player = launch("media/tone.wav");
        View data = player.findViewById(R.id.dataContainer);
        // Full screen switches to landscape and hides the data and toolbar areas; back then
        // restores them instead of finishing.
        player.findViewById(R.id.exo_full).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        assertEquals(View.GONE, data.getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.toolbarContainer).getVisibility());
        player.onBackPressed();
        assertFalse(player.isFinishing());
        assertEquals(View.VISIBLE, data.getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.toolbarContainer).getVisibility());

        RecordedRequest media = mediaRequest();
        assertEquals("/media/tone.wav", media.getPath());
        // The userAgent extra reaches the media request as its User-Agent header.
        assertEquals("UA-X", media.getHeader("User-Agent"));
        View overlay = player.findViewById(R.id.pBarContainer);
        // The loading overlay hides once playback has started.
        waitFor(() -> overlay.getVisibility() == View.GONE);
        // The short tone plays to the end, after which the player toasts and finishes.
        assertEquals("Video finished playing", waitForToast());
        assertTrue(player.isFinishing());

        RecyclerView grid = player.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getAdapter() != null);
        // The grid in the finishing activity can still be clicked, and a tile opens the program
        // list for its keyword.
        row(grid, 0).findViewById(R.id.itemText).performClick();
        Intent list = waitForStartedActivity();
        assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("program", list.getStringExtra("content"));
        assertEquals("comedy nights", list.getStringExtra("keyword"));
    }

    @Test
    public void errorPaths() {
        // An image is no stream: the player is released and the error dialog shows.
        launch("media/slide1.png");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Cannot play", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        // Finishing in onCreate, the activity is not started (as on a device).
        PlayerActivity missing = Robolectric.buildActivity(PlayerActivity.class).create().get();
        assertEquals("Video ID is not retrieved", waitForToast());
        assertTrue(missing.isFinishing());
    }
}
