package com.raltatec.ourphotoalbum.network;

import com.a.a.a.g;
import com.a.a.k;
import com.a.a.n;
import com.a.a.p;
import com.a.a.v;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * POST request with extra headers and an optional string body.
 */
public final class PostBodyRequest extends n {
    private final p.b_2<String> mListener;
    String body;
    String contentType;
    Map<String, String> headers;
    
    public PostBodyRequest(String url, Map<String, String> headers, String contentType, p.b_2<String> listener,
			p.a_2 errorListener) {
		// 1 = POST
		super(1, url, errorListener);
		this.mListener = listener;
		this.body = null;
		// contentType is returned by f only when a body is set, but it is always added to the
		// headers.
		this.contentType = contentType;
		this.headers = headers;
	}

	@Override
	protected final p<String> a(k response) {
        String parsed;
        try {
            parsed = new String(response.b, g.a(response.c));
        } catch (UnsupportedEncodingException e) {
            // fall back to the platform default charset
            parsed = new String(response.b);
        }
        return p.a(parsed, g.a(response));
	}
	

	
	@Override
    protected final void a(Object response) {
        // The cast throws ClassCastException if the response is not a String.
        mListener.a((String)response);
    }
	
    @Override
	public final Map<String, String> c() {
    	Map<String, String> actualHeaders = super.c();
    	// Any empty map, including the immutable Collections.emptyMap, is swapped for a HashMap so
    	// entries can be added.
    	if (actualHeaders == null || actualHeaders.equals(Collections.emptyMap())){
    		actualHeaders = new HashMap<String, String>();
    	}
    	if (headers != null && !headers.equals(Collections.emptyMap())) {
    		actualHeaders.putAll(headers);
    	}
    	if (contentType != null){
    		// Put last, so it replaces any Content-Type from the caller's headers.
    		actualHeaders.put("Content-Type", contentType);
    	}
        return actualHeaders;
    }
    
    @Override
    public final String f() {
        return (body == null) ? null : contentType;
    }
    
    @Override
    public final byte[] g() {
        // The constructor sets body to null, so the request has no body until the field is
        // assigned.
        if (body == null) {
            return null;
        } else {
        	ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
			 try {
			    // getBytes uses the platform default charset, not the one named in contentType.
			    // ByteArrayOutputStream does not throw here; the catch only meets the checked
			    // exception of OutputStream.write.
			    byteArrayOS.write(body.getBytes());
			 } catch (IOException ioe) {
				 v.c("IOException writing to ByteArrayOutputStream");
			 }
            return byteArrayOS.toByteArray();
        }
    }
}
