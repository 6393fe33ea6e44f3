/*
 * Gson model for an album offered for sale. It combines the plain album fields with price,
 * currency, purchase state and album type, and every field has a read-only getter.
 */
package com.syvofen.symphony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaidAlbum {

    @Expose
    @SerializedName("aid")
    private String aid;
    @Expose
    @SerializedName("album_name")
    private String albumName;
    @Expose
    @SerializedName("album_image")
    private String albumImage;
    /**
     * Price arrives as a string and is never converted here, so formatting or arithmetic has to be
     * done by the caller, together with currency.
     */
    @Expose
    @SerializedName("price")
    private String price;
    @Expose
    @SerializedName("currency")
    private String currency;
    /**
     * This primitive boolean stays false when the JSON lacks is_purchased, so a missing key reads
     * the same as not purchased.
     */
    @Expose
    @SerializedName("is_purchased")
    private boolean purchased;
    @Expose
    @SerializedName("album_type")
    private String albumType;

    public String getAlbumType() {
        return albumType;
    }

    public String getAid() {
        return aid;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getAlbumImage() {
        return albumImage;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean isPurchased() {
        return purchased;
    }
}
