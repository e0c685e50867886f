/*
 * A click listener that holds a fixed type number and passes it to the RetryCallback's onSelected
 * on every click, so one callback can serve several buttons.
 */
package app.listeners;

import android.view.View;

import app.ui3.ErrorDialog;

/**
 * Hands the error type to the screen's callback when the button is pressed.
 */
public final class CallbackClickListener implements View.OnClickListener {
    public final ErrorDialog.RetryCallback callback;
    public final int type;

    public CallbackClickListener(ErrorDialog.RetryCallback callback, int type) {
        this.callback = callback;
        this.type = type;
    }

    @Override
    public void onClick(View view) {
        callback.onSelected(type);
    }
}
