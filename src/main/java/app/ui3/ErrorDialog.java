/*
 * Fills and shows an inline error panel held in a view binding, choosing the icon, texts and
 * button behaviour from a numeric type. showError makes the root visible, fills the views through
 * showContent for types 1 to 5, and wires the action button to a RetryClickListener, a
 * CallbackClickListener or an ActionClickListener that reuses this object's activity. Retry
 * listeners hide the root again before handing the type back to the RetryCallback.
 */
package app.ui3;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import app.binding.ErrorViewBinding;
import app.listeners.CallbackClickListener;

import com.welnero.appinventer.R;

public class ErrorDialog {
    public final Activity activity;
    public final ErrorViewBinding views;

    public ErrorDialog(Activity activity, ErrorViewBinding views) {
        this.activity = activity;
        this.views = views;
    }

    /**
     * Sets the icon and the three texts, and always hides the extra button, so a later call for
     * any type but 5 removes the button that a type-5 call showed.
     */
    public final void showContent(Drawable icon, String title, String text, String button) {
        views.icon.setImageDrawable(icon);
        views.title.setText(title);
        views.text.setText(text);
        views.actionButton.setText(button);
        views.extraButton.setVisibility(View.GONE);
    }

    /**
     * Type 0 keeps whatever icon and texts the views already hold and only attaches a retry that
     * checks connectivity first. Types outside 0 to 5 still make the root visible but change
     * nothing else, so earlier listeners stay attached.
     */
    public void showError(int type, RetryCallback callback) {
        views.root.setVisibility(View.VISIBLE);
        if (type == 0) {
            views.actionButton.setOnClickListener(new RetryClickListener(this, callback, type, 0));
        } else if (type == 1) {
            showContent(
                    activity.getDrawable(R.drawable.error),
                    activity.getResources().getString(R.string.connect_error_title),
                    activity.getResources().getString(R.string.con_dialog_text),
                    activity.getResources().getString(R.string.retry));
            // The type is the value returned to the callback, and mode 1 makes the retry hide the
            // panel without a connectivity test.
            views.actionButton.setOnClickListener(new RetryClickListener(this, callback, type, 1));
        } else if (type == 2) {
            showContent(
                    activity.getDrawable(R.drawable.error),
                    activity.getResources().getString(R.string.server_warning_title),
                    activity.getResources().getString(R.string.server_warning_text),
                    activity.getResources().getString(R.string.server_warning_btn));
            // The server warning's button runs action 0, the WhatsApp share.
            views.actionButton.setOnClickListener(new ActionClickListener(this, 0));
        } else if (type == 3) {
            showContent(
                    activity.getDrawable(R.drawable.ic_warning),
                    activity.getResources().getString(R.string.sniffing_warning_title),
                    activity.getResources().getString(R.string.sniffing_warning_txt),
                    activity.getResources().getString(R.string.exit));
            // The certificate warning's button runs action 1, which closes the app.
            views.actionButton.setOnClickListener(new ActionClickListener(this, 1));
        } else if (type == 4) {
            showContent(
                    activity.getDrawable(R.drawable.ic_warning),
                    activity.getResources().getString(R.string.app_warning_title),
                    activity.getResources().getString(R.string.app_warning_text),
                    activity.getResources().getString(R.string.app_warning_btn));
            // Action 2 opens the fixed web address.
            views.actionButton.setOnClickListener(new ActionClickListener(this, 2));
        } else if (type == 5) {
            showContent(
                    activity.getDrawable(R.drawable.update),
                    activity.getResources().getString(R.string.update_title),
                    activity.getResources().getString(R.string.update_txt),
                    activity.getResources().getString(R.string.update));
            // Only type 5 shows the extra button; showContent hides it for the other types.
            views.extraButton.setVisibility(View.VISIBLE);
            // The main update button hands type 5 to the callback through CallbackClickListener,
            // while the extra button opens the web address through action 3.
            views.actionButton.setOnClickListener(new CallbackClickListener(callback, type));
            views.extraButton.setOnClickListener(new ActionClickListener(this, 3));
        }
    }

    public interface RetryCallback {
        void onSelected(int type);
    }

}
