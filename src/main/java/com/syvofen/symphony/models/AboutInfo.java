/*
 * Holds ten about values, fixed in the constructor with no setters. Several fields are returned by
 * two or three getters that read the same field, so a change to a field shows through every alias.
 */
package com.syvofen.symphony.models;

/**
 * The app's about information (AppConstants.aboutInfo). Each value is kept as "" when it is given
 * as null, so no getter returns null. The About screen reads the getApp... names, DBHelper the
 * short ones.
 */
public class AboutInfo {

    private String name;
    private String logo;
    private String desc;
    private String version;
    private String author;
    private String contact;
    private String email;
    private String website;
    private String privacy;
    private String developed;

    /**
     * All ten parameters are Strings, so a swapped argument still compiles; AboutInfoTask passes
     * them in this order, name through developed.
     */
    public AboutInfo(String name, String logo, String desc, String version, String author, String contact, String email, String website, String privacy, String developed) {
        this.name = name == null ? "" : name;
        this.logo = logo == null ? "" : logo;
        this.desc = desc == null ? "" : desc;
        this.version = version == null ? "" : version;
        this.author = author == null ? "" : author;
        this.contact = contact == null ? "" : contact;
        this.email = email == null ? "" : email;
        this.website = website == null ? "" : website;
        this.privacy = privacy == null ? "" : privacy;
        this.developed = developed == null ? "" : developed;
    }

    public String getName() {
        return name;
    }

    public String getAppName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getAppLogo() {
        return logo;
    }

    public String getDesc() {
        return desc;
    }

    public String getAppDescription() {
        return desc;
    }

    public String getVersion() {
        return version;
    }

    public String getAppVersion() {
        return version;
    }

    public String getAuthor() {
        return author;
    }

    /**
     * Returns the author field; there is no separate company value.
     */
    public String getCompany() {
        return author;
    }

    public String getContact() {
        return contact;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsite() {
        return website;
    }

    public String getDeveloped() {
        return developed;
    }

    /**
     * The secondary info is the developed value.
     */
    public String getSecondaryInfo() {
        return developed;
    }

    public String getPrivacy() {
        return privacy;
    }

    /**
     * This method and getPrivacyPolicy both read privacy, as getPrivacy does.
     */
    public String getTertiaryInfo() {
        return privacy;
    }

    public String getPrivacyPolicy() {
        return privacy;
    }
}
