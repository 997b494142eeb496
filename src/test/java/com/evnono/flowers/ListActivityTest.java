/*
 * Checks the paged list screen: Load More paging, opening a row, the request path used for each
 * content source, and the error toasts. launch always adds the name extra, because errorPaths
 * shows that a screen without one closes. waitForRows waits for both the row count and the hidden
 * progress bar, so no check runs on a half-loaded page.
 */
package com.evnono.flowers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evnono.flowers.activity.ItemActivity;
import com.evnono.flowers.activity.ListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The paged video lists. */
@RunWith(RobolectricTestRunner.class)
public class ListActivityTest extends AppTestSupport {

    private static ListActivity launch(Intent intent) {
        return Robolectric.buildActivity(ListActivity.class, intent.putExtra("name", "Videos")).setup().get();
    }

    private static void waitForRows(ListActivity list, int rows) {
        RecyclerView recyclerView = list.findViewById(R.id.recyclerView);
        // The row count alone can match before loading ends, so the progress bar must also be
        // gone.
        waitFor(() -> recyclerView.getAdapter().getItemCount() == rows
                && list.findViewById(R.id.pBar).getVisibility() == View.GONE);
    }

    @Test
    public void pagesTheLatestVideosAndOpensOne() throws Exception {
        ListActivity list = launch(new Intent());
        View loadMore = list.findViewById(R.id.btnLoadMore);
        // The first page gives 6 rows and the second adds 6 (12). The third adds only 2 (14); this
        // short last page hides Load More.
        waitForRows(list, 6);
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        loadMore.performClick();
        waitForRows(list, 12);
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        loadMore.performClick();
        waitForRows(list, 14);
        assertEquals(View.GONE, loadMore.getVisibility());

        RecyclerView recyclerView = list.findViewById(R.id.recyclerView);
        // Row 2 is the third video, so the intent carries vid03 and its episode title.
        row(recyclerView, 2).performClick();
        Intent item = waitForStartedActivity();
        assertEquals(ItemActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("vid03", item.getStringExtra("file_id"));
        assertEquals("Episode 1 of Comedy Nights", item.getStringExtra("title"));
    }

    @Test
    public void bestAndProgramListsAskTheirOwnSource() throws Exception {
        ListActivity best = launch(new Intent().putExtra("content", "best_programs"));
        waitForRows(best, 4);
        assertEquals(View.GONE, best.findViewById(R.id.btnLoadMore).getVisibility());
        // takeRequest returns requests in the order they arrived, so this reads the list's first
        // request, for page 1 of the best videos.
        assertEquals("/flowers/v2/getBestVideos/1", server.server().takeRequest().getPath());

        ListActivity program = launch(new Intent().putExtra("content", "program").putExtra("keyword", "comedy nights"));
        waitForRows(program, 4);
        // The space in the keyword is sent percent-encoded in the path.
        assertEquals("/flowers/v2/programs/comedy%20nights/1", server.server().takeRequest().getPath());
    }

    @Test
    public void errorPaths() throws Exception {
        ListActivity untitled = Robolectric.buildActivity(ListActivity.class).setup().get();
        assertEquals("Title not received!", waitForToast());
        assertTrue(untitled.isFinishing());

        launch(new Intent().putExtra("content", "program").putExtra("keyword", "no such program"));
        assertEquals("Empty programs data!", waitForToast());

        // Setting best to false on every video in the server's data leaves the best list empty.
        server.data("videos").getAsJsonArray().forEach(v -> v.getAsJsonObject().addProperty("best", false));
        launch(new Intent().putExtra("content", "best_programs"));
        assertEquals("No videos found!", waitForToast());

        // Stopping the server makes the latest-videos request fail, which gives the retry toast.
        server.stop();
        launch(new Intent());
        assertEquals("Cannot connect to server! Try again", waitForToast());
    }
}
