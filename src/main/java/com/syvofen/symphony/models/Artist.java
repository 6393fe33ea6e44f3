package com.syvofen.symphony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for an artist with id, name and thumbnail strings from the keys id, artist_name and
 * artist_image_thumb. Unlike Album, it is not Serializable.
 */
public class Artist {

    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("artist_name")
    private String artistName;
    @Expose
    @SerializedName("artist_image_thumb")
    private String artistImageThumb;

    public String getId() {
        return id;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getArtistImageThumb() {
        return artistImageThumb;
    }
}
