/*
 * Reacts to a result code from the player holder: code 3 closes the player and routes to the main
 * screen, showing an error there with an action for this channel if the main activity exists,
 * while any other code starts playback.
 */
package app.ui;

import android.content.Intent;

import com.welnero.appinventer.Activities.MainActivity;
import com.welnero.appinventer.Activities.Player;

import actions.OpenChannelAction;
import app.ui3.PlayerHolder;

public class PlayerStatusCallback implements PlayerHolder.PlayerCallback {
    public final Player player;

    public PlayerStatusCallback(Player player) {
        this.player = player;
    }

    @Override
    public void onResult(int result) {
        if (result == 3) {
            if (MainActivity.getInstance() != null) {
                MainActivity act = MainActivity.getInstance();
                String channelId = this.player.channelId;
                act.contentHelper.showError(result, new OpenChannelAction(act, channelId));
            } else {
                // With no main activity instance available, a fresh one is launched before the
                // player finishes.
                Intent mainIntent = new Intent(player, MainActivity.class);
                player.startActivity(mainIntent);
            }
            this.player.finish();
        } else {
            this.player.startPlayback();
        }
    }
}
