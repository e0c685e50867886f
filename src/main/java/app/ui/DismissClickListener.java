/*
 * Dialog button listener that closes the dialog it was clicked in; two shared instances cover
 * kinds 0 and 1.
 */
package app.ui;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

    public static final DismissClickListener DISMISS_MAIN = new DismissClickListener(0);
    public static final DismissClickListener DISMISS_APP = new DismissClickListener(1);
    public final int kind;

    public DismissClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Kind 0 and any other kind both dismiss the dialog, so the kind value does not change
        // behaviour.
        switch (kind) {
            case 0:
                dialog.dismiss();
                break;
            default:
                dialog.dismiss();
                break;
        }
    }
}
