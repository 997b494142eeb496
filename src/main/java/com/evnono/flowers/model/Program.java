/*
 * Describes one program entry that Gson decodes from the getPrograms response, mapping the JSON
 * keys name, thumb, keyword, type, id and app_id to fields. Getters exist only for the four string
 * fields.
 */
package com.evnono.flowers.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Program {

    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("thumb")
    @Expose
    public String thumb;
    @SerializedName("keyword")
    @Expose
    public String keyword;
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("id")
    @Expose
    public Integer id;
    @SerializedName("app_id")
    @Expose
    public Integer appId;

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getType() {
        return type;
    }
}
