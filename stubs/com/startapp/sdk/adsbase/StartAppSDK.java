// Stand-in for the StartApp ad SDK (an ad service, not rebuilt): records what it was asked.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {
    public static String initializedId;

    public static void init(Context context, String appId, boolean returnAds) {
        // Only appId is kept and context and returnAds are ignored here, while the SDK's init uses
        // them to start its ad service.
        initializedId = appId;
    }
}
