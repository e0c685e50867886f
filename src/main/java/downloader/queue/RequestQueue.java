/*
 * A singleton, created on first use, that maps download ids to requests and is shared by
 * DownloadStatus and DownloadTask. The map is concurrent, so the download thread can remove
 * entries while other threads read them.
 */
package downloader.queue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import downloader.request.DownloadRequest;

/** The requests that are queued, running or stopped, by download id. */
public final class RequestQueue {
    private static RequestQueue instance;
    public final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();
    /** Numbers the requests in the order they were added. */
    public final AtomicInteger sequence = new AtomicInteger();

    public static synchronized RequestQueue getInstance() {
        if (instance == null) {
            instance = new RequestQueue();
        }
        return instance;
    }
}
