/*
 * Gson model for a song summary. Its five fields use the same JSON keys as the matching fields of
 * Track but leave out the stream URL, duration and paid flags, and it is not Serializable.
 */
package com.syvofen.symphony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Song {

    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("mp3_title")
    private String title;
    @Expose
    @SerializedName("mp3_thumbnail_b")
    private String thumbnailB;
    @Expose
    @SerializedName("mp3_artist")
    private String artist;
    @Expose
    @SerializedName("category_name")
    private String categoryName;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailB() {
        return thumbnailB;
    }

    public String getArtist() {
        return artist;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
