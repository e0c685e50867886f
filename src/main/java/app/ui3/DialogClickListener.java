package app.ui3;

import android.view.View;

/**
 * type 0 only calls w0. Other values first pass -1 (DialogInterface.BUTTON_POSITIVE) to
 * clickListener, so the selection is handled before w0 runs.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final int type;

    public final TrackSelectionDialog fragment;

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                x0.c_2 fragment2 = this.fragment;
                fragment2.w0(false, false);
                return;
            default:
                TrackSelectionDialog fragment3 = this.fragment;
                fragment3.clickListener.onClick(fragment3.s0, -1);
                fragment3.w0(false, false);
                return;

        }
    }

    public DialogClickListener(TrackSelectionDialog screenFragment, int i) {
        this.type = i;
        this.fragment = screenFragment;
    }
}
