/*
 * Owns the single executor that download work is run on.
 */
package downloader.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The threads downloads run on. */
public final class ExecutorHolder {
    /**
     * One thread: downloads run one after another, so a task that is resubmitted while the
     * previous run of the same request is still winding down waits for it to finish.
     * Daemon, so that an abandoned holder does not keep the process alive.
     */
    public final ExecutorService downloadExecutor = Executors.newSingleThreadExecutor(runnable -> {
        // The thread is named "download" so it can be picked out among the process's threads.
        Thread thread = new Thread(runnable, "download");
        thread.setDaemon(true);
        return thread;
    });
}
