// A stand-in for AdMob's MobileAds (play-services-ads), not the real SDK: there is no ad service here, so there
// is nothing to set up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
