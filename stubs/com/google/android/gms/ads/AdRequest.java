/*
 * Stand-in for the ad service's AdRequest (play-services-ads is not served here): a request that
 * no ad service receives.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /**
         * The device id is ignored here, whereas the SDK registers it for test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
