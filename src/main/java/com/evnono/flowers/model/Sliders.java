package com.evnono.flowers.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one image of the home slider.
 */
public class Sliders {

    @SerializedName("url")
    @Expose
    public String url;

    public String getUrl() {
        return url;
    }
}
