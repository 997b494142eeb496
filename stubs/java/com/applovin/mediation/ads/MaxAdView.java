// Stand-in for the AppLovin MAX SDK's banner view (an ad service, not rebuilt here): an empty
// view that layouts can hold; loadAd() finds no ad and reports nothing.
package com.applovin.mediation.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    public MaxAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(MaxAdViewAdListener listener) {
        // No banner ever loads here, so there is nothing to report to it.
    }

    public void loadAd() {
    }
}
