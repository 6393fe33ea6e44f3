/*
 * Model for a playable track, filled either by Gson from keys such as mp3_url and is_paid, or
 * built directly through the constructor. favourite is the only field that can change after
 * creation. The paid and favourite flags are primitives that default to false, and their getters
 * box them.
 */
package com.syvofen.symphony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable model. The constructor, used for downloaded files, sets six fields and counts the
 * track as paid. The thumbnails, names and album type stay null, and favourite stays false, until
 * Gson fills them.
 */
public class Track implements Serializable{

    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("mp3_title")
    private String title;
    /**
     * The stream or file location that a player would open; the constructor sets it directly, and
     * Gson fills it from mp3_url.
     */
    @Expose
    @SerializedName("mp3_url")
    private String url;
    @Expose
    @SerializedName("mp3_artist")
    private String artist;
    @Expose
    @SerializedName("mp3_thumbnail_s")
    private String thumbnailS;
    @Expose
    @SerializedName("mp3_thumbnail_b")
    private String thumbnailB;
    @Expose
    @SerializedName("mp3_duration")
    private String duration;
    @Expose
    @SerializedName("mp3_description")
    private String description;
    @Expose
    @SerializedName("category_name")
    private String categoryName;
    @Expose
    @SerializedName("album_name")
    private String albumName;
    /**
     * Because the only constructor takes arguments, Gson creates instances without calling it, so
     * a deserialized track is paid only if is_paid is true and is unpaid when the key is absent.
     */
    @Expose
    @SerializedName("is_paid")
    private boolean paid;
    @Expose
    @SerializedName("is_favourite")
    private boolean favourite;
    @Expose
    @SerializedName("album_type")
    private String albumType;

    public String getAlbumType() {
        return albumType;
    }

    /**
     * The only setter, which lets a caller flip the favourite state on an existing object without
     * building a new track.
     */
    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public Track(String id, String artist, String url, String title, String duration, String description) {
        this.id = id;
        this.artist = artist;
        this.url = url;
        this.title = title;
        this.duration = duration;
        this.description = description;
        this.paid = true;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnailB() {
        return thumbnailB;
    }

    public String getThumbnailS() {
        return thumbnailS;
    }

    public String getArtist() {
        return artist;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getAlbumName() {
        return albumName;
    }

    /**
     * Autoboxes the primitive field, so the result is never null even though the return type is
     * Boolean.
     */
    public Boolean isPaid() {
        return paid;
    }

    /**
     * Same boxing as isPaid, so the result is always TRUE or FALSE and never null.
     */
    public Boolean isFavourite() {
        return favourite;
    }


}
