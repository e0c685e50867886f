/*
 * Holds one download's source URL and its target directory and file name, fixed once the
 * constructor has set them.
 */
package downloader.request;

/** What to download and where to: the URL and the file dirPath/fileName. */
public final class RequestBuilder {
    public final String url;
    public final String dirPath;
    public final String fileName;

    public RequestBuilder(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }
}
