/*
 * Holds app settings that Gson decodes from the getApps response, mapping each field from a
 * snake_case JSON key. The getters return the fields unchanged.
 */
package com.evnono.flowers.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class App {

    /**
     * Expose has effect only when Gson is built to exclude fields without it. With a default Gson,
     * every field here is read anyway.
     */
    @SerializedName("app_name")
    @Expose
    public String appName;
    @SerializedName("app_description")
    @Expose
    public String appDescription;
    @SerializedName("app_version_name")
    @Expose
    public String appVersionName;
    @SerializedName("app_version_code")
    @Expose
    public Integer appVersionCode;
    @SerializedName("app_url")
    @Expose
    public String appUrl;
    @SerializedName("app_privacy_policy")
    @Expose
    public String appPrivacyPolicy;
    @SerializedName("app_disclaimer")
    @Expose
    public String appDisclaimer;
    @SerializedName("app_note")
    @Expose
    public String appNote;
    /**
     * Integer fields stay null when the key is missing from the JSON, so code that unboxes this to
     * an int needs a null check first.
     */
    @SerializedName("ad_frequency")
    @Expose
    public Integer adFrequency;
    @SerializedName("id")
    @Expose
    public Integer id;

    public String getAppName() {
        return appName;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public Integer getAppVersionCode() {
        return appVersionCode;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getAppPrivacyPolicy() {
        return appPrivacyPolicy;
    }

    public String getAppDisclaimer() {
        return appDisclaimer;
    }

    public String getAppNote() {
        return appNote;
    }

    public Integer getAdFrequency() {
        return adFrequency;
    }
}
