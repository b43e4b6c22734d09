/*
 * A Volley string request whose POST body is the map given at construction, which getParams
 * returns for form-encoding; its keys and values must be strings.
 */
package com.belsanex.pay.network;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

final class FormStringRequest extends StringRequest {
    final Map params;

    FormStringRequest(int method, String url, Response.Listener listener,
            Response.ErrorListener errorListener, Map params) {
        super(method, url, listener, errorListener);
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

}
