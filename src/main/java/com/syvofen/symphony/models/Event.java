/*
 * Serializable Gson model for an event with title, place, date-time, image and description, all
 * kept as strings and exposed through getters only.
 */
package com.syvofen.symphony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Event  implements Serializable{

    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("place")
    private String place;
    /**
     * The date and time stay the unparsed string sent in event_datetime, so any caller that needs
     * a time value must parse it itself.
     */
    @Expose
    @SerializedName("event_datetime")
    private String eventDatetime;
    @Expose
    @SerializedName("event_image")
    private String eventImage;
    @Expose
    @SerializedName("description")
    private String description;

    public String getTitle() {
        return title;
    }

    public String getPlace() {
        return place;
    }

    public String getEventDatetime() {
        return eventDatetime;
    }

    public String getEventImage() {
        return eventImage;
    }

    public String getDescription() {
        return description;
    }


}
