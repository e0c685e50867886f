/*
 * Holds a context and a request queue slot, and declares the callback that receives a numeric
 * player result.
 */
package app.ui3;

import android.content.Context;

import com.android.volley.RequestQueue;

public class PlayerHolder {

    public final Context context;
    public RequestQueue queue;

    public interface PlayerCallback {
        void onResult(int result);

    }

    public PlayerHolder(Context context) {
        this.context = context;
    }
}
