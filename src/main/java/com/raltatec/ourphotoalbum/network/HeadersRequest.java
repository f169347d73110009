package com.raltatec.ourphotoalbum.network;

import com.a.a.a.q;
import com.a.a.k;
import com.a.a.p;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * GET request that adds extra headers.
 */
public final class HeadersRequest extends q {
    Map<String, String> headers;
    String contentType;
        
	public HeadersRequest(String url, Map<String, String> headers, p.b_2<String> listener,
			p.a_2 errorListener) {
		// 0 = GET
		super(0, url, listener, errorListener);
		this.headers = headers;
		
		this.contentType = null;
	}

	@Override
	protected final p<String> a(k response) {
		return super.a(response);
	}
	
	
    @Override
	public final Map<String, String> c() {
    	Map<String, String> actualHeaders = super.c();
    	// Any empty map, including the immutable Collections.emptyMap, is swapped for a HashMap so
    	// putAll and put below can add to it.
    	if (actualHeaders == null || actualHeaders.equals(Collections.emptyMap())){
    		actualHeaders = new HashMap<String, String>();
    	}
    	if (headers != null && !headers.equals(Collections.emptyMap())) {
    		actualHeaders.putAll(headers);
    	}
    	// The constructor sets contentType to null, so this header is added only after the field
    	// is given a value.
    	if (contentType != null){
    		actualHeaders.put("Content-Type", contentType);
    	}
        return actualHeaders;
    }
   
}
