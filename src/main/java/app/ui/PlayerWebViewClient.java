/*
 * Watches a web view's loads on behalf of the player. Each request whose URL contains "m3u8" is
 * handed to a stream runnable posted on the player's UI thread, and both page completion and load
 * errors post a runnable that starts playback. Every request still goes through the default
 * handling.
 */
package app.ui;

import stream.StreamRequestRunnable;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welnero.appinventer.Activities.Player;

public class PlayerWebViewClient extends WebViewClient {

    public final Player player;
    public final WebView webView;

    public PlayerWebViewClient(Player player, WebView webView) {
        this.player = player;
        this.webView = webView;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // shouldInterceptRequest is called off the UI thread, so the stream work is posted instead
        // of run here; the request itself still loads normally through the default response.
        if (request.getUrl().toString().contains("m3u8")) {
            player.runOnUiThread(new StreamRequestRunnable(this, request, webView));
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        this.player.runOnUiThread(new PlayerRunnable(this,1));
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request,
                                WebResourceError error) {
        // Playback starts on an error as well, so a failed page does not leave the player waiting
        // for onPageFinished.
        this.player.runOnUiThread(new PlayerRunnable(this,0));
        super.onReceivedError(view, request, error);
    }
}
