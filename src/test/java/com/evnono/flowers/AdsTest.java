/*
 * Checks the interstitial ad gate between screens by driving AdHelper's static counters and the
 * test hooks of its interstitial. Each test marks the ad ready, clicks, and then checks whether
 * the next activity starts at once or only after the ad closes or fails. AppTestSupport resets
 * both counters to 1 and builds a fresh interstitial before each test.
 */
package com.evnono.flowers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.evnono.flowers.activity.ItemActivity;
import com.evnono.flowers.activity.ListActivity;
import com.evnono.flowers.activity.MainActivity;
import com.evnono.flowers.activity.PlayerActivity;
import com.evnono.flowers.activity.ProgramActivity;
import com.evnono.flowers.util.AdHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Interstitial ads between screens. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends AppTestSupport {

    @Test
    public void readyAdIsShownBeforeTheNextScreenOpens() {
        // With the count already at the target, the first click made while an ad is ready shows
        // the ad.
        AdHelper.AD_INTERVAL_COUNT = 3;
        AdHelper.AD_INTERVAL_TARGET = 3;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdHelper.interstitialAd.setReadyForTest();

        main.findViewById(R.id.cvProgram).performClick();
        assertTrue(AdHelper.interstitialAd.isShowingForTest());
        // While the ad is showing, no activity has been started. ProgramActivity starts only from
        // the close callback triggered on the next line.
        assertNull(shadowOf(main).peekNextStartedActivity());
        AdHelper.interstitialAd.closeForTest();
        assertEquals(ProgramActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Showing an ad resets the count to 1, so the next ad needs the target number of clicks
        // again.
        assertEquals(1, AdHelper.AD_INTERVAL_COUNT);
    }

    @Test
    public void intervalCountDecidesWhenTheAdShows() {
        // The count starts at 1 from setUp, so with a target of 2 the second click with a ready ad
        // is the one that shows it.
        AdHelper.AD_INTERVAL_TARGET = 2;
        ListActivity list = Robolectric.buildActivity(ListActivity.class, new Intent().putExtra("name", "Latest")).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Rows come from the server asynchronously, so clicks wait until the adapter has items.
        waitFor(() -> rows.getAdapter().getItemCount() > 0);

        // No ad ready: the screen opens at once and the count stays.
        row(rows, 0).performClick();
        assertEquals(ItemActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, AdHelper.AD_INTERVAL_COUNT);

        // Ready, below the target: the count grows and the screen opens at once.
        AdHelper.interstitialAd.setReadyForTest();
        row(rows, 1).performClick();
        assertFalse(AdHelper.interstitialAd.isShowingForTest());
        // The started intent carries the second row's own video id, which shows that the row's
        // item opens and not a fixed one.
        assertEquals("vid02", shadowOf(list).getNextStartedActivity().getStringExtra("file_id"));
        assertEquals(2, AdHelper.AD_INTERVAL_COUNT);

        // At the target: the ad shows and the screen waits for it to close.
        row(rows, 2).performClick();
        assertTrue(AdHelper.interstitialAd.isShowingForTest());
        assertNull(shadowOf(list).peekNextStartedActivity());
        AdHelper.interstitialAd.closeForTest();
        assertEquals("vid03", shadowOf(list).getNextStartedActivity().getStringExtra("file_id"));
        // After the ad closes, the third row's video opens and the count is back at 1.
        assertEquals(1, AdHelper.AD_INTERVAL_COUNT);
    }

    @Test
    public void adThatFailsToShowStillOpensTheScreen() {
        ItemActivity item = Robolectric.buildActivity(ItemActivity.class,
                new Intent().putExtra("file_id", "vid01").putExtra("title", "A video")).setup().get();
        item.findViewById(R.id.btnPlay).performClick();
        LinearLayout qualities = item.findViewById(R.id.qualitySelector);
        // Quality buttons exist only after stream extraction finishes.
        waitFor(() -> qualities.getChildCount() > 0);
        AdHelper.interstitialAd.setReadyForTest();
        qualities.getChildAt(0).performClick();
        // With count and target both at 1, the click tries to show the ready ad, and
        // failShowForTest drives the failure path, which has to start the player.
        AdHelper.interstitialAd.failShowForTest();
        assertEquals(PlayerActivity.class.getName(), shadowOf(item).getNextStartedActivity().getComponent().getClassName());

        ProgramActivity programs = Robolectric.buildActivity(ProgramActivity.class).setup().get();
        RecyclerView grid = programs.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getAdapter() != null);
        AdHelper.interstitialAd.setReadyForTest();
        // The click goes to the tile's itemText child, which carries the click listener, not to
        // the row view itself.
        row(grid, 0).findViewById(R.id.itemText).performClick();
        AdHelper.interstitialAd.failShowForTest();
        assertEquals(ListActivity.class.getName(), shadowOf(programs).getNextStartedActivity().getComponent().getClassName());
    }
}
