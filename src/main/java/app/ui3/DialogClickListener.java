package app.ui3;

import android.content.DialogInterface;
import android.view.View;

/**
 * type 0 only calls dismiss. Other values first pass DialogInterface.BUTTON_POSITIVE to
 * clickListener, so the selection is handled before dismiss runs.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final int type;

    public final TrackSelectionDialog fragment;

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                fragment.dismiss();
                return;
            default:
                fragment.clickListener.onClick(fragment.getDialog(), DialogInterface.BUTTON_POSITIVE);
                fragment.dismiss();
                return;

        }
    }

    public DialogClickListener(TrackSelectionDialog screenFragment, int i) {
        this.type = i;
        this.fragment = screenFragment;
    }
}
