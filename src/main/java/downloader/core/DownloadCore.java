/*
 * A singleton created on first use that owns one ExecutorHolder. getInstance is synchronized so
 * that two threads cannot each create a core.
 */
package downloader.core;

/** Holds the download executors; made on first use, dropped by setting {@link #instance} to null. */
public final class DownloadCore {
    /**
     * Public and writable: clearing it makes the next getInstance build a new core with new
     * executors.
     */
    public static DownloadCore instance;
    public final ExecutorHolder executors = new ExecutorHolder();

    public static synchronized DownloadCore getInstance() {
        if (instance == null) {
            instance = new DownloadCore();
        }
        return instance;
    }
}
