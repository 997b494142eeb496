/*
 * Checks the video page against the test server: the title and thumbnail, one quality button per
 * usable stream format, the HLS manifest behind the second play button, and a toast for each
 * failure. launch builds the page with an id, a title and an optional content mode, then presses
 * play, which starts extraction. Most checks wait because the results arrive asynchronously.
 */
package com.evnono.flowers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnono.flowers.activity.ItemActivity;
import com.evnono.flowers.activity.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The video page and its stream extraction. */
@RunWith(RobolectricTestRunner.class)
public class ItemActivityTest extends AppTestSupport {

    private static ItemActivity launch(String id, String content) {
        Intent intent = new Intent().putExtra("file_id", id).putExtra("title", "A video");
        // Without a content extra the page takes its default extraction path; "yt-hls" selects the
        // manifest path instead.
        if (content != null) intent.putExtra("content", content);
        ItemActivity item = Robolectric.buildActivity(ItemActivity.class, intent).setup().get();
        item.findViewById(R.id.btnPlay).performClick();
        return item;
    }

    @Test
    public void playListsOneButtonPerHeightAndFrameRate() {
        ItemActivity item = launch("vid01", null);
        assertEquals("A video", ((TextView) item.findViewById(R.id.title)).getText().toString());
        assertNotNull(((ImageView) item.findViewById(R.id.imgVideo)).getDrawable());
        // Pressing play hides the play button at once, before any stream data arrives.
        assertEquals(View.GONE, item.findViewById(R.id.btnPlay).getVisibility());
        LinearLayout qualities = item.findViewById(R.id.qualitySelector);
        waitFor(() -> qualities.getChildCount() > 0);
        // webm, DASH and the audio-only format are left out; 720p comes at 30 and at 60 fps.
        assertEquals(3, qualities.getChildCount());
        assertEquals("360p", ((Button) qualities.getChildAt(0)).getText().toString());
        assertEquals("720p", ((Button) qualities.getChildAt(1)).getText().toString());
        assertEquals("720p", ((Button) qualities.getChildAt(2)).getText().toString());

        // The third button is the 60 fps 720p stream. Its URL ends with this video's id and format
        // tag, so the button's index decides which format the player receives.
        qualities.getChildAt(2).performClick();
        Intent player = waitForStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getStringExtra("videoId").endsWith("v=vid01&itag=300"));
        assertEquals("A video", player.getStringExtra("title"));
    }

    @Test
    public void hlsContentGetsTheManifestForTheSecondPlayButton() {
        ItemActivity item = launch("live01", "yt-hls");
        View play2 = item.findViewById(R.id.btnPlay2);
        // The second play button becomes visible only after the manifest URL has been extracted.
        waitFor(() -> play2.getVisibility() == View.VISIBLE);
        play2.performClick();
        assertEquals(server.url("media/live.m3u8"), waitForStartedActivity().getStringExtra("videoId"));
    }

    @Test
    public void errorPaths() throws Exception {
        // Built without a title extra, the page toasts and finishes.
        ItemActivity missing = Robolectric.buildActivity(ItemActivity.class, new Intent().putExtra("file_id", "vid01")).setup().get();
        assertEquals("Value not received!", waitForToast());
        assertTrue(missing.isFinishing());

        // An unknown id gives "ID not found!" on the default path but "Extraction failed!" on the
        // HLS path, so the two paths report failures differently.
        launch("unknown", null);
        assertEquals("ID not found!", waitForToast());
        launch("unknown", "yt-hls");
        assertEquals("Extraction failed!", waitForToast());
        // A known video whose config has no streaming data: no second play button.
        ItemActivity noStream = launch("vid01", "yt-hls");
        assertEquals("Extraction failed!", waitForToast());
        assertEquals(View.GONE, noStream.findViewById(R.id.btnPlay2).getVisibility());
        // With the server stopped, the next request cannot connect, which gives the
        // connection-error toast.
        server.stop();
        launch("live01", "yt-hls");
        assertEquals("Connection error! Please check your internet connection", waitForToast());
    }
}
