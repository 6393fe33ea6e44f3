/*
 * Serializable Gson model for a playlist with id, name and image strings from the keys pid,
 * playlist_name and playlist_image.
 */
package com.syvofen.symphony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Playlist implements Serializable {

    @Expose
    @SerializedName("pid")
    private String pid;
    @Expose
    @SerializedName("playlist_name")
    private String playlistName;
    @Expose
    @SerializedName("playlist_image")
    private String playlistImage;

    public String getPid() {
        return pid;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public String getPlaylistImage() {
        return playlistImage;
    }

}
