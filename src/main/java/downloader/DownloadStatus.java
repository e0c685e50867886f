/*
 * Names the four states a DownloadRequest can be in, and reads a request's state by id from the
 * shared RequestQueue.
 */
package downloader;

import downloader.queue.RequestQueue;
import downloader.request.DownloadRequest;

/** Status of a download request. */
public final class DownloadStatus {
    /** Not in the queue: never started, completed or failed. */
    public static final int UNKNOWN = 0;
    /** Submitted, waiting for its task to run. */
    public static final int QUEUED = 1;
    /** Its task is transferring bytes. */
    public static final int RUNNING = 2;
    /** Stopped by the caller; stays in the queue so that it can be queued again and resume. */
    public static final int STOPPED = 3;

    /**
     * Private, so the class only holds the constants and the lookup.
     */
    private DownloadStatus() {
    }

    /** The status of the queued request with this id, or {@link #UNKNOWN}. */
    public static int of(int downloadId) {
        // A request removed on completion or error reads as UNKNOWN, the same as one never added.
        // The map is concurrent, so this can be called from any thread.
        DownloadRequest request = RequestQueue.getInstance().requests.get(downloadId);
        return request == null ? UNKNOWN : request.status;
    }
}
