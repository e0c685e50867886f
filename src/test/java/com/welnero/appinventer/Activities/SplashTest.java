/*
 * Exercises Splash's start-up checks and routing under Robolectric against the local API server:
 * the config fetch, the warning error layout, the blocked-package dialog, the package-name check,
 * the no-network state, the update path and deep links into Player. ApiRequester's error mapping
 * and request cancelling are tested on their own with a recording ApiCallback. Tests that need a
 * given next screen let the first fetch settle, then set appData themselves and call
 * openNextScreen, so routing does not depend on the warning a launch under this host ends in.
 */
package com.welnero.appinventer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.unity3d.ads.UnityAds;
import com.welnero.appinventer.App;
import com.welnero.appinventer.Models.Ads;
import com.welnero.appinventer.Models.AppData;
import com.welnero.appinventer.R;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import apiserver.ApiServer;
import app.api.ApiCallback;
import app.ui2.UpdateFragment;
import app.ui3.ApiRequester;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Before
    public void setUp() {
        Host.start();
    }

    private Splash launch(Intent intent) {
        // Runs create, start and resume, so the checks Splash makes at start-up have fired when
        // this returns.
        return Robolectric.buildActivity(Splash.class, intent).setup().get();
    }

    private String errorTitle(Splash splash) {
        // The error layout's title tells which screen Splash chose, warning or update.
        return splash.binding.errorLayout.title.getText().toString();
    }

    @Test
    public void launcherStartFetchesConfigAndTheSignatureCheckRefuses() {
        Splash splash = launch(new Intent(Intent.ACTION_MAIN));
        // The warning appears only after the config request returns, so the test waits for the
        // layout instead of checking at once.
        assertTrue(Host.settle(() -> splash.binding.errorLayout.root.getVisibility() == View.VISIBLE));
        assertEquals(splash.getString(R.string.app_warning_title), errorTitle(splash));
        // The config was fetched and stored in App even though Splash then shows the warning.
        assertEquals("Welcome to Media Player!", App.getInstance().getAppData().getMessage());
        // No next activity is started in the warning case.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void blockedAppShowsDialogAndExitOpensUninstall() {
        PackageInfo info = new PackageInfo();
        info.packageName = "app.greyshirts.sslcapture";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.enabled = true;
        // Installs an enabled package in the shadow package manager so Splash finds it during its
        // start-up scan and shows the dialog.
        shadowOf(App.getInstance().getPackageManager()).installPackage(info);
        Splash splash = launch(new Intent(Intent.ACTION_MAIN));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Detected Packet Capture", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The positive button ends in System.exit; trapExit turns that into ExitTrapped so the JVM
        // keeps running.
        Host.trapExit();
        try {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The exit may come from a posted task, so the looper is drained inside the try as
            // well.
            Host.settle(() -> true);
        } catch (Host.ExitTrapped expected) {
        } finally {
            // Removes the trapping SecurityManager whether or not the exit happened, so later
            // tests run without it.
            System.setSecurityManager(null);
        }
        // The test expects the uninstall intent to be started before the exit throws.
        Intent uninstall = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:app.greyshirts.sslcapture"), uninstall.getData());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void otherPackageNameShowsErrorFourWithoutARequest() {
        ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class, new Intent(Intent.ACTION_MAIN));
        // Swaps App's base context for a wrapper reporting another package name; the controller is
        // built but not yet set up, so the swap is in place before Splash's checks run.
        ReflectionHelpers.setField(ContextWrapper.class, App.getInstance(), "mBase", new ContextWrapper(App.getInstance().getBaseContext()) {
            @Override
            public String getPackageName() {
                return "com.copy.app";
            }
        });
        // An unchanged request count afterwards shows the package-name check stops Splash before
        // any request is sent.
        int asked = ApiServer.requests.size();
        Splash splash = controller.setup().get();
        assertEquals("com.copy.app", splash.getApplicationContext().getPackageName());
        assertEquals(splash.getString(R.string.app_warning_title), errorTitle(splash));
        Host.settle(() -> true);
        assertEquals(asked, ApiServer.requests.size());
    }

    @Test
    public void noNetworkShowsErrorZeroAndRetryWaitsForTheNetwork() {
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info Splash sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        Splash splash = launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(View.VISIBLE, splash.binding.errorLayout.root.getVisibility());
        // Retry while still offline only shows a toast; the error layout stays.
        splash.binding.errorLayout.actionButton.performClick();
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, splash.binding.errorLayout.root.getVisibility());
    }

    @Test
    public void volleyErrorsMapToCodes() {
        List<Integer> codes = new ArrayList<>();
        ApiRequester requester = new ApiRequester(App.getInstance());
        requester.callback = new ApiCallback() {
            public void onError(int code) { codes.add(code); }
            public void onSuccess(String response) { }
        };
        // Only the message text marks this error as a certificate failure; code 3 is expected from
        // it.
        requester.onErrorResponse(new VolleyError("javax.net.ssl.SSLHandshakeException: java.security.cert.CertPathValidatorException"));
        requester.onErrorResponse(new NoConnectionError());
        requester.onErrorResponse(new ParseError(new JSONException("bad")));
        requester.onErrorResponse(new AuthFailureError());
        requester.onErrorResponse(new ServerError());
        requester.onErrorResponse(new TimeoutError());
        requester.onErrorResponse(new VolleyError());
        // Expected in order: certificate 3, no connection 1, parse 2, auth failure 2, server 2,
        // timeout 1, plain error 2.
        assertEquals(List.of(3, 1, 2, 2, 2, 1, 2), codes);
    }

    @Test
    public void cancelRequestsStopsEveryRequestInFlightAndAnUnknownActionReportsServerError() {
        List<String> answers = new ArrayList<>();
        ApiRequester requester = new ApiRequester(App.getInstance());
        ApiCallback callback = new ApiCallback() {
            public void onError(int code) { answers.add("error " + code); }
            public void onSuccess(String response) { answers.add("response"); }
        };
        requester.request("app.php", new HashMap<>(), callback);
        requester.request("app.php", new HashMap<>(), callback);
        // Both app.php requests are cancelled in flight, so their replies must never reach the
        // callback.
        requester.cancelRequests();
        // An action the server does not know should fail with code 2.
        requester.request("nothing.php", new HashMap<>(), callback);
        // Waits at least 500 ms so that a cancelled reply which still arrived would be recorded
        // before the check.
        long end = System.currentTimeMillis() + 500;
        assertTrue(Host.settle(() -> System.currentTimeMillis() > end && !answers.isEmpty()));
        assertEquals(List.of("error 2"), answers);
    }

    @Test
    public void newerVersionShowsUpdateAndItsButtonOpensUpdateFragment() {
        Splash splash = launch(new Intent(Intent.ACTION_MAIN));
        Host.settle(() -> splash.binding.errorLayout.root.getVisibility() == View.VISIBLE);
        // Set after the first fetch settles, so openNextScreen routes on these values and not on
        // the server's.
        splash.appData = new AppData("", "", "", "", "", "3 MB", Host.base + "update.apk", 3, false, new Ads("1", "2", false, false, false));
        splash.openNextScreen();
        assertEquals(splash.getString(R.string.update_title), errorTitle(splash));
        // The update path also stores isUpdateAvailable in the PREFERENCE file, the same flag a
        // pushed update message sets.
        assertTrue(splash.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getBoolean("isUpdateAvailable", false));
        splash.binding.errorLayout.actionButton.performClick();
        Host.settle(() -> true);
        assertTrue(splash.getSupportFragmentManager().findFragmentByTag("update") instanceof UpdateFragment);
        // Back press pops the update fragment off the stack.
        splash.onBackPressed();
        Host.settle(() -> true);
        assertEquals(null, splash.getSupportFragmentManager().findFragmentByTag("update"));
    }

    @Test
    public void watchLinkOpensPlayerWithTheSlug() {
        // The last path segment of the watch link is expected to reach Player as its slug.
        Splash splash = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://streams.example/watch/news-24")));
        Host.settle(() -> splash.binding.errorLayout.root.getVisibility() == View.VISIBLE);
        splash.appData = new AppData("", "", "", "", "", "", "", 2, false, new Ads("1", "2", true, false, false));
        splash.openNextScreen();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Player.class.getName(), next.getComponent().getClassName());
        assertEquals("news-24", next.getStringExtra("slug"));
        // Ads start-up is recorded as initialize with the second string given to Ads.
        assertTrue(UnityAds.calls.contains("initialize 2"));
    }
}
