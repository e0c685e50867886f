package downloader;

/** Told on the main thread how far a download has come. */
public interface DownloadProgressListener {
    /**
     * @param bytesDone  bytes in the file so far (bytes kept from an earlier run included)
     * @param totalBytes the size of the complete file, or -1 when the server does not say
     */
    void onProgress(long bytesDone, long totalBytes);
}
