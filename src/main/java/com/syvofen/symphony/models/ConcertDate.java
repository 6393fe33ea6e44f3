/*
 * Serializable Gson model of a concert listing. It keeps place, month_year and dates as raw
 * strings, and nothing here parses or checks the month or the dates.
 */
package com.syvofen.symphony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConcertDate  implements Serializable {
    @Expose
    @SerializedName("place")
    private String place;
    @SerializedName("month_year")
    @Expose
    private String monthYear;
    @Expose
    @SerializedName("dates")
    private String dates;

    public String getPlace() {
        return place;
    }

    public String getMonthYear() {
        return monthYear;
    }

    public String getDates() {
        return dates;
    }
}
