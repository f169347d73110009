/*
 * A Volley POST request that sends caller headers, a Content-Type header and an optional text
 * body, and hands the decoded response string to a listener. Volley asks getHeaders,
 * getBodyContentType and getBody while sending, then runs parseNetworkResponse and passes its
 * string to deliverResponse.
 */
package com.raltatec.ourphotoalbum.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * POST request with extra headers and an optional string body.
 */
public final class PostBodyRequest extends Request<String> {
    private final Response.Listener<String> mListener;
    /**
     * Null unless set by other code in this package; while null, getBody and getBodyContentType
     * both return null, so the request carries no body.
     */
    String body;
    String contentType;
    Map<String, String> headers;
    
    public PostBodyRequest(String url, Map<String, String> headers, String contentType, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		// 1 = POST
		super(1, url, errorListener);
		this.mListener = listener;
		this.body = null;
		// contentType is returned by getBodyContentType only when a body is set, but it is always added to the
		// headers.
		this.contentType = contentType;
		this.headers = headers;
	}

	@Override
	protected final Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Decodes the bytes with the charset named in the response headers, and builds the
            // cache entry from the same headers.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // fall back to the platform default charset
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}
	

	
	@Override
    protected final void deliverResponse(String response) {
        mListener.onResponse(response);
    }
	
    @Override
	public final Map<String, String> getHeaders() throws AuthFailureError {
    	// Same merge as a GET with extra headers, but Content-Type is put last, so it replaces any
    	// Content-Type given in the caller's map.
    	Map<String, String> actualHeaders = super.getHeaders();
    	if (actualHeaders == null || actualHeaders.equals(Collections.emptyMap())){
    		actualHeaders = new HashMap<String, String>();
    	}
    	if (headers != null && !headers.equals(Collections.emptyMap())) {
    		actualHeaders.putAll(headers);
    	}
    	if (contentType != null){
    		actualHeaders.put("Content-Type", contentType);
    	}
        return actualHeaders;
    }
    
    @Override
    public final String getBodyContentType() {
        return (body == null) ? null : contentType;
    }
    
    @Override
    public final byte[] getBody() {
        if (body == null) {
            return null;
        } else {
        	ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
			 try {
			    // Encodes the body with the platform default charset.
			    byteArrayOS.write(body.getBytes());
			 } catch (IOException ioe) {
				 VolleyLog.e("IOException writing to ByteArrayOutputStream");
			 }
            return byteArrayOS.toByteArray();
        }
    }
}
