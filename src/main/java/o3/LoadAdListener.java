/*
 * Interstitial load callback. A loaded ad sets App's adLoaded and is shown at once through a
 * ShowAdListener tied to the same App and activity, while a failed load only sets adFailed.
 */
package o3;

import android.app.Activity;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;
import com.welnero.appinventer.App;

/**
 * Records the outcome of an interstitial load in App's ad flags and shows the loaded ad.
 */
public class LoadAdListener implements IUnityAdsLoadListener {
    public final App app;
    public final Activity activity;

    public LoadAdListener(App app, Activity activity) {
        this.app = app;
        this.activity = activity;
    }

    @Override
    public void onUnityAdsAdLoaded(String placementId) {
        app.adLoaded = true;
        UnityAds.show(activity, placementId, new ShowAdListener(app, activity));
    }

    @Override
    public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
        // adLoaded is not touched here, so a value left by an earlier load stays as it was.
        app.adFailed = true;
    }
}
