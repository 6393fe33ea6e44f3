package com.syvofen.symphony.models;

import android.graphics.Bitmap;

import com.syvofen.symphony.utils.AppConstants;

/**
 * An item of the play queue (AppConstants.songs). Not Serializable: a downloaded song holds a
 * Bitmap. Songs from the server and the local playlist keep relative thumbnail names; a
 * downloaded song keeps its local file path as the url and is offline and paid.
 */
public class Song2 {

    private String id;
    private String categoryName;
    private String artist;
    private String url;
    private String image;
    private String title;
    private String duration;
    private String description;
    private boolean paid;
    private boolean favourite;
    private String songType;
    private Bitmap bitmap;
    private boolean offline;

    /**
     * A song of a playlist kept in the local database.
     */
    public Song2(String id, String catId, String categoryName, String artist, String url, String image, String imageSmall, String title, String duration, String description, String totalRate, String avgRate, String views, String downloads) {
        this(id, catId, categoryName, artist, url, image, imageSmall, title, duration, description, false, false, null);
    }

    /**
     * A song from the server.
     */
    public Song2(String id, String catId, String categoryName, String artist, String url, String image, String imageSmall, String title, String duration, String description, boolean paid, boolean favourite, String songType) {
        this.id = id;
        this.categoryName = categoryName;
        this.artist = artist;
        this.url = url;
        this.image = image;
        this.title = title;
        this.duration = duration;
        this.description = description;
        this.paid = paid;
        this.favourite = favourite;
        this.songType = songType;
    }

    /**
     * A downloaded file: url is its local path, and the bitmap is its embedded art.
     */
    public Song2(String id, String artist, String url, Bitmap bitmap, String title, String duration, String description) {
        this.id = id;
        this.artist = artist;
        this.url = url;
        this.bitmap = bitmap;
        this.title = title;
        this.duration = duration;
        this.description = description;
        this.paid = true;
        this.offline = true;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getArtistName() {
        return artist;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getUrl() {
        return url;
    }

    public String getSongUrl() {
        return url;
    }

    public String getFilePath() {
        return url;
    }

    public String getImage() {
        return image;
    }

    /**
     * The full thumbnail URL, or null for a downloaded song, which shows its bitmap instead.
     */
    public String getImageUrl() {
        if (offline) {
            return null;
        }
        return AppConstants.URL_SONG_IMAGES + image;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getDuration() {
        return duration;
    }

    public String getDescription() {
        return description;
    }

    public boolean isPurchased() {
        return paid;
    }

    public boolean isPaid() {
        return paid;
    }

    public boolean getIsPaid() {
        return paid;
    }

    public boolean getPaidStatus() {
        return paid;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public String getSongType() {
        return songType;
    }

    public String getLabel() {
        return songType;
    }

    public boolean isOffline() {
        return offline;
    }
}
