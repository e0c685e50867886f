/*
 * Handles the reply to a token request. On success it sends the token with the current channel's
 * link and type to the API's ab.php action through the player's ApiRequester. On failure it
 * reports a numeric result to the player callback.
 */
package app.ui3;

import app.ui.PlayerResponseListener;
import app.ui.PlayerStatusCallback;

import com.welnero.appinventer.Activities.Player;

import java.util.HashMap;
import java.util.Objects;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class PlayerTokenCallback implements Response.Listener , Response.ErrorListener {
    public final PlayerHolder.PlayerCallback player;

    @Override
    public void onResponse(Object response) {
        String str = (String) response;
        // The callback must be a PlayerStatusCallback with a non-null player, otherwise the cast
        // or requireNonNull throws.
        Player player3 = ((PlayerStatusCallback) player).player;
        Objects.requireNonNull(player3);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", str);
        hashMap.put("link", player3.channel.getUrl());
        // Channel type 1 sends "swt" and type 2 sends "rb", and any other type sends no type
        // entry.
        if (player3.channel.getType() == 1) {
            hashMap.put("type", "swt");
        } else if (player3.channel.getType() == 2) {
            hashMap.put("type", "rb");
        }
        player3.apiRequester.request("ab.php", hashMap, new PlayerResponseListener(player3));
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Result 1 means the message names a certificate path failure, and any other error,
        // including one with no message, gives 0.
        if (volleyError.getMessage() == null || !volleyError.getMessage().contains("CertPathValidatorException")) {
            player.onResult(0);
        } else {
            player.onResult(1);
        }
    }

    public PlayerTokenCallback(PlayerHolder.PlayerCallback playerCallback, int i) {
        this.player = playerCallback;
    }
}
