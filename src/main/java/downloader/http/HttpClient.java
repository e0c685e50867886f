/*
 * Opens one HttpURLConnection per download attempt with the config's timeouts and user agent, plus
 * a Range header when resuming. The caller reads the status and the body.
 */
package downloader.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import downloader.queue.DownloadConfig;

/** Opens the download connections. */
public class HttpClient {
    /**
     * Connects to {@code url} with the config's timeouts and user agent, asking for the bytes from
     * {@code offset} on when it is above 0.
     */
    public HttpURLConnection connect(String url, long offset, DownloadConfig config) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(config.connectTimeout);
        connection.setReadTimeout(config.readTimeout);
        connection.setRequestProperty("User-Agent", config.userAgent);
        // For offset 1000 the header is bytes=1000-, an open range to the end of the file. At 0 no
        // header is sent, so the server returns the whole file.
        if (offset > 0) {
            connection.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        // Throws IOException when the connection is refused or times out. HTTP error statuses do
        // not throw here and are left to the caller.
        connection.connect();
        return connection;
    }
}
