/*
 * Carries one intercepted request. When run, it stops the web view, stores the request's URL on
 * the client's player channel, and then starts playback, keeping that order.
 */
package stream;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import app.ui.PlayerWebViewClient;

/** Takes a stream request seen by the channel's page as the channel's url and plays it. */
public final class StreamRequestRunnable implements Runnable {
    public final PlayerWebViewClient client;
    public final WebResourceRequest request;
    public final WebView webView;

    public StreamRequestRunnable(PlayerWebViewClient client, WebResourceRequest request, WebView webView) {
        this.client = client;
        this.request = request;
        this.webView = webView;
    }

    @Override
    public void run() {
        // The page has done its part: stop it so that only ExoPlayer plays the stream.
        webView.stopLoading();
        // toString gives the full address, query parameters included, as the channel's URL.
        client.player.channel.setUrl(request.getUrl().toString());
        client.player.startPlayback();
    }
}
