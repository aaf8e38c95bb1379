package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Play Services ads' MobileAds, which no registry here serves: there is no ad network
 * to initialise.
 */
public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
