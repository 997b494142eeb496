package com.evnono.flowers.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for one page of videos: its contents and the number of pages in all.
 */
public class YouTube {

    @SerializedName("total_pages")
    @Expose
    public Integer totalPages;
    @SerializedName("contents")
    @Expose
    public List<Content> contents;

    public Integer getTotalPages() {
        return totalPages;
    }

    public List<Content> getContents() {
        return contents;
    }

    /**
     * One video; link is its bare video id.
     */
    public static class Content {

        @SerializedName("title")
        @Expose
        public String title;
        @SerializedName("link")
        @Expose
        public String link;

        public String getTitle() {
            return title;
        }

        public String getLink() {
            return link;
        }
    }
}
