/*
 * Handles the result of an API request made for the player. A success response can swap in a new
 * stream link before playback starts, and error code 3 closes the player and routes to the main
 * screen. Any other error code, a "Failed" status or an unparsable body starts playback with the
 * channel's current URL.
 */
package app.ui;

import android.content.Intent;

import com.welnero.appinventer.Activities.MainActivity;
import com.welnero.appinventer.Activities.Player;

import org.json.JSONException;
import org.json.JSONObject;

import actions.OpenChannelAction;
import app.api.ApiCallback;

public class PlayerResponseListener implements ApiCallback {
    public final Player player;

    public PlayerResponseListener(Player player) {
        this.player = player;
    }

    @Override
    public void onError(int result) {
        // Code 3 ends the player: a running main activity shows an error with an action built from
        // this channel's id, otherwise a new main activity is launched.
        if (result == 3) {
            if (MainActivity.getInstance() != null) {
                MainActivity act = MainActivity.getInstance();
                String channelId = this.player.channelId;
                act.contentHelper.showError(result, new OpenChannelAction(act, channelId));
            } else {
                Intent mainIntent = new Intent(player, MainActivity.class);
                player.startActivity(mainIntent);
            }
            // Finish runs in both branches, after the main screen has been reached or started.
            this.player.finish();
        } else {
            this.player.startPlayback();
        }
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject json_object = new JSONObject(response);
            String status = json_object.getString("status");
            // Only "Success" replaces the URL; a status other than "Success" or "Failed" leaves
            // playback unstarted.
            if (status.equals("Success")) {
                this.player.channel.setUrl(json_object.getString("link"));
                this.player.startPlayback();
            } else if (status.equals("Failed")) {
                this.player.startPlayback();
            }
        } catch (JSONException e) {
            // A malformed body or a missing "status" or "link" field lands here and still starts
            // playback with the existing URL.
            e.printStackTrace();
            this.player.startPlayback();
        }
    }
}
