/*
 * Groups the views of the update screen: a close button, a download area with a progress bar and
 * its percent, progress and size texts, and two action buttons. Every view comes from the
 * constructor's arguments; nothing is looked up here.
 */
package app.bindings;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Views of fragment_update.
 */
public class UpdateBinding {
    public final RelativeLayout root;
    public final ImageButton closeButton;
    public final LinearLayout downloadLayout;
    public final ProgressBar downloadProgress;
    public final TextView progressPercent;
    public final TextView progressText;
    public final TextView sizeText;
    public final Button manageButton;
    public final Button webButton;

    /**
     * Nine views are taken by position. Three of them are TextViews in a row (progressPercent,
     * progressText, sizeText), so swapping those arguments still compiles but puts the text in the
     * wrong places.
     */
    public UpdateBinding(RelativeLayout root, ImageButton closeButton, LinearLayout downloadLayout,
                         ProgressBar downloadProgress, TextView progressPercent, TextView progressText,
                         TextView sizeText, Button manageButton, Button webButton) {
        this.root = root;
        this.closeButton = closeButton;
        this.downloadLayout = downloadLayout;
        this.downloadProgress = downloadProgress;
        this.progressPercent = progressPercent;
        this.progressText = progressText;
        this.sizeText = sizeText;
        this.manageButton = manageButton;
        this.webButton = webButton;
    }
}
