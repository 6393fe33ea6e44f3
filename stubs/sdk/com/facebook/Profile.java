// A stand-in for the Facebook SDK's Profile, not the real SDK: there is no current profile unless a test sets
// one with setCurrentProfile. It also carries the handed-over user's email, which GraphRequest answers.
package com.facebook;

import android.net.Uri;

public class Profile {

    private static Profile currentProfile;

    private final String id;
    private final String firstName;
    private final String middleName;
    private final String lastName;
    private final String name;
    private final String email;

    /** Test-only here: a Facebook user, email null when the account has none. */
    public Profile(String id, String firstName, String middleName, String lastName, String name, String email) {
        this.id = id;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.name = name;
        this.email = email;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    /** Test-only here: the profile of the Facebook user a test signs in. */
    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return name;
    }

    String getEmail() {
        return email;
    }

    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse("https://graph.facebook.com/" + id + "/picture").buildUpon()
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height))
                .build();
    }
}
