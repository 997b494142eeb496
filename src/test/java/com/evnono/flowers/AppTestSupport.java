package com.evnono.flowers;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evnono.flowers.stubserver.StandInServer;
import com.evnono.flowers.util.AdHelper;
import com.applovin.mediation.ads.MaxInterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the stand-in server for each test and waits for the app's requests on the main looper. */
public abstract class AppTestSupport {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        AdHelper.interstitialAd = new MaxInterstitialAd("test-unit", null);
        AdHelper.AD_INTERVAL_COUNT = 1;
        AdHelper.AD_INTERVAL_TARGET = 1;
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Runs the main looper, and lets time pass, until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lays the list out on a tall area, so that its rows exist as views, and gives one row. */
    public static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.getChildAt(position);
    }

    public static String waitForToast() {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        // The next call waits for a toast shown after this one.
        ShadowToast.reset();
        return text;
    }

    public static Intent waitForStartedActivity() {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
