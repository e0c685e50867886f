/*
 * Receives one ApiRequester result: either onError with a code or onSuccess with the body.
 */
package app.api;

/**
 * Result of an ApiRequester request: the response body, or an error code (0 no network,
 * 1 connection, 2 server, 3 certificate path validation).
 */
public interface ApiCallback {
    void onError(int code);

    void onSuccess(String response);
}
