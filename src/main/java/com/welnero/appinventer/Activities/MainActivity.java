/*
 * Hosts the app's main screen: a drawer layout with a toolbar, a navigation drawer, an error view
 * and two fragment containers. onCreate looks up each required view, wraps them in a MainBinding
 * and wires the drawer toggle and both menu listeners to MainMenuListener. It may show a welcome
 * dialog, then creates the request and error helpers and adds HomeFragment to the main container.
 * onBackPressed reads which fragments fill the two containers to choose between WebView history, a
 * double-press exit and the default back handling, while showFragment stacks further screens.
 */
package com.welnero.appinventer.Activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.welnero.appinventer.App;
import com.welnero.appinventer.R;

import o3.DontShowAgainListener;

import app.ui.DismissClickListener;
import app.ui.MainMenuListener;

import app.ui2.ChannelFragment;
import app.ui2.HomeFragment;
import app.ui2.SearchFragment;

import app.ui3.ApiRequester;
import app.ui3.ErrorDialog;

import app.binding.ErrorViewBinding;
import u3.MainBinding;

public class MainActivity extends AppCompatActivity{ 
    /**
     * Returns the activity stored by onCreate, so it stays null until the first onCreate runs and
     * then holds the most recently created instance.
     */
    public static synchronized MainActivity getInstance() {
        return instance;
    }

    public ApiRequester helper;
    public ErrorDialog contentHelper;
    public static MainActivity instance;
    /**
     * Kept so a second back press can cancel the exit hint that the first press showed.
     */
    public Toast backToast;
    /**
     * Time in milliseconds of the last back press on the home screen; it starts at 0, so the first
     * press never counts as a double press.
     */
    public long lastBackPressTime;
    public MainBinding binding;

    public final Gson gson = new Gson();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Inflated with no parent; the root is attached later by setContentView.
        View root = getLayoutInflater().inflate(R.layout.activity_main, null, false);
        // Bind the layout's views; the id of the first missing one is reported
        int missingId = R.id.container_main;
        FragmentContainerView containerMain = (FragmentContainerView) ViewBindings.findChildViewById(root, R.id.container_main);
        if (containerMain != null) {
            missingId = R.id.container_search;
            FragmentContainerView containerSearch = (FragmentContainerView) ViewBindings.findChildViewById(root, R.id.container_search);
            if (containerSearch != null) {
                // The layout root must itself be a DrawerLayout; it is passed to MainBinding both
                // as the root and as the drawer.
                DrawerLayout drawerLayout = (DrawerLayout) root;
                missingId = R.id.error_main;
                View errorView = ViewBindings.findChildViewById(root, R.id.error_main);
                if (errorView != null) {
                    ErrorViewBinding errorBinding = ErrorViewBinding.bind(errorView);
                    missingId = R.id.navigation_drawer;
                    NavigationView navigationView = (NavigationView) ViewBindings.findChildViewById(root, R.id.navigation_drawer);
                    if (navigationView != null) {
                        missingId = R.id.toolbar_main;
                        Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(root, R.id.toolbar_main);
                        if (toolbar != null) {
                            binding = new MainBinding(drawerLayout, containerMain, containerSearch, drawerLayout, errorBinding, navigationView, toolbar);
                            setContentView(drawerLayout);
                            // Hooks the toolbar's navigation icon to the drawer, using the open
                            // and close strings for accessibility.
                            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, (DrawerLayout) binding.drawerLayout, (Toolbar) binding.toolbarMain, R.string.open, R.string.close);
                            DrawerArrowDrawable arrow = toggle.getDrawerArrowDrawable();
                            // Recolours the hamburger arrow only when it is not already white, and
                            // invalidates it so the new colour is drawn.
                            if (Color.WHITE != arrow.getColor()) {
                                arrow.setColor(Color.WHITE);
                                arrow.invalidateSelf();
                            }
                            ((DrawerLayout) binding.drawerLayout).addDrawerListener(toggle);
                            ((Toolbar) binding.toolbarMain).inflateMenu(R.menu.toolbar_menu);
                            ((Toolbar) binding.toolbarMain).setOnMenuItemClickListener(new MainMenuListener(this, 0));

                            // Sync the drawer indicator with the drawer's current state
                            toggle.syncState();
                            ((NavigationView) binding.navigationView).setNavigationItemSelectedListener(new MainMenuListener(this, 1));

                            SharedPreferences pref = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
                            // The flag defaults to true, so the welcome dialog appears on every
                            // launch until false is stored under this key.
                            if (pref.getBoolean("isShowDialog", true)) {
                                MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(this);
                                dialog.setTitle("Welcome Message");
                                dialog.setMessage(App.getInstance().getAppData().getMessage());
                                dialog.setNegativeButton("Don't show again", new DontShowAgainListener(this));
                                dialog.setPositiveButton("OK", DismissClickListener.DISMISS_APP);
                                AlertDialog alert = dialog.create();
                                alert.show();
                                // getButton returns the buttons only after show(), so the colours
                                // are set after showing the dialog.
                                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.WHITE);
                                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
                            }

                            // The helpers are created only after binding exists, because
                            // ErrorDialog takes the error view binding.
                            helper = new ApiRequester(this);
                            contentHelper = new ErrorDialog(this, errorBinding);
                            // The home screen is the first fragment added, and onBackPressed
                            // relies on it to decide when to exit.
                            showFragment(new HomeFragment(), "homeFrag");
                            return;
                        }
                    }
                }
            }
        }
        // missingId holds the id of the first lookup that returned null, so the message names that
        // view.
        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }




    @Override
    public void onBackPressed() {
        // The fragment currently shown in the main container, or null if it is empty.
        Fragment current = getSupportFragmentManager().findFragmentById(((FragmentContainerView) binding.containerMain).getId());
        if (current instanceof ChannelFragment) {
            // Inside a channel page, back first walks the WebView's history and leaves the
            // fragment only when there is none.
            if (((WebView) ((ChannelFragment) current).binding.webView).canGoBack()) {
                ((WebView) ((ChannelFragment) current).binding.webView).goBack();
                return;
            }
        }

        Fragment searchFragment = getSupportFragmentManager().findFragmentById(((FragmentContainerView) binding.containerSearch).getId());
        // The double-press exit applies only on the home screen and only while the search
        // container holds no SearchFragment.
        if (current instanceof HomeFragment & !(searchFragment instanceof SearchFragment)) {
            // Example: a press at t=10000 sets lastBackPressTime; a second press at 11500 gives
            // 12000 > 11500 and exits, while one at 12500 shows the hint again.
            if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                backToast.cancel();
                super.onBackPressed();
                // Closes every activity in this task, not only this one.
                finishAffinity();

            } else {
                backToast = Toast.makeText(this, "Press back again to exit!", Toast.LENGTH_SHORT);
                backToast.show();
            }
            // Updated on both branches, so each press starts a new two-second window.
            lastBackPressTime = System.currentTimeMillis();
            return;
        }
        // In all other cases the default handling pops the fragment back stack or finishes the
        // activity.
        super.onBackPressed();
    }


    /**
     * Adds rather than replaces, so earlier fragments stay underneath; the back stack entry lets a
     * back press remove the new one.
     */
    public  void showFragment(Fragment fragment, String key) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setReorderingAllowed(true);
            transaction.add(((FragmentContainerView) binding.containerMain).getId(), fragment, key);
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception exception) {
        }
    }




}
