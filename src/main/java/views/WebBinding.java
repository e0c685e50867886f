/*
 * Holds a web page layout's root frame, its progress bar and its WebView, all supplied by the
 * caller and fixed after construction.
 */
package views;

import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Views of fragment_web.
 */
public class WebBinding {
    public final FrameLayout root;
    public final ProgressBar progressBar;
    public final WebView webView;

    public WebBinding(FrameLayout root, ProgressBar progressBar, WebView webView) {
        this.root = root;
        this.progressBar = progressBar;
        this.webView = webView;
    }
}
