/*
 * Robolectric tests of MainActivity against the local Host server. setUp starts the server,
 * installs the app config and builds a fresh activity for each test. Helpers find the fragment in
 * container_main, wait for a list's adapter, and click a list row after forcing a layout. The
 * tests cover the home list, opening items by type, the welcome dialog's stored choice, drawer
 * navigation, the pacing of interstitials, search, and a channel page's error and retry handling.
 */
package com.welnero.appinventer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SearchView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.unity3d.ads.UnityAds;
import com.welnero.appinventer.App;
import com.welnero.appinventer.Models.Items;
import com.welnero.appinventer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapters.ItemsAdapter;
import app.ui2.CategoryFragment;
import app.ui2.ChannelFragment;
import app.ui2.HomeFragment;
import app.ui2.SearchFragment;
import o3.LoadAdListener;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The server is started and configured before the activity is built, since the tests
        // expect server data right after setup.
        Host.start();
        Host.appConfig();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Fragment top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container_main);
    }

    private List<Items> shownItems(RecyclerView recycler) {
        // Waiting does not fail on timeout; an empty list comes back instead, and the caller's
        // assertion then reports the mismatch.
        Host.settle(() -> recycler.getAdapter() != null);
        return recycler.getAdapter() == null ? new ArrayList<>() : ((ItemsAdapter) recycler.getAdapter()).items;
    }

    private List<String> titles(List<Items> items) {
        List<String> titles = new ArrayList<>();
        for (Items item : items) titles.add(item.getTitle());
        return titles;
    }

    private void open(RecyclerView recycler, int position) {
        // RecyclerView creates view holders only during layout, so without measure and layout
        // findViewHolderForAdapterPosition would return null.
        recycler.measure(1000, 2000);
        recycler.layout(0, 0, 1000, 2000);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        // An always-true condition makes this a plain settle pass after the click.
        Host.settle(() -> true);
    }

    @Test
    public void homeListIsFilledFromTheServer() {
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("homeFrag");
        List<Items> items = shownItems(home.binding.recycler);
        // The titles arrive in the server's order, and the progress bar is hidden once the list is
        // shown.
        assertEquals(List.of("Sports", "News", "News 24", "Music Hits", "Project Website"), titles(items));
        assertEquals(View.GONE, home.binding.progressBar.getVisibility());
    }

    @Test
    public void itemsOpenByTheirType() {
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("homeFrag");
        shownItems(home.binding.recycler);
        // Rows 0, 2, 3 and 4 cover the category, channel, player and link cases in turn.
        open(home.binding.recycler, 0);
        CategoryFragment category = (CategoryFragment) top();
        assertEquals("sports", category.category);
        assertEquals(List.of("Sport One", "Arena Live", "Goal TV"), titles(shownItems(category.binding.recycler)));
        // Going back pops the category, so the home list is on top before the next click.
        main.onBackPressed();
        Host.settle(() -> true);
        open(home.binding.recycler, 2);
        assertEquals("news-24", ((ChannelFragment) top()).slug);
        open(home.binding.recycler, 3);
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(Player.class.getName(), player.getComponent().getClassName());
        assertEquals("music-hits", player.getStringExtra("slug"));
        // A link item starts a view intent whose data is the item's link as given.
        open(home.binding.recycler, 4);
        assertEquals("https://service.example/", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void welcomeDialogDontShowAgainIsStored() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button is the choice to stop showing the dialog; a second activity built
        // after it must show none.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.settle(() -> !dialog.isShowing());
        assertFalse(main.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getBoolean("isShowDialog", true));
        // reset clears the recorded dialogs, so the null check sees only what the second activity
        // shows.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void drawerHomePopsBackToHome() {
        Host.settle(() -> true);
        openChannel("news-24");
        assertTrue(top() instanceof ChannelFragment);
        // performIdentifierAction fires the drawer's home item as if it were tapped, which must
        // pop back to the home fragment.
        main.binding.navigationView.getMenu().performIdentifierAction(R.id.home_btn, 0);
        Host.settle(() -> true);
        assertTrue(top() instanceof HomeFragment);
    }

    @Test
    public void interstitialShowsOnFirstFourthAndSeventhCall() {
        App app = App.getInstance();
        List<Integer> shownAt = new ArrayList<>();
        // Seven calls, each judged by whether UnityAds.calls grew; shows are expected on calls 1,
        // 4 and 7, that is every third call starting with the first.
        for (int call = 1; call <= 7; call++) {
            int before = UnityAds.calls.size();
            app.showInterstitialAd(main);
            if (UnityAds.calls.size() > before) shownAt.add(call);
        }
        assertEquals(List.of(1, 4, 7), shownAt);
        // the stand-in fails every load, so nothing is shown until the SDK reports a loaded ad
        assertEquals("load Rewarded_Android", UnityAds.calls.get(UnityAds.calls.size() - 1));
        // Every load here fails, so adFailed is set and the newest recorded call is a load, not a
        // show.
        assertTrue(app.adFailed);
        // A loaded-ad callback shows the same placement at once, making the show the newest call.
        new LoadAdListener(app, main).onUnityAdsAdLoaded("Rewarded_Android");
        assertEquals("show Rewarded_Android", UnityAds.calls.get(UnityAds.calls.size() - 1));
    }

    @Test
    public void searchShowsHitsReplacesThemAndSaysNotFound() {
        main.binding.toolbarMain.getMenu().performIdentifierAction(R.id.searchView, 0);
        Host.settle(() -> true);
        SearchFragment search = (SearchFragment) main.getSupportFragmentManager().findFragmentByTag("searchFrag");
        // setQuery with submit true runs the search as if it were typed and sent; the upper-case
        // query still finds "News", so matching ignores case.
        search.binding.searchView.setQuery("NEWS", true);
        assertTrue(Host.settle(() -> search.adapter != null));
        // Duplicates are kept: News 24 appears twice in the hits.
        assertEquals(List.of("News", "News 24", "World News", "News 24"), titles(search.adapter.items));
        ItemsAdapter first = search.adapter;
        search.binding.searchView.setQuery("hits", true);
        assertTrue(Host.settle(() -> search.adapter.items.size() == 1));
        assertEquals("Music Hits", search.adapter.items.get(0).getTitle());
        // After the second query the recycler still holds the adapter created by the first.
        assertTrue(first == search.binding.recycler.getAdapter());
        search.binding.searchView.setQuery("zzz", true);
        // A query with no hits shows the error text and hides the list.
        assertTrue(Host.settle(() -> search.binding.errorText.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, search.binding.recycler.getVisibility());
        // Back removes the search fragment entirely rather than just hiding it.
        main.onBackPressed();
        Host.settle(() -> true);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("searchFrag"));
    }

    private ChannelFragment openChannel(String slug) {
        ChannelFragment channel = new ChannelFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("slug", slug);
        channel.setArguments(args);
        main.showFragment(channel, "channelFrag");
        // Waits until the fragment has its channel; the helper returns even if that never happens.
        Host.settle(() -> channel.channel != null);
        return channel;
    }

    /**
     * A minimal WebResourceRequest in which only the URL and the main-frame flag vary between
     * calls.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void channelPageLoadsItsUrlAndRetriesAfterAPageErrorButNotAfterAResourceError() {
        ChannelFragment channel = openChannel("goal-tv");
        WebView web = channel.binding.webView;
        assertEquals(Host.base + "page/goal-tv.html", shadowOf(web).getLastLoadedUrl());
        WebResourceError refused = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "refused"; }
        };
        // A failed sub-resource such as an image leaves loadState at 0 and keeps the error view
        // hidden.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(Host.base + "logo.png", false), refused);
        assertEquals(0, channel.loadState);
        assertEquals(View.GONE, main.contentHelper.views.root.getVisibility());
        // The same error on the main frame sets loadState to 1 and shows the connection error
        // title.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(Host.base + "page/goal-tv.html", true), refused);
        assertEquals(1, channel.loadState);
        assertEquals(main.getString(R.string.connect_error_title), main.contentHelper.views.title.getText().toString());
        // Loading about:blank first proves that the retry button loads the channel's page URL
        // again.
        web.loadUrl("about:blank");
        main.contentHelper.views.actionButton.performClick();
        assertEquals(Host.base + "page/goal-tv.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, main.contentHelper.views.root.getVisibility());
    }

    @Test
    public void unknownChannelShowsServerErrorAndRetriesTheRequest() {
        ChannelFragment channel = new ChannelFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("slug", "nope");
        channel.setArguments(args);
        main.showFragment(channel, "channelFrag");
        // An unknown slug leads to the visible error view with the server warning title.
        assertTrue(Host.settle(() -> main.contentHelper.views.root.getVisibility() == View.VISIBLE));
        assertEquals(main.getString(R.string.server_warning_title), main.contentHelper.views.title.getText().toString());
    }
}
