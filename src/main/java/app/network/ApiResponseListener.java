/*
 * Adapts a Volley string response listener to ApiCallback: every successful body goes straight to
 * onSuccess; errors are not handled here.
 */
package app.network;

import com.android.volley.Response;

import app.api.ApiCallback;

/**
 * Hands the response body of a request to its ApiCallback.
 */
public class ApiResponseListener implements Response.Listener<String> {
    public final ApiCallback callback;

    public ApiResponseListener(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        callback.onSuccess(response);
    }
}
