/*
 * Stand-in for the ad service's AdSize (play-services-ads is not served here): an anchored banner
 * fills the width it is given and is 50 dp high.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    /**
     * The width is ignored and the height is always 50, while the SDK derives the height from the
     * width and the device.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(50);
    }

    public int getHeight() {
        return height;
    }
}
