/*
 * Stand-in for the ad service's MobileAds (play-services-ads is not served here, and the ad service
 * is not rebuilt): initialising starts nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    /**
     * The listener is never called, unlike the SDK, which reports when initialisation completes.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
