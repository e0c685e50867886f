/*
 * Routes the outcome of the splash screen's licence check: a pass moves on to the next screen, a
 * failure shows error 4 through the splash presenter.
 */
package app.ui;

import com.github.javiersantos.piracychecker.callbacks.PiracyCheckerCallback;
import com.github.javiersantos.piracychecker.enums.PiracyCheckerError;
import com.github.javiersantos.piracychecker.enums.PirateApp;
import com.welnero.appinventer.Activities.Splash;

public class SplashPiracyCallback extends PiracyCheckerCallback {
    public final Splash splash;

    public SplashPiracyCallback(Splash splash) {
        this.splash = splash;
    }

    @Override
    public void allow() {
        splash.openNextScreen();
    }


    @Override
    public void dontAllow(PiracyCheckerError error, PirateApp pirateApp) {
        this.splash.presenter.showError(4, splash);
    }

    @Override
    public void onError(PiracyCheckerError error) {}
}
