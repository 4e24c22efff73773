// Stand-in for Google AdMob's MobileAds: remembers the app id that initialize() was given.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    static String appId;

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }
}
