package app.ui3;

import android.view.View;

/**
 * type 0 only calls dismiss. Other values first pass -1 (DialogInterface.BUTTON_POSITIVE) to
 * clickListener, so the selection is handled before dismiss runs.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final int type;

    public final TrackSelectionDialog fragment;

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                androidx.fragment.app.DialogFragment fragment2 = this.fragment;
                fragment2.dismiss();
                return;
            default:
                TrackSelectionDialog fragment3 = this.fragment;
                fragment3.clickListener.onClick(fragment3.getDialog(), -1);
                fragment3.dismiss();
                return;

        }
    }

    public DialogClickListener(TrackSelectionDialog screenFragment, int i) {
        this.type = i;
        this.fragment = screenFragment;
    }
}
