/*
 * Gson model for a user's profile. It carries name, contact details, image, an STF_code value and
 * a postal address, all as strings with read-only getters and no setters.
 */
package com.syvofen.symphony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserProfile {

    @Expose
    @SerializedName("first_name")
    private String firstName;
    @Expose
    @SerializedName("last_name")
    private String lastName;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("phone")
    private String phone;
    @Expose
    @SerializedName("image")
    private String image;
    /**
     * The JSON key is upper-case STF_code while the field is camel-case, so the annotation is what
     * links them and must keep that exact casing.
     */
    @Expose
    @SerializedName("STF_code")
    private String stfCode;
    /**
     * The address is split over two free-text lines, and either may be null if the server omits
     * it.
     */
    @Expose
    @SerializedName("address_line1")
    private String addressLine1;
    @Expose
    @SerializedName("address_line2")
    private String addressLine2;
    @Expose
    @SerializedName("city")
    private String city;
    @Expose
    @SerializedName("state")
    private String state;
    @Expose
    @SerializedName("country")
    private String country;
    /**
     * Kept as a string rather than a number, so leading zeros and letters survive unchanged.
     */
    @Expose
    @SerializedName("pincode")
    private String pincode;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getImage() {
        return image;
    }

    public String getStfCode() {
        return stfCode;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getPincode() {
        return pincode;
    }
}
