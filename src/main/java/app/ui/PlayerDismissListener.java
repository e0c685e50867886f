/*
 * When a dialog over the player closes, clears the player's dialog-showing flag and, if the player
 * has a pending resume, resumes playback.
 */
package app.ui;

import android.content.DialogInterface;

import com.welnero.appinventer.Activities.Player;

public final class PlayerDismissListener implements DialogInterface.OnDismissListener {
    public final Player player;

    public PlayerDismissListener(Player player) {
        this.player = player;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.player.dialogShowing = false;
        if (this.player.pendingResume) {
            this.player.resumePlayback();
        }
    }
}
