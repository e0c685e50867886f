/*
 * Drives the Player activity under Robolectric against the local API server that Host starts, one
 * channel slug per test, and checks which stream URL the ExoPlayer instance ends up playing. Each
 * test builds the activity through start, which keeps the controller so tearDown can pause, stop
 * and destroy it. await polls by running the main looper, while play also moves the looper clock
 * so the player's timed work can advance. Tests reach into the activity's fields (player, webView,
 * channel, trackSelector, apiRequester) and call its callbacks directly to produce token replies,
 * page requests and network errors.
 */
package com.welnero.appinventer.Activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;

import com.android.volley.VolleyError;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride;
import com.welnero.appinventer.R;

import java.lang.reflect.Proxy;
import java.security.cert.CertPathValidatorException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import apiserver.ApiServer;
import testsupport.Host;
import app.ui.PlayerResponseListener;
import app.ui.PlayerStatusCallback;
import app.ui3.PlayerTokenCallback;
import app.ui3.TrackSelectionDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Root URL of the local server, copied from Host after it starts; stream and page URLs in the
     * assertions are built from it.
     */
    String base;
    ActivityController<Player> controller;

    @Before
    public void setUp() {
        Host.start();
        base = Host.base;
        // MainActivity.instance is static, so without this reset it would carry over from an
        // earlier test in the same JVM.
        MainActivity.instance = null;
    }

    Player start(String slug) {
        // setup() takes the activity through create, start and resume, so the player is built
        // before the test polls it; the slug extra picks the channel.
        controller = Robolectric.buildActivity(Player.class, new Intent().putExtra("slug", slug)).setup();
        return controller.get();
    }

    /** A player left running would go on asking for decoders after the next test's device is set up. */
    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        assertTrue("timed out", Host.settle(done));
    }

    /** Lets the player's clock run, 100 ms a step, until done holds (10 s at most). */
    static void play(BooleanSupplier done) throws InterruptedException {
        // At most 100 steps of 100 ms: idleFor moves the looper clock, and the real sleep gives
        // loader threads time to deliver data.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static String played(Player p) {
        // Null until the player exists and has a media item, which lets await use this as its
        // readiness test.
        MediaItem item = p.player == null ? null : p.player.getCurrentMediaItem();
        return item == null ? null : item.localConfiguration.uri.toString();
    }

    @Test
    public void tokenChannelPlaysTheLinkAbPhpComputed() throws Exception {
        Player p = start("sport-one");
        await(() -> played(p) != null);
        // The token must be exactly 32 lowercase hex characters followed by type=swt; the base and
        // path are quoted so their dots match literally.
        String tokenised = Pattern.quote(base + "stream/sport-one.m3u8?token=") + "[0-9a-f]{32}&type=swt";
        assertTrue(played(p), played(p).matches(tokenised));
        assertTrue(p.player.getPlayWhenReady());
    }

    @Test
    public void webChannelPlaysTheStreamItsPageRequests() throws Exception {
        Player p = start("goal-tv");
        await(() -> shadowOf(p.webView).getLastLoadedUrl() != null);
        assertEquals(base + "page/goal-tv.html", shadowOf(p.webView).getLastLoadedUrl());
        String stream = base + "stream/goal-tv.m3u8";
        // The proxy answers every WebResourceRequest method with the stream Uri, which is what
        // getUrl must return for the client to see the stream request.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (o, m, a) -> Uri.parse(stream));
        // Hands the request to the player's WebViewClient as if the page had made it; the player
        // should switch to that URL.
        shadowOf(p.webView).getWebViewClient().shouldInterceptRequest(p.webView, request);
        await(() -> stream.equals(played(p)));
        assertTrue(p.player.getPlayWhenReady());
    }

    @Test
    public void unknownTokenGetsFailedAndPlaysTheOldUrl() throws Exception {
        Player p = start("sport-one");
        await(() -> played(p) != null);
        String old = base + "stream/sport-one.m3u8";
        // Gives the channel a plain URL to fall back to, so a rejected token can be told apart
        // from the tokenised link.
        p.channel.setUrl(old);
        // Replays the token reply for attempt 0 with text that is not a token.
        new PlayerTokenCallback(new PlayerStatusCallback(p), 0).onResponse("not-a-token");
        await(() -> old.equals(played(p)));
        // The server records each request as a string; an ab.php request carrying the bad token
        // back is expected.
        assertTrue(ApiServer.requests.stream().anyMatch(r -> r.startsWith("ab.php") && r.contains(" token=not-a-token")));
    }

    @Test
    public void qualityButtonListsTheVariantsAppliesOneAndResumes() throws Exception {
        Player p = start("news-24");
        // Mapped track info exists only once the playlist's variants are known, and the dialog
        // needs it to build its rows.
        await(() -> p.trackSelector != null && p.trackSelector.getCurrentMappedTrackInfo() != null);
        assertNull(p.player.getPlayerError());
        p.findViewById(R.id.quality_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the dialog pauses playback and flags that it must resume when the dialog closes.
        assertTrue(p.dialogShowing && p.pendingResume);
        assertFalse(p.player.getPlayWhenReady());
        TrackSelectionDialog dialog = (TrackSelectionDialog) p.getSupportFragmentManager().findFragmentByTag("quality");
        List<Object> labels = new ArrayList<>();
        for (int i = 0; i < dialog.list.getCount(); i++) labels.add(dialog.list.getItemAtPosition(i));
        assertEquals(Arrays.asList("Auto", "360p", "720p"), labels);
        // Position 2 is 720p because position 0 is Auto.
        dialog.list.performItemClick(null, 2, 2); // 720p
        ((ViewGroup) ((ViewGroup) dialog.getView()).getChildAt(1)).getChildAt(1).performClick(); // OK
        shadowOf(Looper.getMainLooper()).idle();
        // rows has no entry for Auto, so list position 2 maps to rows index 1; a row holds the
        // renderer index, then group and track index, as used for the override below.
        int[] row = dialog.rows.get(1);
        TrackGroupArray groups = p.trackSelector.getCurrentMappedTrackInfo().getTrackGroups(row[0]);
        assertEquals(new SelectionOverride(row[1], row[2]), p.trackSelector.getParameters().getSelectionOverride(row[0], groups));
        assertFalse(p.dialogShowing);
        assertTrue(p.player.getPlayWhenReady());
        // The video format reports 720 only after playback has run long enough for that variant to
        // be loaded.
        play(() -> p.player.getVideoFormat() != null && p.player.getVideoFormat().height == 720);
        assertNull(p.player.getPlayerError());
    }

    @Test
    public void certificateErrorOnAbPhpLeavesThroughMainActivity() throws Exception {
        Player p = start("news-24");
        await(() -> p.apiRequester.callback instanceof PlayerResponseListener);
        // A certificate path failure on the API request should close the player and hand control
        // to MainActivity.
        p.apiRequester.onErrorResponse(new VolleyError(new CertPathValidatorException("untrusted")));
        assertTrue(p.isFinishing());
        Intent next = shadowOf(p).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
