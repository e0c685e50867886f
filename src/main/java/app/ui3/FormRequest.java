/*
 * Volley string request whose headers and form parameters come from maps given at construction.
 * getBodyContentType returns the map's Content-Type entry when the map's text form contains that
 * name, and otherwise the form-encoded UTF-8 type. getHeaders and getParams return the maps
 * themselves.
 */
package app.ui3;

import java.util.Map;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class FormRequest extends StringRequest {

    public final Map params;
    public final Map headers;
    public FormRequest(PlayerHolder holder, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, Map headers, Map params) {
        super(method, url, listener, errorListener);
        this.headers = headers;
        this.params = params;
    }

    @Override
    public String getBodyContentType() {
        if(headers.toString().contains("Content-Type"))
            return (String) headers.get("Content-Type");

        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
