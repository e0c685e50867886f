/*
 * Resets the App singleton's per-run fields (app data, click count and limit, and both ad flags)
 * to their empty values. It touches nothing else.
 */
package com.welnero.appinventer.Activities;

import com.welnero.appinventer.App;

/**
 * Run when the user leaves from the splash: drops this run's state so the next start begins anew.
 */
public final class AppCleanup {
    public static void run() {
        App app = App.getInstance();
        app.appData = null;
        app.clickCount = 0;
        app.clickLimit = 0;
        app.adLoaded = false;
        app.adFailed = false;
    }
}
