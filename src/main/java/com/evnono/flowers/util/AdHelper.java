/*
 * Holds the app's ad setup for one shared interstitial and any number of banner views.
 * initInterstitialAd must run before loadInterstitialAd, because that method dereferences the
 * static interstitialAd field it creates. The interstitial's listener reloads the ad after it is
 * hidden or fails to show. After a failed load it retries with a growing delay, tracked in the
 * shared AD_RETRY_ATTEMPT counter. Banners get a listener that reloads the same view after any
 * load or display failure.
 */
package com.evnono.flowers.util;

import android.app.Activity;
import android.os.Handler;

import com.evnono.flowers.R;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.concurrent.TimeUnit;

public class AdHelper {
    /**
     * Stays null until initInterstitialAd runs, and a later call replaces both the ad and its
     * listener.
     */
    public static MaxInterstitialAd interstitialAd;
    /**
     * Counts consecutive interstitial load failures, and the delay before the next retry is
     * derived from it.
     */
    public static int AD_RETRY_ATTEMPT = 0;
    public static int AD_INTERVAL_COUNT = 1;
    public static int AD_INTERVAL_TARGET = 1;

    /**
     * Attaches the reload-on-failure listener before the first loadAd, so a failure of that first
     * request is also caught.
     */
    public static void initBannerAd(final MaxAdView adView) {
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {

            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // Banner failures reload at once, with no delay and no retry counter.
                loadBannerAd(adView);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                loadBannerAd(adView);
            }

            @Override
            public void onAdExpanded(MaxAd ad) {

            }

            @Override
            public void onAdCollapsed(MaxAd ad) {

            }
        });

        loadBannerAd(adView);
    }

    public static void initInterstitialAd(Activity activity) {
        interstitialAd = new MaxInterstitialAd(activity.getResources().getString(R.string.applovin_interstitial_ad), activity);
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                // Reset retry attempt
                AD_RETRY_ATTEMPT = 0;
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // Requests the next interstitial as soon as the current one closes, so one can be
                // ready for the next show.
                loadInterstitialAd();
            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // Retry with exponential backoff, capped at 2^6 seconds
                AD_RETRY_ATTEMPT++;
                // The exponent is capped at 6, so the delay is 2 s on the first failure, 8 s on
                // the third (8000 ms), and 64 s from the sixth failure onward.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, AD_RETRY_ATTEMPT)));
                // The no-argument Handler posts to the looper of the thread running this callback.
                new Handler().postDelayed(AdHelper::loadInterstitialAd, delayMillis);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                loadInterstitialAd();
            }
        });
        loadInterstitialAd();
    }

    public static void loadInterstitialAd() {
        interstitialAd.loadAd();
    }

    public static void loadBannerAd(MaxAdView adView) {
        adView.loadAd();
    }
}
