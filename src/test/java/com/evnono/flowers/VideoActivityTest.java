/*
 * Drives VideoActivity with a live YouTube id. The test plays the part of the player page through
 * the library's JavaScript bridge, then checks that the video is loaded, the loading overlay is
 * hidden and the live controls are set. It then checks the full-screen switch and its undoing by
 * back, and that a tap in the related grid opens a program list and finishes the player. Each step
 * relies on the state the one before left.
 */
package com.evnono.flowers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnono.flowers.activity.ListActivity;
import com.evnono.flowers.activity.VideoActivity;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The YouTube player. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest extends AppTestSupport {

    /**
     * Depth-first search for the first WebView under the given view, or null if there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void loadsTheVideoWhenReadyAndSwitchesFullScreen() {
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, new Intent()
                .putExtra("videoId", "ytlive01").putExtra("title", "Music").putExtra("livetv", true)).setup().get();
        YouTubePlayerView playerView = video.findViewById(R.id.youTubePlayerView);
        View overlay = video.findViewById(R.id.pBarContainer);
        RecyclerView grid = video.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getAdapter() != null);

        // The system's connectivity broadcast lets the player load its page, which then reports
        // through its JavaScript bridge that it is ready.
        video.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers the broadcast queued on the main looper and runs what it posts there.
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = findWebView(playerView);
        // The bridge is the object the library registered on the WebView under that name. Calling
        // its methods directly takes the place of the page's script.
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(webView).getJavascriptInterface("YouTubePlayerBridge");
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        // String.valueOf turns a null last URL into the text "null", so the check cannot throw
        // before anything is loaded. The match stops at the start argument 0, so any formatting
        // after it still passes.
        waitFor(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).contains("loadVideo('ytlive01', 0"));
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        // The library's controls for the ready player: live UI on, menu button off.
        assertEquals(View.VISIBLE, playerView.findViewById(com.pierfrancescosoffritti.androidyoutubeplayer.R.id.live_video_indicator).getVisibility());
        assertEquals(View.GONE, playerView.findViewById(com.pierfrancescosoffritti.androidyoutubeplayer.R.id.menu_button).getVisibility());

        View data = video.findViewById(R.id.dataContainer);
        playerView.enterFullScreen();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        assertEquals(View.GONE, data.getVisibility());
        // Back in full screen only leaves full screen: the activity does not finish and the
        // details come back.
        video.onBackPressed();
        assertFalse(playerView.isFullScreen());
        assertFalse(video.isFinishing());
        assertEquals(View.VISIBLE, data.getVisibility());

        // Row 2 of the related grid is a program whose keyword is "morning news". Opening it also
        // finishes the player.
        row(grid, 2).findViewById(R.id.itemText).performClick();
        Intent list = waitForStartedActivity();
        assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("program", list.getStringExtra("content"));
        assertEquals("morning news", list.getStringExtra("keyword"));
        assertTrue(video.isFinishing());
    }
}
