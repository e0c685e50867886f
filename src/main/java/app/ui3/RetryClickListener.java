package app.ui3;

import android.view.View;
import android.widget.Toast;

import com.welnero.appinventer.App;

import java.util.Objects;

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
                ErrorDialog errorDialog = owner;
                ErrorDialog.RetryCallback retryCallback = listener;
                int i = position;
                Objects.requireNonNull(errorDialog);
                if (App.getInstance().isNetworkAvailable(errorDialog.activity)) {
                    // 8 is View.GONE. Hiding before the callback means a callback that shows the
                    // view again is not undone.
                    errorDialog.views.root.setVisibility(8);
                    retryCallback.onSelected(i);
                    return;
                }
                Toast.makeText(errorDialog.activity, "No Internet", Toast.LENGTH_SHORT).show();
                return;
            default:
                ErrorDialog errorDialog2 = owner;
                ErrorDialog.RetryCallback retryCallback2 = listener;
                int i2 = position;
                errorDialog2.views.root.setVisibility(8);
                retryCallback2.onSelected(i2);
                return;

        }
    }

    /**
     * i is the value handed back to the callback, and i2 selects the mode.
     */
    public RetryClickListener(ErrorDialog dialog, ErrorDialog.RetryCallback retryCallback, int i, int i2) {
        this.mode = i2;
        this.owner = dialog;
        this.listener = retryCallback;
        this.position = i;
    }
}
