/*
 * Builds and queues REST calls through one shared instance. invokeApi joins the base path and path
 * into a URL, picks PostBodyRequest for "POST" and HeadersRequest for anything else, and hands the
 * request to NetworkClient's queue. The caller's listener or error listener then receives the
 * outcome. encode prepares path values, and isEnabled reports Volley's debug flag.
 */
package com.raltatec.ourphotoalbum;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.raltatec.ourphotoalbum.android.network.NetworkClient;
import com.raltatec.ourphotoalbum.network.HeadersRequest;
import com.raltatec.ourphotoalbum.network.PostBodyRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Invokes the REST API: builds the Volley request for a base path and a path and queues it.
 */
public final class DebugToggle {

    private static DebugToggle instance;

    private DebugToggle() {
    }

    /**
     * The method is synchronized, so two first calls cannot create two instances.
     */
    public static synchronized DebugToggle getInstance() {
        if (instance == null) {
            instance = new DebugToggle();
        }
        return instance;
    }

    /**
     * Sets up the invoker and tells whether Volley's debug logging is on.
     */
    public static boolean isEnabled() {
        getInstance();
        return VolleyLog.DEBUG;
    }

    /**
     * Escapes a path value for a URL (spaces as %20). The result holds no '$' or '\'.
     */
    public static String encode(String value) {
        try {
            // URLEncoder writes a space as '+', and the replace turns it into %20, so "a b"
            // becomes "a%20b". A literal '+' was already encoded as %2B, so it is untouched.
            return URLEncoder.encode(value, "UTF-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Queues a GET (or POST without body) of basePath + path.
     */
    public void invokeApi(String basePath, String path, String method, Response.Listener<String> listener,
                          Response.ErrorListener errorListener) {
        // Drops at most one trailing slash, so basePath "api/" and path "/trips" join as
        // "api/trips".
        String url = basePath.replaceAll("/$", "") + path;
        Request<?> request;
        // The match is case-sensitive, so any other value, including "post", queues a
        // HeadersRequest.
        if ("POST".equals(method)) {
            request = new PostBodyRequest(url, new HashMap<String, String>(), null, listener, errorListener);
        } else {
            request = new HeadersRequest(url, new HashMap<String, String>(), listener, errorListener);
        }
        NetworkClient.getInstance().enqueue(request);
    }
}
