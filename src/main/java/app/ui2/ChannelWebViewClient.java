/*
 * Connects the WebView's page events to ChannelFragment's views. Each page start hides the WebView
 * behind the spinner, and each finish shows the WebView again. A main-frame error records
 * loadState 1 and opens the fragment's error display with id 1. Every event reads the fragment's
 * binding.
 */
package app.ui2;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class ChannelWebViewClient extends WebViewClient {
    public final ChannelFragment fragment;

    public ChannelWebViewClient(ChannelFragment fragment) {
	this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        ((WebView) fragment.binding.webView).setVisibility(View.VISIBLE);
        ((ProgressBar) fragment.binding.progressBar).setVisibility(View.GONE);
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        ((WebView) fragment.binding.webView).setVisibility(View.GONE);
        ((ProgressBar) fragment.binding.progressBar).setVisibility(View.VISIBLE);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(
            WebView view, WebResourceRequest request, WebResourceError error) {
        // Errors on images, scripts and other subresources are ignored, so a single failed asset
        // does not replace the page with the error dialog.
        if (request.isForMainFrame()) {
            fragment.loadState = 1;
            ((ProgressBar) fragment.binding.progressBar).setVisibility(View.GONE);
            fragment.activity.contentHelper.showError(1, fragment);
        }
        super.onReceivedError(view, request, error);
    }
}
