/*
 * Volley request that POSTs a DiscoveryDetailsRequest as JSON and parses the reply as a list of
 * ShooterBO. ShooterLookup sends it and routes the outcome to ShooterListListener or
 * LookupErrorListener.
 */
package com.raltatec.ourphotoalbum.shooter.discovery;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.raltatec.ourphotoalbum.model.DiscoveryDetailsRequest;
import com.raltatec.ourphotoalbum.model.ShooterBO;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

final class ShooterDetailsRequest extends JsonRequest<List<ShooterBO>> {

    public ShooterDetailsRequest(final String url, final DiscoveryDetailsRequest request,
            final Response.Listener<List<ShooterBO>> listener, final Response.ErrorListener errorListener) {
        // Method 1 is Volley's POST, and the body is the Gson form of the request.
        super(1 /* POST */, url, new Gson().toJson(request), listener, errorListener);
    }

    @Override
    protected Response<List<ShooterBO>> parseNetworkResponse(final NetworkResponse response) {

        try {
            // Decodes with the charset from the response headers, defaulting to UTF-8.
            final String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers,"utf-8"));

            // An anonymous TypeToken subclass keeps the element type that erasure would drop, so
            // Gson builds ShooterBO objects.
            final Type shooterType = new TypeToken<ArrayList<ShooterBO>>() {
            }.getType();
            return Response.success(new Gson().fromJson(json, shooterType), HttpHeaderParser.parseCacheHeaders(response));
        } catch (final UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }
}
