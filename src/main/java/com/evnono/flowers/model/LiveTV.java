/*
 * Gson fills the public fields from a live channel's JSON keys, and the getters return them
 * unchanged. hidden is a boxed Integer, so it stays null when the key is missing, and callers must
 * handle null before unboxing.
 */
package com.evnono.flowers.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one live channel. The type decides where ProgramActivity opens it.
 */
public class LiveTV {

    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("url")
    @Expose
    public String url;
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("useragent")
    @Expose
    public String useragent;
    @SerializedName("hidden")
    @Expose
    public Integer hidden;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getUseragent() {
        return useragent;
    }

    public Integer getHidden() {
        return hidden;
    }
}
