/*
 * Runs one DownloadRequest. It checks that the request is still queued and current, connects from
 * the file's present length, works out the full size from the response, then copies the body into
 * the file while watching the request's volatile status. Stopping is cooperative: once the status
 * is set to STOPPED, the copy loop notices after its next read. Every callback and progress report
 * goes through DownloadConfig.shared.mode. The request leaves RequestQueue only on completion or
 * error, so a stopped request stays there to be queued again.
 */
package downloader.queue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import downloader.DownloadProgressListener;
import downloader.DownloadStatus;
import downloader.request.DownloadRequest;
import fileio.BufferedFileOutput;

/**
 * Runs one download request: resumes from the bytes the file already has, writes the rest and
 * reports start, progress, pause, completion or error through DownloadConfig.shared.mode.
 */
public final class DownloadTask implements Runnable {
    private static final int BUFFER_SIZE = 8192;
    /**
     * Progress is posted at most once per 100 ms during the copy, plus once at the start and once
     * on completion.
     */
    private static final long PROGRESS_INTERVAL_MS = 100;

    public final DownloadRequest request;

    public DownloadTask(DownloadRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        // Only a queued request that is still the queue's one for its id is run.
        if (request.status != DownloadStatus.QUEUED || !isCurrent()) {
            return;
        }
        // Set before any network work so that a STOPPED written from now on is seen by the copy
        // loop.
        request.status = DownloadStatus.RUNNING;
        DownloadConfig config = DownloadConfig.shared;
        deliver(request.startCallback);

        HttpURLConnection connection = null;
        BufferedFileOutput out = null;
        try {
            File file = new File(request.dirPath, request.fileName);
            // The current file length is the resume point; a missing file gives 0, which asks for
            // the whole body.
            long offset = file.length();
            connection = config.httpClient.connect(request.url, offset, config);
            int code = connection.getResponseCode();
            long length = connection.getContentLengthLong();
            long total;
            // A 206 is only accepted when a range was actually requested.
            if (code == HttpURLConnection.HTTP_PARTIAL && offset > 0) {
                total = resumedTotal(connection.getHeaderField("Content-Range"), offset, length);
            } else if (code == HttpURLConnection.HTTP_OK) {
                // The server sent the whole body, whether or not a range was asked for, so writing
                // starts again from byte 0.
                offset = 0; // the whole file again
                total = length;
            } else if (code == 416 && offset > 0
                    && ("bytes */" + offset).equals(String.valueOf(connection.getHeaderField("Content-Range")).trim())) {
                complete(offset); // nothing left to fetch: the file already holds the whole length
                return;
            } else {
                // Any other status, including 206 when offset was 0, is reported as an error.
                throw new IOException("HTTP " + code + " for " + request.url);
            }

            File dir = file.getParentFile();
            if (dir != null) {
                // Creates any missing parent directories before the file is opened.
                dir.mkdirs();
            }
            out = new BufferedFileOutput(file);
            if (offset == 0) {
                // A full response truncates the earlier bytes so that no old tail is left after
                // the new content.
                out.randomFile.setLength(0);
            }
            // Writing continues at the end of the file, which after a 206 is byte offset.
            out.randomFile.seek(out.randomFile.length());
            long done = offset;
            // The first report shows what is already on disk, for example 4096 of 10000 on a
            // resume.
            progress(done, total);

            long reported = System.currentTimeMillis();
            byte[] buffer = new byte[BUFFER_SIZE];
            try (InputStream in = connection.getInputStream()) {
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.output.write(buffer, 0, count);
                    done += count;
                    // Checked after each buffer is written, so a stop keeps the bytes just read,
                    // and the file length becomes the next resume point.
                    if (request.status != DownloadStatus.RUNNING || !isCurrent()) {
                        close(out);
                        out = null;
                        // Only a STOPPED request gets the pause callback. A task whose id now maps
                        // to another request ends without any callback.
                        if (request.status == DownloadStatus.STOPPED) {
                            deliver(request.pauseCallback);
                        }
                        return;
                    }
                    long now = System.currentTimeMillis();
                    if (now - reported >= PROGRESS_INTERVAL_MS) {
                        reported = now;
                        progress(done, total);
                    }
                }
            }
            close(out);
            out = null;
            // With a known total, a short body is an error; if 10000 were expected and 9000
            // arrived, the 9000 bytes stay on disk for a later resume.
            if (total >= 0 && done != total) {
                throw new IOException("Connection ended at " + done + " of " + total + " bytes");
            }
            // A total of -1 means the size is unknown, so the number of bytes copied is reported
            // as the size.
            complete(total >= 0 ? total : done);
        } catch (IOException | RuntimeException e) {
            if (out != null) {
                try {
                    close(out);
                } catch (IOException ignored) {
                    // the error below is the one reported
                }
            }
            // The request leaves the queue before the error callback, so its status already reads
            // UNKNOWN when the callback runs.
            finish();
            deliver(request.errorCallback);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The complete size from a 206's "bytes start-end/total", checking that it starts at offset. */
    private static long resumedTotal(String contentRange, long offset, long length) throws IOException {
        if (contentRange == null) {
            // No Content-Range header: the total is offset plus the body length, or -1 when the
            // length is unknown.
            return length < 0 ? -1 : offset + length;
        }
        String range = contentRange.trim();
        int dash = range.indexOf('-');
        int slash = range.indexOf('/');
        if (!range.startsWith("bytes ") || dash < 0 || slash < dash) {
            throw new IOException("Bad Content-Range: " + contentRange);
        }
        // For "bytes 4096-9999/10000" with offset 4096 this check passes and the total is 10000. A
        // range that starts anywhere else would append bytes at the wrong place, so it is
        // rejected.
        if (Long.parseLong(range.substring(6, dash).trim()) != offset) {
            throw new IOException("Range starts elsewhere than byte " + offset + ": " + contentRange);
        }
        String total = range.substring(slash + 1).trim();
        // A "*" total means the server does not give the size, so offset plus length is used, or
        // -1 if that is unknown too.
        return total.equals("*") ? (length < 0 ? -1 : offset + length) : Long.parseLong(total);
    }

    /** Reports the file whole at {@code size} bytes and completes the request. */
    private void complete(long size) {
        // done and total are equal, so listeners see the download as 100% complete.
        progress(size, size);
        finish();
        deliver(request.completeCallback);
    }

    private boolean isCurrent() {
        // Compares by identity: a newer request registered under the same id makes this older task
        // stop.
        return RequestQueue.getInstance().requests.get(request.downloadId) == request;
    }

    /** Takes the request out of the queue: its status becomes unknown to callers. */
    private void finish() {
        // The two-argument remove only takes out the entry if it still maps to this request, so a
        // newer request under the same id is left in place.
        RequestQueue.getInstance().requests.remove(request.downloadId, request);
    }

    private static void close(BufferedFileOutput out) throws IOException {
        try {
            out.output.flush();
            // Flushes and syncs to disk so the file length matches the bytes counted; the finally
            // block closes both handles even when the flush fails.
            out.fileDescriptor.sync();
        } finally {
            out.output.close();
            out.randomFile.close();
        }
    }

    private void progress(long done, long total) {
        DownloadProgressListener listener = request.progressListener;
        if (listener != null) {
            // done and total are effectively final copies, so each posted report keeps the values
            // it had when it was made.
            deliver(() -> listener.onProgress(done, total));
        }
    }

    private static void deliver(Runnable callback) {
        if (callback != null) {
            // DownloadConfig.shared.mode must be set before any download runs.
            DownloadConfig.shared.mode.execute(callback);
        }
    }
}
