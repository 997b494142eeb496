// Stand-in for the auto image slider library (not served): dp to pixels with the display density.
package com.smarteist.autoimageslider.IndicatorView.utils;

import android.content.res.Resources;

public class DensityUtils {
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
