package com.raltatec.ourphotoalbum.c;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.raltatec.ourphotoalbum.android.utils.b.VoidCallback;

public final class ApiSuccessListener implements Response.ErrorListener {

    private final VoidCallback callback;

    public ApiSuccessListener(VoidCallback callback) {
        this.callback = callback;
    }

    /**
     * Always runs the callback, whatever error value is passed to onErrorResponse.
     */
    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        this.callback.call();
    }
}
