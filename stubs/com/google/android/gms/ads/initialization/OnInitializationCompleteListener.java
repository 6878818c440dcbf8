/* Stand-in for the ad service's initialisation callback (play-services-ads is not served here). */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
