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

import l1.o_2;
import l1.p_2;
import l1.q_2;
import l1.s_2;
import l1.t_2;
import l1.u_2;

import m1.m_2;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Sends form parameters to the service and reports failures to the callback as codes. 0 means no
 * network, 3 means certificate path validation failed, and 1 and 2 cover the error groups in b.
 */
public class ApiRequester implements q_2.a_2 {
    public final Context context;
    public p_2 requestQueue;
    public ApiCallback callback;

    public ApiRequester(Context context) {
        this.context = context;
    }

    public void request(String action, final Map<String, String> params, final ApiCallback callback) {
        // Kept for b. A second request issued before the first fails replaces it, so the first
        // failure goes to the second callback.
        this.callback = callback;

        // With no network the callback gets 0 at once and nothing is queued.
        if (!App.getInstance().isNetworkAvailable(context)) {
            callback.onError(0);
            return;
        }

        o_2 request = new m1.k_2(1, "https://service.example/api/" + action, new ApiResponseListener(callback), this) {
            @Override
            public Map<String, String> m() {
                return params;
            }

        };
        requestQueue = m_2.a(context);
        // Marks the request so that cancelRequests can find it.
        request.n = "apiCall";
        requestQueue.a(request);
    }

    @Override
    public void b(u_2 error) {
        // Branches are tested in order and the first match wins. A certificate failure is found by
        // message text, so it yields 3 even when its cause also fits a later branch.
        if (error.getMessage() != null && error.getMessage().contains("CertPathValidatorException")) {
            callback.onError(3);
        } else if (error instanceof l1.m_2) {
            callback.onError(1);
        } else if (error instanceof l1.k_2 || error.getCause() instanceof ConnectException) {
            callback.onError(1);
        }  else if (error.getCause() instanceof MalformedURLException) {
            callback.onError(1);
        } else if (error.getCause() instanceof IllegalStateException
                || error.getCause() instanceof JSONException
                || error.getCause() instanceof XmlPullParserException) {
            callback.onError(2);
        } else if (error.getCause() instanceof OutOfMemoryError) {
            callback.onError(1);
        } else if (error instanceof l1.a_2) {
            callback.onError(2);
        } else if (error instanceof s_2 || error.getCause() instanceof s_2)
        {
            callback.onError(2);
        } else if (error instanceof t_2
                || error.getCause() instanceof SocketTimeoutException
                || error.getCause() instanceof ConnectTimeoutException
                || error.getCause() instanceof SocketException) {
            callback.onError(1);
        } else {
            callback.onError(2);
        }
    }

    public void cancelRequests() {
        if (requestQueue != null) {
            // Locks the collection while walking it.
            synchronized (requestQueue.b) {
                // the tag is compared by reference
                for (o_2 request : requestQueue.b) {
                    // The reference check matches because both sides use the same string literal,
                    // which Java interns.
                    if (request.n == "apiCall") {
                        request.b();
                    }
                }
            }
        }
    }

}
