/*
 * Application subclass that serves as a process-wide singleton for shared state and helpers.
 * getAppData builds default data on first use, and the ad methods read its Ads flags before
 * loading a StartApp Mrec or a Unity Ads placement. Click counters spread interstitial loads
 * across calls. It also checks connectivity, closes the app and opens a WhatsApp link.
 */
package com.welnero.appinventer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.widget.LinearLayout;

import com.welnero.appinventer.Models.Ads;
import com.welnero.appinventer.Models.AppData;
import com.startapp.sdk.ads.banner.Mrec;
import com.unity3d.ads.UnityAds;

import o3.LoadAdListener;

public class App extends Application {
      /**
       * clickCount and clickLimit pace interstitial loads in showInterstitialAd.
       */
      public int clickCount=0, clickLimit=0, pendingCount;
    /**
     * Both flags are cleared before each interstitial load request.
     */
    public boolean adLoaded=false, adFailed=false;
    public static App instance = null;
    public AppData appData;

    /**
     * Returns the instance set in onCreate; it is null before the Application is created.
     */
    public static synchronized App getInstance() {
        return instance;
    }

    public String decodeBase64(String Base64String) {
        // Decodes with the platform's default character set.
        return new String(Base64.decode(Base64String, Base64.DEFAULT));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    //Method which returns AppData
    public AppData getAppData() {
        // Built lazily on first use when nothing has set appData, with default contact, size and
        // update values and an Ads object whose three flags are false.
        if (appData == null) {
            Ads ads = new Ads("00000000000", "00000000000", false, false, false);
            appData = new AppData("","", "", "https://wa.me/+15550000000", "contact@mail.example", "6.00MB", "https://updates.example/update", 2, false, ads);
        }
        return appData;
    }

    public final boolean isNetworkAvailable(Context context) {
        // Returns false for a null context, a failed lookup or no active network, and true only
        // while that network is connected or connecting.
        if (context != null) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                return networkInfo != null && networkInfo.isConnectedOrConnecting();
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public void closeApp(Activity activity) {
        // Finishes the task's activities, then ends the process.
        activity.finishAffinity();
        System.exit(0);
    }

    public void showMrecAd(LinearLayout lay, Mrec mrec) {
        if (getAppData().getAds() != null) {
            // The Mrec is loaded and added to the layout only when ads are enabled and the Nat
            // flag is set.
            if (getAppData().getAds().isEnabled() && getAppData().getAds().isNat()) {
                mrec.loadAd();
                lay.addView(mrec);
            }
        }
    }

    public void showInterstitialAd(Activity activity) {
        // Starting from 0 and 0, call 1 loads and raises the limit to 2, calls 2 and 3 count to 2,
        // call 4 loads and raises it to 4, and so on, so every third call loads.
        if (clickCount == clickLimit){
            clickLimit = clickLimit + 2;
            if (getAppData().getAds() != null) {
                if (getAppData().getAds().isEnabled() && getAppData().getAds().isInter()) {
                    adLoaded = false;
                    adFailed = false;
                    // Requests the "Rewarded_Android" placement; LoadAdListener receives the load
                    // result along with the calling activity.
                    UnityAds.load("Rewarded_Android", new LoadAdListener(this, activity));
                }
            }
        }else clickCount++;

    }



    public void shareWhatsApp(Context context){
        PackageManager packageManager = context.getPackageManager();
        try {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getAppData().getWhatsapp()));
            // Throws NameNotFoundException when WhatsApp is not installed, which sends control to
            // the catch block that opens the link with any handler.
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            sendIntent.setPackage("com.whatsapp");
            // NO_HISTORY keeps the opened activity out of the back stack once the user leaves it.
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            context.startActivity(Intent.createChooser(sendIntent, "Share with"));
        } catch (PackageManager.NameNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getAppData().getWhatsapp())));
        }
    }
}
