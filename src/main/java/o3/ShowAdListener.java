/*
 * Show callback for an interstitial. A failed show sets App's adFailed and a finished show clears
 * adLoaded, while the start and click events change nothing.
 */
package o3;

import android.app.Activity;

import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.welnero.appinventer.App;

/**
 * Records the outcome of showing an interstitial in App's ad flags: a shown ad is used up.
 */
public class ShowAdListener implements IUnityAdsShowListener {
    public final App app;
    public final Activity activity;

    public ShowAdListener(App app, Activity activity) {
        this.app = app;
        this.activity = activity;
    }

    @Override
    public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
        // adLoaded stays set after a failed show.
        app.adFailed = true;
    }

    @Override
    public void onUnityAdsShowStart(String placementId) {
    }

    @Override
    public void onUnityAdsShowClick(String placementId) {
    }

    @Override
    public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
        // Every completion state, skipped as well as finished, clears the flag, so the next ad has
        // to be loaded again.
        app.adLoaded = false;
    }
}
