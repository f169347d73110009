package com.raltatec.ourphotoalbum.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Wraps a result listener: an exception thrown while handling the result is
 * passed on to the error listener.
 */
public final class ResultListener implements Response.Listener<String> {

    private final Response.Listener<String> successListener;
    private final Response.ErrorListener errorListener;

    public ResultListener(Response.Listener<String> successListener, Response.ErrorListener errorListener) {
        this.successListener = successListener;
        this.errorListener = errorListener;
    }

    @Override
    public final void onResponse(String result) {
        Response.Listener<String> actualListener = successListener;
        Response.ErrorListener actualErrorListener = errorListener;
        // Any Exception from the success listener is passed to the error listener as a new VolleyError, so
        // it does not propagate; Errors still do.
        try {
            actualListener.onResponse(result);
        } catch (Exception e) {
            actualErrorListener.onErrorResponse(new VolleyError(e));
        }
    }
}
