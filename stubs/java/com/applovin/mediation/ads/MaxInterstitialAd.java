// Stand-in for the AppLovin MAX SDK's interstitial (an ad service, not rebuilt here). loadAd()
// finds no ad and reports nothing, so isReady() stays false; only a test's own call makes an ad
// ready (setReadyForTest), closes a shown one (closeForTest) or fails to show it (failShowForTest).
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

public class MaxInterstitialAd {
    private final MaxAd ad = new MaxAd() {
    };
    private MaxAdListener listener;
    private boolean ready;
    private boolean showing;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) return;
        ready = false;
        showing = true;
        if (listener != null) listener.onAdDisplayed(ad);
    }

    public void setReadyForTest() {
        ready = true;
    }

    public boolean isShowingForTest() {
        return showing;
    }

    public void closeForTest() {
        if (!showing) return;
        showing = false;
        if (listener != null) listener.onAdHidden(ad);
    }

    public void failShowForTest() {
        if (!showing) return;
        showing = false;
        if (listener != null) listener.onAdDisplayFailed(ad, new MaxError() {
        });
    }
}
