package app.ui3;

import java.util.Map;

import l1.q_2;

public class FormRequest extends m1.k_2 {

    public final Map params;
    public final Map headers;
    public FormRequest(PlayerHolder holder, int method, String url, q_2.b_2 listener, q_2.a_2 errorListener, Map headers, Map params) {
        super(method, url, listener, errorListener);
        this.headers = headers;
        this.params = params;
    }

    @Override
    public String g() {
        // Uses the caller's Content-Type header when the map mentions one. Otherwise the body is
        // declared form-encoded UTF-8. headers must not be null.
        if(headers.toString().contains("Content-Type"))
            return (String) headers.get("Content-Type");

        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public Map<String, String> l() {
        return headers;
    }

    @Override
    public Map<String, String> m() {
        return params;
    }
}
