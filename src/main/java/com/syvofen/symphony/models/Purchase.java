/*
 * Serializable Gson model for one purchase record. It holds the album id, name and image together
 * with the currency, the amount paid and the transaction id, all as strings with getters only.
 */
package com.syvofen.symphony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Purchase  implements Serializable{

    @Expose
    @SerializedName("album_id")
    private String albumId;
    @Expose
    @SerializedName("album_name")
    private String albumName;
    @Expose
    @SerializedName("album_image")
    private String albumImage;

    @Expose
    @SerializedName("currency")
    private String currency;
    /**
     * The paid amount is kept as the raw string from paid_amount, so it is never parsed or rounded
     * here and must be read together with currency.
     */
    @Expose
    @SerializedName("paid_amount")
    private String paidAmount;
    @Expose
    @SerializedName("transaction_id")
    private String transactionId;

    public String getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getAlbumImage() {
        return albumImage;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public String getTransactionId() {
        return transactionId;
    }

}
