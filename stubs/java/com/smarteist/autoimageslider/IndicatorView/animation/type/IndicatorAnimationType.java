// Stand-in for the auto image slider library (not served): the indicator animation names the app sets.
package com.smarteist.autoimageslider.IndicatorView.animation.type;

public enum IndicatorAnimationType {
    THIN_WORM
}
