/*
 * Sends a Volley string request whose form parameters come from a map given to the constructor.
 * Volley calls getParams when it builds a request body, and this returns that map unchanged.
 */
package com.jalrolix.roamingapp.utils;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * A Volley StringRequest whose form parameters are given up front as a map instead of through an
 * overridden getParams(). The Context is the caller's screen; the request needs nothing from it.
 */
public class MyStringRequest extends StringRequest {

    private final Map<String, String> params;

    public MyStringRequest(int method, String url, Response.Listener<String> listener,
                           Response.ErrorListener errorListener, Map<String, String> params, Context context) {
        super(method, url, listener, errorListener);
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // A null or empty map gives a request without a form body, as in the base request.
        return params;
    }
}
