/*
 * Describes one download: the url and target file are fixed from the builder, while the id,
 * status, sequence, future and callbacks are set after construction.
 */
package downloader.request;

import java.util.concurrent.Future;

import downloader.DownloadProgressListener;

/**
 * One download of {@link #url} into the file {@link #dirPath}/{@link #fileName}. The callbacks
 * run on the main thread; any of them may be null.
 */
public final class DownloadRequest {
    public final String url;
    public final String dirPath;
    public final String fileName;
    public int downloadId;
    /** A {@link downloader.DownloadStatus} value; the caller sets 3 to stop a running download. */
    public volatile int status;
    public int sequence;
    public Future<?> future;
    /** Run when the task starts (or resumes) the transfer. */
    public Runnable startCallback;
    /** Run when the task stopped because the status was set to 3. */
    public Runnable pauseCallback;
    /** Run when the file is complete. */
    public Runnable completeCallback;
    /** Run when the download failed (connection, HTTP status, file). */
    public Runnable errorCallback;
    public DownloadProgressListener progressListener;

    /**
     * Only the url and the target path come from the builder. The id and sequence start at 0, the
     * callbacks and listener at null, and status 0 is UNKNOWN.
     */
    public DownloadRequest(RequestBuilder builder) {
        url = builder.url;
        dirPath = builder.dirPath;
        fileName = builder.fileName;
    }
}
