/*
 * Serializable Gson model for a banner with id, image and type strings. The image can be read and
 * replaced, the id can only be set, and the type can only be read.
 */
package com.syvofen.symphony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HomeBanner implements Serializable{
    @Expose
    @SerializedName("id")
    private String id;


    @Expose
    @SerializedName("image")
    private String image;
    @Expose
    @SerializedName("type")
    private String type;

    public String getImage() {
        return image;
    }

    /**
     * There is no matching getter, so an id set here or filled by Gson cannot be read back through
     * this class.
     */
    public void setId(String id) {
        this.id = id;
    }
    public String getType() {
        return type;
    }
    public void setImage(String image) {
        this.image = image;
    }

}
