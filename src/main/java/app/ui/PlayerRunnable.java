/*
 * Starts playback on the player behind the wrapped web client when run; the client posts it to the
 * UI thread.
 */
package app.ui;

public final class PlayerRunnable implements Runnable {
    public final PlayerWebViewClient player;
    /**
     * The web client passes 1 after a page finishes and 0 after a load error.
     */
    public final int type;

    public PlayerRunnable(PlayerWebViewClient player, int type) {
        this.type = type;
        this.player = player;
    }

    @Override
    public void run() {
        // Type 0 and every other type behave the same way.
        switch (type) {
            case 0: {
                player.player.startPlayback();
                break;
            }
            default: {
                player.player.startPlayback();
                break;
            }
        }

    }
}
