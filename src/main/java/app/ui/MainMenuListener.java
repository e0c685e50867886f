/*
 * Handles taps from the main screen's toolbar menu and navigation drawer for the activity passed
 * in. Toolbar taps either push a search fragment onto the back stack or send a plain-text share
 * intent. Drawer taps act only while the error view is hidden: home pops back-stack entries, while
 * the other items share through the App singleton, open an email intent or show the bundled
 * privacy page in a dialog. The drawer is closed after every drawer tap, whether or not an action
 * ran.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;
import com.welnero.appinventer.Activities.MainActivity;
import com.welnero.appinventer.App;
import com.welnero.appinventer.R;

import app.ui2.HomeFragment;
import app.ui2.SearchFragment;
import app.binding.ErrorViewBinding;

import java.util.List;

public final class MainMenuListener implements Toolbar.OnMenuItemClickListener, NavigationView.OnNavigationItemSelectedListener {
    public final MainActivity activity;

    public MainMenuListener(MainActivity activity, int type) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        MainActivity context = this.activity;
        // The search fragment is added, not replaced, so it sits on top of whatever the search
        // container already holds; its back-stack entry is what the home item later pops.
        if (item.getItemId() == R.id.searchView) {
            FragmentManager manager = context.getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            // Lets the fragment manager reorder and merge operations in this transaction when
            // committing.
            ft.setReorderingAllowed(true);
            ft.add(
                    ((FragmentContainerView) context.binding.containerSearch).getId(),
                    new SearchFragment(),
                    "searchFrag");
            // A null entry name means the entry is removed by the back button or by a plain
            // popBackStack call.
            ft.addToBackStack(null);
            ft.commit();
        } else if (item.getItemId() == R.id.share_btn) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            // The app name is read from the manifest label resource, so the message follows
            // whatever label the installed app has.
            String content = "Hello Friend! I am using " + context.getString(context.getApplicationInfo().labelRes) + " App, I recommend you to download App from this link: " + "https://streaming.example";
            share.putExtra(Intent.EXTRA_TEXT, content);
            // The activity handling the share is not kept in history once the user leaves it.
            share.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            context.startActivity(share);
        }
        // Returns true for every item, including ones matched by neither branch, so the click
        // counts as handled.
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        MainActivity context = this.activity;
        // While the error view is visible, no drawer action runs; only the drawer closing below
        // still happens.
        if (((ErrorViewBinding) context.binding.errorMain).root.getVisibility() == View.GONE) {
            if (item.getItemId() == R.id.home_btn) {
                Fragment frag = context.getSupportFragmentManager()
                        .findFragmentById(((FragmentContainerView) context.binding.containerSearch).getId());
                // If the search fragment is showing in the search container, one back-stack entry
                // is popped for it first.
                if (frag instanceof SearchFragment) {
                    frag.requireActivity().getSupportFragmentManager().popBackStack();
                }
                // Then one pop is queued for each non-null fragment that is not the home fragment;
                // popBackStack is asynchronous, so these pops run later rather than inside this
                // loop.
                List<Fragment> fragList = context.getSupportFragmentManager().getFragments();
                for (Fragment f : fragList) {
                    if (f != null && !(f instanceof HomeFragment)) {
                        f.requireActivity().getSupportFragmentManager().popBackStack();
                    }
                }
            } else if (item.getItemId() == R.id.whatsapp_btn) {
                App.getInstance().shareWhatsApp(context);
            } else if (item.getItemId() == R.id.contact_btn) {
                App app = App.getInstance();
                Intent email = new Intent(Intent.ACTION_SENDTO);
                // A mailto URI with ACTION_SENDTO limits the handlers to email apps, addressed to
                // the email from the app data.
                email.setData(Uri.parse("mailto:" + app.getAppData().getEmail()));
                context.startActivity(email);
            } else if (item.getItemId() == R.id.privacy_btn) {
                // open web page to show
                MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(context);
                WebView view = new WebView(context);
                // A failure while loading the bundled page is only printed; the dialog is still
                // built and shown.
                try {
                    view.loadUrl("file:///android_asset/privacy_policy.html");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                dialog.setView(view);
                // The "Continue" text and the DISMISS_MAIN listener go on the builder before
                // create().
                dialog.setPositiveButton("Continue", DismissClickListener.DISMISS_MAIN);
                AlertDialog alertDialog = dialog.create();
                alertDialog.show();
                // The dialog's buttons exist only after show(), so the positive button's colour
                // can only be set from this point on.
                Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                b.setTextColor(Color.WHITE);
            }
        }
        // Runs for every drawer item, including when the error view blocked the action above.
        DrawerLayout drawer = (DrawerLayout) context.binding.drawerLayout;
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
