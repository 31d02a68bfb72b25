/*
 * A Volley JSON request that sends the caller's token as a "token" header on top of whatever
 * headers the base request supplies. Util.jpushID builds one with the saved token.
 */
package com.talvitec.jobpannelbside.util;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A JSON request that carries the login token in its "token" header.
 */
public class CustomJsonObjectRequest extends JsonObjectRequest {
    private final String token;

    public CustomJsonObjectRequest(String token, int method, String url, JSONObject jsonRequest,
                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.token = token;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Copying into a new HashMap lets the put work even when the superclass returns a map that
        // can't be changed.
        Map<String, String> headers = new HashMap<>(super.getHeaders());
        headers.put("token", token);
        return headers;
    }
}
