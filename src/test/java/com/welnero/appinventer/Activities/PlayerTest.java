package com.welnero.appinventer.Activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;

import com.android.volley.VolleyError;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.security.cert.CertPathValidatorException;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import testsupport.Host;
import app.ui.PlayerResponseListener;
import app.ui.PlayerStatusCallback;
import app.ui3.PlayerTokenCallback;
import app.ui3.TrackSelectionDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    String base;

    @Before
    public void setUp() {
        Host.start();
        base = Host.base;
        MainActivity.instance = null;
    }

    Player start(String slug) {
        return Robolectric.buildActivity(Player.class, new Intent().putExtra("slug", slug)).setup().get();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        assertTrue("timed out", Host.settle(done));
    }

    static String played(Player p) {
        MediaItem item = p.player == null ? null : p.player.getCurrentMediaItem();
        return item == null ? null : item.localConfiguration.uri.toString();
    }

    @Test
    public void tokenChannelPlaysTheLinkAbPhpComputed() throws Exception {
        Player p = start("sport-one");
        await(() -> played(p) != null);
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
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (o, m, a) -> Uri.parse(stream));
        shadowOf(p.webView).getWebViewClient().shouldInterceptRequest(p.webView, request);
        await(() -> stream.equals(played(p)));
        assertTrue(p.player.getPlayWhenReady());
    }

    @Test
    public void unknownTokenGetsFailedAndPlaysTheOldUrl() throws Exception {
        Player p = start("sport-one");
        await(() -> played(p) != null);
        String old = base + "stream/sport-one.m3u8";
        p.channel.setUrl(old);
        new PlayerTokenCallback(new PlayerStatusCallback(p), 0).onResponse("not-a-token");
        await(() -> old.equals(played(p)));
        assertTrue(ApiServer.requests.stream().anyMatch(r -> r.startsWith("ab.php") && r.contains(" token=not-a-token")));
    }

    @Test
    public void qualityDialogPausesAppliesTheTrackAndResumes() throws Exception {
        Player p = start("news-24");
        await(() -> played(p) != null);
        TrackGroupArray groups = new TrackGroupArray(new TrackGroup(
                new Format.Builder().setHeight(360).build(), new Format.Builder().setHeight(720).build()));
        Constructor<MappedTrackInfo> make = MappedTrackInfo.class.getDeclaredConstructor(String[].class,
                int[].class, TrackGroupArray[].class, int[].class, int[][][].class, TrackGroupArray.class);
        make.setAccessible(true);
        MappedTrackInfo info = make.newInstance(new String[] {"video"}, new int[] {C.TRACK_TYPE_VIDEO},
                new TrackGroupArray[] {groups}, new int[] {0}, new int[][][] {{{4, 4}}}, TrackGroupArray.EMPTY);
        p.showQualityDialog(info);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(p.dialogShowing && p.pendingResume);
        assertFalse(p.player.getPlayWhenReady());
        TrackSelectionDialog dialog = (TrackSelectionDialog) p.getSupportFragmentManager().findFragmentByTag("quality");
        dialog.list.performItemClick(null, 2, 2); // 720p
        ((ViewGroup) ((ViewGroup) dialog.getView()).getChildAt(1)).getChildAt(1).performClick(); // apply
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new SelectionOverride(0, 1), p.trackSelector.getParameters().getSelectionOverride(0, groups));
        assertFalse(p.dialogShowing);
        assertTrue(p.player.getPlayWhenReady());
    }

    @Test
    public void certificateErrorOnAbPhpLeavesThroughMainActivity() throws Exception {
        Player p = start("news-24");
        await(() -> p.apiRequester.callback instanceof PlayerResponseListener);
        p.apiRequester.onErrorResponse(new VolleyError(new CertPathValidatorException("untrusted")));
        assertTrue(p.isFinishing());
        Intent next = shadowOf(p).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
