/*
 * Serializable Gson model for an album. It holds an id, a name and an image, each read as a string
 * from the JSON keys aid, album_name and album_image, and exposes them only through read-only
 * getters.
 */
package com.syvofen.symphony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Album  implements Serializable{

    @Expose
    @SerializedName("aid")
    private String aid;
    @Expose
    @SerializedName("album_name")
    private String albumName;
    @Expose
    @SerializedName("album_image")
    private String albumImage;

    public String getAid() {
        return aid;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getAlbumImage() {
        return albumImage;
    }

}
