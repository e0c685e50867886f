/*
 * Shows a channel page in a WebView. The slug from the arguments is posted to get_channel.php, the
 * JSON answer becomes a Channel, an interstitial ad is requested, and the channel's URL is loaded
 * with ChannelWebViewClient attached. That client shows the spinner or the WebView for each page
 * load. On a main-frame error it sets loadState to 1, while a failed channel request sets it to 0.
 * onSelected, the error dialog's retry, reads loadState to choose between sending the channel
 * request again and reloading the page.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.welnero.appinventer.Activities.MainActivity;
import com.welnero.appinventer.App;
import com.welnero.appinventer.Models.Channel;
import com.welnero.appinventer.R;

import java.util.HashMap;

import app.api.ApiCallback;
import app.ui3.ErrorDialog;
import androidx.viewbinding.ViewBindings;
import views.WebBinding;

public class ChannelFragment extends Fragment implements ApiCallback, ErrorDialog.RetryCallback {
    public String slug;
    public MainActivity activity;
    public WebBinding binding;
    /**
     * Written by onError and ChannelWebViewClient and read by onSelected. It starts at 0, and
     * onSuccess leaves it unchanged.
     */
    public int loadState;
    /**
     * Null until the first successful request; the page retry in onSelected reloads this channel's
     * URL without a new request.
     */
    public Channel channel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();

        if (getArguments() != null) {
            slug = getArguments().getString("slug");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_web, null, false);
        // i holds the id being checked, so the exception names the first view that is missing; for
        // example, if pb exists but web does not, the message carries web's resource name.
        int i = R.id.pb;
        ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(root, R.id.pb);
        if (progressBar != null) {
            i = R.id.web;
            WebView webView = (WebView) ViewBindings.findChildViewById(root, R.id.web);
            if (webView != null) {
                // The layout's root must be a FrameLayout, or this cast throws ClassCastException.
                binding = new WebBinding((FrameLayout) root, progressBar, webView);
                return root;
            }
        }
        String missingId = root.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        HashMap<String, String> data = new HashMap<>();
        data.put("slug", slug);
        activity.helper.request("get_channel.php", data, this);
    }

    @Override
    public void onError(int requestId) {
        // Marks this as a failed channel request, so a retry from the dialog sends the request
        // again.
        loadState = 0;
        activity.contentHelper.showError(requestId, this);
    }

    @Override
    public void onSuccess(String result) {
        channel = activity.gson.fromJson(result, Channel.class);
        App.getInstance().showInterstitialAd(requireActivity());

        WebSettings settings = ((WebView) binding.webView).getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // LOAD_CACHE_ELSE_NETWORK uses cached resources even when they are stale and goes to the
        // network only for resources that are not cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setUseWideViewPort(true);
        settings.setSaveFormData(true);
        settings.setAllowContentAccess(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        ((WebView) binding.webView).setScrollbarFadingEnabled(false);
        ((WebView) binding.webView).getSettings().setUserAgentString(
                "Android Mozilla/5.0 AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
        ((WebView) binding.webView).setWebViewClient(new ChannelWebViewClient(this));
        ((WebView) binding.webView).loadUrl(channel.getUrl());
    }

    /**
     * Dialog retry. The page branch hides both views, steps back in the WebView history and
     * reloads the stored channel URL; ChannelWebViewClient shows the WebView again when that load
     * finishes. Unlike the list screens, no network check is made here.
     */
    @Override
    public void onSelected(int requestId) {
        // State 0: the channel request failed; state 1: the page failed to load.
        if (loadState == 0) {
            HashMap<String, String> data = new HashMap<>();
            data.put("slug", slug);
            activity.helper.request("get_channel.php", data, this);
        } else if (loadState == 1) {
            ((ProgressBar) binding.progressBar).setVisibility(View.GONE);
            ((WebView) binding.webView).setVisibility(View.GONE);
            ((WebView) binding.webView).goBack();
            ((WebView) binding.webView).loadUrl(channel.getUrl());
        }
    }
}
