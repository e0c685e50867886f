// Stand-in for the StartApp ad SDK (an ad service, not rebuilt): records what it was asked.
package com.startapp.sdk.adsbase;

public class StartAppAd {
    public static boolean splashDisabled;

    public static void disableSplash() {
        splashDisabled = true;
    }
}
