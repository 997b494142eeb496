// Stand-in for the auto image slider library (not served): the page transition names the app sets.
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
