/*
 * A Volley string GET request whose headers are the base request's headers merged with a
 * caller-supplied map; getHeaders builds that merge, while response parsing and listener delivery
 * are Volley's own unchanged.
 */
package com.raltatec.ourphotoalbum.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * GET request that adds extra headers.
 */
public final class HeadersRequest extends StringRequest {
    Map<String, String> headers;
    String contentType;
        
	public HeadersRequest(String url, Map<String, String> headers, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		// 0 = GET
		super(0, url, listener, errorListener);
		this.headers = headers;
		
		this.contentType = null;
	}

	@Override
	protected final Response<String> parseNetworkResponse(NetworkResponse response) {
		return super.parseNetworkResponse(response);
	}
	
	
    @Override
	public final Map<String, String> getHeaders() throws AuthFailureError {
    	// Starts from Volley's headers but swaps an empty result for a fresh HashMap, since the
    	// base returns an immutable empty map that putAll would reject; caller entries then
    	// replace same-named ones.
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
   
}
