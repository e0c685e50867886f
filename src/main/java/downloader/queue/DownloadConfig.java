/*
 * One shared, changeable settings object. DownloadTask reads the timeouts, agent and client when
 * it connects, and reads mode on every callback, so changes take effect on the next connection or
 * delivery.
 */
package downloader.queue;

import downloader.http.HttpClient;
import support.ModeHandler;

/** Settings the download tasks read when they run. */
public final class DownloadConfig {
    public static final DownloadConfig shared = new DownloadConfig();

    /** Milliseconds. */
    public int readTimeout = 20000;
    /** Milliseconds. */
    public int connectTimeout = 20000;
    public String userAgent = "PRDownloader";
    public HttpClient httpClient = new HttpClient();
    /** Where the callbacks are delivered; set before the first download. */
    public ModeHandler mode;
}
