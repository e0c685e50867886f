// Stand-in for the Unity Ads SDK (an ad service, not rebuilt): records what it was asked and,
// with no ad service here, reports every load and show as failed.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class UnityAds {
    public static String gameId;
    public static final List<String> calls = new ArrayList<>();

    public enum UnityAdsLoadError { NO_FILL }

    public enum UnityAdsShowError { NOT_READY }

    public enum UnityAdsShowCompletionState { COMPLETED, SKIPPED }

    public static void initialize(Context context, String id) {
        gameId = id;
        calls.add("initialize " + id);
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        calls.add("load " + placementId);
        // The failure callback runs at once inside load, on the caller's thread, whereas the SDK
        // reports load results to the listener later.
        listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "no ad service");
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        calls.add("show " + placementId);
        listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "no ad service");
    }
}
