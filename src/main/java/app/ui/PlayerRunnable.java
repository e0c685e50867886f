package app.ui;

import com.welnero.appinventer.Activities.Player;

public final class PlayerRunnable implements Runnable {
    public final PlayerWebViewClient player;
    public final int type;

    public PlayerRunnable(PlayerWebViewClient player, int type) {
        this.type = type;
        this.player = player;
    }

    @Override
    public void run() {
        // Type 0 and every other type behave the same way; reading activeCount does not affect the
        // call.
        switch (type) {
            case 0: {
                int count = Player.activeCount;
                player.player.startPlayback();
                break;
            }
            default: {
                int count = Player.activeCount;
                player.player.startPlayback();
                break;
            }
        }

    }
}
