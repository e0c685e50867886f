/*
 * Starts the Player activity again for one channel when an error dialog's retry is chosen. The
 * channel id goes in the "slug" extra, which Player reads when it is created.
 */
package actions;

import android.content.Intent;

import com.welnero.appinventer.Activities.MainActivity;
import com.welnero.appinventer.Activities.Player;

import app.ui3.ErrorDialog;

/** Retry of a channel that could not play: opens the Player for it again from MainActivity. */
public class OpenChannelAction implements ErrorDialog.RetryCallback {
    public final MainActivity activity;
    public final String channelId;

    public OpenChannelAction(MainActivity activity, String channelId) {
        this.activity = activity;
        this.channelId = channelId;
    }

    @Override
    public void onSelected(int type) {
        // The selected type is not used: every choice opens the same Player for channelId.
        activity.startActivity(new Intent(activity, Player.class).putExtra("slug", channelId));
    }
}
