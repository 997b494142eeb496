/*
 * Drives ProgramActivity's grid against the data the test server serves. Each test launches the
 * activity, waits for the grid's adapter, then taps rows and checks the intent each tap starts.
 * With no content extra the grid lists programs. With content "live_tv" it lists live channels,
 * and each channel's kind decides which screen or action opens. The error test changes the served
 * data first and stops the server after, so its steps must run in that order.
 */
package com.evnono.flowers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnono.flowers.activity.ItemActivity;
import com.evnono.flowers.activity.ListActivity;
import com.evnono.flowers.activity.PlayerActivity;
import com.evnono.flowers.activity.ProgramActivity;
import com.evnono.flowers.activity.VideoActivity;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The programs and live channels grid. */
@RunWith(RobolectricTestRunner.class)
public class ProgramActivityTest extends AppTestSupport {

    /**
     * Robolectric's setup() takes the activity through create, start and resume. The adapter may
     * still be unset when setup() returns, so the wait comes before any caller reads getAdapter().
     */
    private static RecyclerView launchGrid(Intent intent) {
        ProgramActivity activity = Robolectric.buildActivity(ProgramActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getAdapter() != null);
        return grid;
    }

    /**
     * Clicks the row's text view rather than the row, then returns the intent that click started.
     * Robolectric records started intents instead of launching them, so the same grid can be
     * tapped again.
     */
    private static Intent tap(RecyclerView grid, int position) {
        row(grid, position).findViewById(R.id.itemText).performClick();
        return waitForStartedActivity();
    }

    @Test
    public void programsGridIsSpacedAndOpensAProgramsList() {
        RecyclerView grid = launchGrid(new Intent());
        assertEquals(3, grid.getAdapter().getItemCount());
        // 15 dp at density 1 shared so that both columns keep one width, with the edges spaced too.
        RecyclerView.LayoutManager lm = grid.getLayoutManager();
        View first = row(grid, 0), second = row(grid, 1), third = row(grid, 2);
        // The 15 px gap between the two columns is split: 7 on the first column's right and 8 on
        // the second column's left. Each outer edge gets the full 15.
        assertEquals(15, lm.getLeftDecorationWidth(first));
        assertEquals(7, lm.getRightDecorationWidth(first));
        assertEquals(8, lm.getLeftDecorationWidth(second));
        assertEquals(15, lm.getRightDecorationWidth(second));
        // Only the top row gets 15 above. The third item, first of the second row, gets 0 above
        // and 15 below, so rows are kept apart by the bottom spacing.
        assertEquals(15, lm.getTopDecorationHeight(second));
        assertEquals(0, lm.getTopDecorationHeight(third));
        assertEquals(15, lm.getBottomDecorationHeight(third));

        // Position 1 is the program named Star Singer. The list opens with content "program", its
        // name, and, in this data, the same text in lower case as the keyword.
        Intent list = tap(grid, 1);
        assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("program", list.getStringExtra("content"));
        assertEquals("star singer", list.getStringExtra("keyword"));
        assertEquals("Star Singer", list.getStringExtra("name"));
    }

    @Test
    public void liveChannelsLeaveOutHiddenOnesAndOpenByType() {
        RecyclerView grid = launchGrid(new Intent().putExtra("content", "live_tv"));
        // Four rows, one for each way of opening a channel that the taps below check.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals("Live Channel", ((TextView) row(grid, 0).findViewById(R.id.itemText)).getText().toString());

        // A direct stream opens the in-app player with the stream URL as videoId and the channel's
        // user agent.
        Intent player = tap(grid, 0);
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(server.url("media/tone.wav"), player.getStringExtra("videoId"));
        assertEquals("LivePlayer/1.0", player.getStringExtra("userAgent"));
        // A YouTube live channel opens VideoActivity flagged live, an HLS one opens ItemActivity
        // with content "yt-hls" and its id as file_id, and a web link goes to the system with
        // ACTION_VIEW.
        Intent youtube = tap(grid, 1);
        assertEquals(VideoActivity.class.getName(), youtube.getComponent().getClassName());
        assertTrue(youtube.getBooleanExtra("livetv", false));
        assertEquals("ytlive01", youtube.getStringExtra("videoId"));
        Intent hls = tap(grid, 2);
        assertEquals(ItemActivity.class.getName(), hls.getComponent().getClassName());
        assertEquals("yt-hls", hls.getStringExtra("content"));
        assertEquals("live01", hls.getStringExtra("file_id"));
        Intent web = tap(grid, 3);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com/radio", web.getDataString());
    }

    @Test
    public void errorPaths() throws Exception {
        // Empties, in place, the live array the server serves, so the next request for it gets an
        // empty list.
        JsonArray live = server.data("live").getAsJsonArray();
        while (live.size() > 0) live.remove(0);
        Robolectric.buildActivity(ProgramActivity.class, new Intent().putExtra("content", "live_tv")).setup();
        assertEquals("Empty Live TVs Data!", waitForToast());

        // The server is stopped only after the empty-data check, which still needs it. The
        // programs screen then fails its request, toasts and finishes.
        server.stop();
        ProgramActivity activity = Robolectric.buildActivity(ProgramActivity.class).setup().get();
        waitFor(activity::isFinishing);
        assertTrue(waitForToast().contains("Failed to connect"));
    }
}
