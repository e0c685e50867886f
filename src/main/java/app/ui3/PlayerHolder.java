package app.ui3;

import android.content.Context;

import l1.p_2;

/**
 * Keeps the context for building a request queue. queue starts out null.
 */
public class PlayerHolder {

    public final Context context;
    public p_2 queue;

    public interface PlayerCallback {

    }

    public PlayerHolder(Context context) {
        this.context = context;
    }
}
