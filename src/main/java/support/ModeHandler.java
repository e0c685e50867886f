/*
 * Executor that queues every command on the main looper through one Handler, so callbacks run on
 * the UI thread in the order they were submitted. The mode argument is accepted but not stored.
 */
package support;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Delivers the download callbacks on the main thread. */
public final class ModeHandler implements Executor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * @param mode the delivery mode the caller asks for; every mode delivers on the main thread,
     *             the only one there is.
     */
    public ModeHandler(int mode) {
    }

    /** Posts {@code command} to the main thread's queue (callbacks keep their order). */
    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
