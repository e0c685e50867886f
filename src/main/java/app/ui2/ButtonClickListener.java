/*
 * Click handler for UpdateFragment's close and website buttons. The fragment passes itself and an
 * action code, and each click goes through the fragment's host activity, so the fragment must
 * still be attached when the click fires.
 */
package app.ui2;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {
    public final int action;
    public final UpdateFragment fragment;

    public ButtonClickListener(UpdateFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Action 0 closes the screen; any other action opens the website.
        switch (action) {
            case 0:
                fragment.requireActivity().onBackPressed();
                break;
            default:
                // The site address is fixed; whichever installed app handles ACTION_VIEW for it
                // opens the page.
                fragment
                    .requireActivity()
                    .startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("https://media-player.example")));
                break;
        }
    }
}
