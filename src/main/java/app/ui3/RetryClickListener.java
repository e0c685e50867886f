package app.ui3;

import android.view.View;
import android.widget.Toast;

import com.welnero.appinventer.App;

/**
 * Mode 0 retries only when the network is up, otherwise it shows a toast and keeps the error view.
 * Other modes hide the view and retry without checking.
 */
public final class RetryClickListener implements View.OnClickListener {
    public final int mode;
    public final ErrorDialog owner;
    public final ErrorDialog.RetryCallback listener;
    public final int position;

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                if (App.getInstance().isNetworkAvailable(owner.activity)) {
                    // Hiding before the callback means a callback that shows the
                    // view again is not undone.
                    owner.views.root.setVisibility(View.GONE);
                    listener.onSelected(position);
                    return;
                }
                Toast.makeText(owner.activity, "No Internet", Toast.LENGTH_SHORT).show();
                return;
            default:
                owner.views.root.setVisibility(View.GONE);
                listener.onSelected(position);
                return;

        }
    }

    /**
     * position is the value handed back to the callback, and mode selects the branch.
     */
    public RetryClickListener(ErrorDialog dialog, ErrorDialog.RetryCallback retryCallback, int position, int mode) {
        this.mode = mode;
        this.owner = dialog;
        this.listener = retryCallback;
        this.position = position;
    }
}
