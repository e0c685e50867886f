/*
 * Sends form POST requests to a web API through a lazily created Volley queue and turns each
 * failure into a small numeric error code for an ApiCallback. request checks connectivity first,
 * then builds a StringRequest whose success goes to an ApiResponseListener and whose failure goes
 * through onErrorResponse, and tags it so that cancelRequests can drop every pending call. The
 * callback field is shared state, so each request's error listener restores its own callback
 * before the error is classified, and overlapping requests report to the right caller.
 */
package app.ui3;

import android.content.Context;

import app.api.ApiCallback;
import app.network.ApiResponseListener;

import com.welnero.appinventer.App;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Map;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class ApiRequester implements Response.ErrorListener {
    /** The service's base URL: the system property "api.base" when set, else the service itself. */
    public static String baseUrl = System.getProperty("api.base", "https://service.example/api/");

    public final Context context;
    public RequestQueue requestQueue;
    public ApiCallback callback;

    public ApiRequester(Context context) {
        this.context = context;
    }

    /**
     * The callback must not be null, since the offline path calls it directly. With no network the
     * callback gets code 0 at once and nothing is queued. The params map is handed to Volley by
     * reference when the body is built.
     */
    public void request(String action, final Map<String, String> params, final ApiCallback callback) {
        // Kept for onErrorResponse; each request's error listener sets it back to its own callback.
        this.callback = callback;

        if (!App.getInstance().isNetworkAvailable(context)) {
            callback.onError(0);
            return;
        }

        // Method 1 is Volley's POST, and the URL is baseUrl with the action appended, for example
        // baseUrl followed by "ab.php".
        Request<String> request = new StringRequest(1, baseUrl + action, new ApiResponseListener(callback), error -> {
            this.callback = callback;
            onErrorResponse(error);
        }) {
            @Override
            public Map<String, String> getParams() {
                return params;
            }

        };
        // The queue is created on the first request and reused afterwards, so cancelRequests has
        // nothing to cancel before then.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        request.setTag("apiCall");
        requestQueue.add(request);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (error.getMessage() != null && error.getMessage().contains("CertPathValidatorException")) {
            callback.onError(3);
        } else if (error instanceof NoConnectionError) {
            callback.onError(1);
        } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException) {
            callback.onError(1);
        }  else if (error.getCause() instanceof MalformedURLException) {
            callback.onError(1);
        } else if (error.getCause() instanceof IllegalStateException
                || error.getCause() instanceof JSONException
                || error.getCause() instanceof XmlPullParserException) {
            callback.onError(2);
        } else if (error.getCause() instanceof OutOfMemoryError) {
            callback.onError(1);
        } else if (error instanceof AuthFailureError) {
            callback.onError(2);
        } else if (error instanceof ServerError || error.getCause() instanceof ServerError)
        {
            callback.onError(2);
        } else if (error instanceof TimeoutError
                || error.getCause() instanceof SocketTimeoutException
                || error.getCause() instanceof ConnectTimeoutException
                || error.getCause() instanceof SocketException) {
            callback.onError(1);
        } else {
            callback.onError(2);
        }
    }

    /**
     * Cancels the requests tagged in request and does nothing before the queue exists.
     */
    public void cancelRequests() {
        if (requestQueue != null) {
            // the tag is compared by reference
            // The reference check matches because both sides use the same string literal,
            // which Java interns.
            requestQueue.cancelAll(request -> request.getTag() == "apiCall");
        }
    }

}
