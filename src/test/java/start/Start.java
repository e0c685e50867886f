/*
 * Launches the app as a user would and follows it from screen to screen, then reports what the
 * last screen shows. The start property selects a launcher intent, a watch link or a named
 * activity. Each hop builds the activity with Robolectric and waits up to 4 s for it to start
 * another, stopping after 4 hops, when none is started, or when the next intent leaves the app.
 * The final window and any showing dialog have their visible texts printed, and the window is
 * drawn into a PNG.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import testsupport.Host;

/**
 * Starts the app as a user would, with Robolectric as its host (README: the start command).
 * -Dstart= empty: the launcher intent; a watch link; or an activity of the manifest by its simple
 * name (with -Dslug= for Player). Prints the visible texts and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        Host.start();
        String what = System.getProperty("start", "");
        Intent intent;
        if (what.isEmpty()) {
            // The launcher intent has no component; the loop resolves it through the package
            // manager to the manifest's launcher activity.
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.app");
        } else if (what.startsWith("https://")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(what));
        } else {
            // A named activity starts without Splash, so the config Splash would have fetched is
            // loaded into App first.
            Host.appConfig();
            intent = new Intent().setClassName("com.example.app", "com.welnero.appinventer.Activities." + what)
                    .putExtra("slug", System.getProperty("slug", ""));
        }
        Activity activity = null;
        // Four hops bound a chain of activities that keep starting each other.
        for (int hop = 0; intent != null && hop < 4; hop++) {
            if (intent.getComponent() == null) {
                // Only intents without a component reach here; the resolved activity's class name
                // becomes the component.
                ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
                intent.setClassName("com.example.app", info.activityInfo.name);
            }
            System.out.println("START " + intent);
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            long end = System.currentTimeMillis() + 4000;
            Activity current = activity;
            // peek leaves the intent queued, so the wait ends as soon as one is started and the
            // same intent is taken below.
            while (System.currentTimeMillis() < end && shadowOf(current).peekNextStartedActivity() == null) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                Thread.sleep(50);
            }
            intent = shadowOf(activity).getNextStartedActivity();
            // An implicit intent with an action other than MAIN, such as ACTION_VIEW or
            // ACTION_DELETE, goes outside the app, so following stops and the current activity is
            // reported; an implicit MAIN is resolved on the next hop.
            if (intent != null && intent.getComponent() == null && intent.getAction() != null
                    && !Intent.ACTION_MAIN.equals(intent.getAction())) {
                System.out.println("LEAVES " + intent);
                intent = null;
            }
        }
        // activity is never null here, since the first hop always runs.
        System.out.println("SCREEN " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("DIALOG");
            printTexts(dialog.getWindow().getDecorView());
        }
        // The size comes from the decor view laid out under the @Config qualifiers, and the NATIVE
        // graphics mode lets the canvas draw into the bitmap.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // target/ must already exist under the working directory, since FileOutputStream does not
        // create folders.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SHOT target/start.png " + root.getWidth() + "x" + root.getHeight());
    }

    private static void printTexts(View view) {
        // A view that is not visible hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
