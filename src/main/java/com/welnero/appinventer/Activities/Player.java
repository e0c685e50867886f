/*
 * Gets one channel's details and plays it. onCreate asks get_channel.php for the channel by its
 * slug. A web channel then loads its page in the WebView; any other kind posts a token request to
 * token.php on a separate Volley queue. startPlayback builds the ExoPlayer on first use and plays
 * channel's url. The quality button pauses the player and opens TrackSelectionDialog, with
 * dialogShowing and pendingResume holding the state while it shows. onDestroy cancels both request
 * paths and releases the player and the WebView.
 */
package com.welnero.appinventer.Activities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.Volley;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.gson.Gson;
import com.welnero.appinventer.Models.Channel;
import com.welnero.appinventer.Models.Json;
import com.welnero.appinventer.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.api.ApiCallback;
import app.ui.PlayerDismissListener;
import app.ui.PlayerStatusCallback;
import app.ui.PlayerWebViewClient;
import app.ui3.ApiRequester;
import app.ui3.FormRequest;
import app.ui3.PlayerHolder;
import app.ui3.PlayerTokenCallback;
import app.ui3.TrackSelectionDialog;

/**
 * Plays the channel named by the extra "slug": its stream url comes from get_channel.php, then
 * either from a token (ab.php) or, for a web channel, from the stream request of its page.
 */
public class Player extends AppCompatActivity {
    public String channelId;
    public Channel channel;
    public ApiRequester apiRequester;
    public PlayerHolder holder;
    public ExoPlayer player;
    public DefaultTrackSelector trackSelector;
    public PlayerView playerView;
    public WebView webView;
    /**
     * dialogShowing stops a second quality dialog from opening. pendingResume records whether
     * playback was meant to run when the dialog opened. showQualityDialog sets both;
     * resumePlayback clears only pendingResume.
     */
    public boolean dialogShowing, pendingResume;
    public final Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        playerView = findViewById(R.id.player_view);
        webView = findViewById(R.id.player_web);
        // Does nothing until the track selector exists and has mapped tracks.
        findViewById(R.id.quality_btn).setOnClickListener(v -> showQualityDialog());
        channelId = getIntent().getStringExtra("slug");
        apiRequester = new ApiRequester(this);
        apiRequester.request("get_channel.php", Collections.singletonMap("slug", channelId), new ApiCallback() {
            @Override
            public void onError(int code) {
                // Without a channel there is nothing to play: 3 leaves through MainActivity too.
                if (code == 3) new PlayerStatusCallback(Player.this).onResult(code);
                else finish();
            }

            @Override
            public void onSuccess(String response) {
                // Gson returns null for an empty body, so a null channel ends the activity.
                // isFinishing also stops the work when the user left while the request was
                // running.
                channel = gson.fromJson(response, Channel.class);
                if (channel == null || isFinishing()) finish();
                else if (channel.getType() == Channel.TYPE_WEB) loadPage();
                else requestToken();
            }
        });
    }

    /** The page plays the stream: PlayerWebViewClient takes its m3u8 request as the url. */
    void loadPage() {
        // JavaScript and autoplay without a user gesture are turned on so the page can start its
        // own player and request the stream.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new PlayerWebViewClient(this, webView));
        webView.loadUrl(channel.getUrl());
    }

    /** Asks token.php for a token; PlayerTokenCallback passes it on to ab.php. */
    void requestToken() {
        holder = new PlayerHolder(this);
        holder.queue = Volley.newRequestQueue(this);
        PlayerTokenCallback callback = new PlayerTokenCallback(new PlayerStatusCallback(this), 0);
        // Round-trips a new Json through Gson to get its fields as a Map for the form body.
        Map params = gson.fromJson(gson.toJson(new Json()), Map.class);
        // Goes on holder's own queue, not apiRequester's, so onDestroy has to cancel this queue
        // separately.
        holder.queue.add(new FormRequest(holder, Request.Method.POST, ApiRequester.baseUrl + "token.php",
                callback, callback, new HashMap<String, String>(), params));
    }

    /** Plays channel's url, building the player on first use; the url already playing goes on. */
    public void startPlayback() {
        // Plays nothing when the activity is gone or the url is not known yet.
        if (isDestroyed() || channel == null || channel.getUrl() == null) return;
        // Built on the first call and reused for later urls. trackSelector is kept so the quality
        // dialog can read and change it.
        if (player == null) {
            trackSelector = new DefaultTrackSelector(this);
            player = new ExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
            playerView.setPlayer(player);
        }
        MediaItem item = MediaItem.fromUri(channel.getUrl());
        MediaItem current = player.getCurrentMediaItem();
        // Same uri as the one loaded and no player error: keep what is buffered and just resume.
        // After an error, the source is set and prepared again even for the same uri. item always
        // has a localConfiguration because it was built from a uri.
        if (current != null && current.localConfiguration != null && player.getPlayerError() == null
                && item.localConfiguration.uri.equals(current.localConfiguration.uri)) {
            player.play();
            return;
        }
        // Urls containing m3u8 get an explicit HLS source. Others go to the player's default media
        // source factory as a plain MediaItem.
        if (channel.getUrl().contains("m3u8")) {
            player.setMediaSource(new HlsMediaSource.Factory(new DefaultHttpDataSource.Factory()).createMediaSource(item));
        } else {
            player.setMediaItem(item);
        }
        player.prepare();
        player.play();
    }

    public void resumePlayback() {
        pendingResume = false;
        if (player != null) player.play();
    }

    /** The quality button: once tracks are known, the dialog; playback waits while it shows. */
    public void showQualityDialog() {
        MappingTrackSelector.MappedTrackInfo info =
                trackSelector == null ? null : trackSelector.getCurrentMappedTrackInfo();
        if (info != null && !dialogShowing) showQualityDialog(info);
    }

    void showQualityDialog(MappingTrackSelector.MappedTrackInfo info) {
        // Records whether the player was meant to be playing before pausing it, so the answer is
        // still known after the dialog closes.
        pendingResume = player.getPlayWhenReady();
        player.pause();
        dialogShowing = true;
        // The dismiss listener is given this activity; "quality" is the fragment's tag in the
        // manager.
        TrackSelectionDialog.create(trackSelector, info, new PlayerDismissListener(this))
                .show(getSupportFragmentManager(), "quality");
    }

    @Override
    protected void onDestroy() {
        // apiRequester always exists from onCreate, but holder exists only once a token was
        // requested, so holder is checked first.
        apiRequester.cancelRequests();
        if (holder != null) holder.queue.cancelAll(request -> true);
        if (player != null) player.release();
        webView.destroy();
        super.onDestroy();
    }
}
