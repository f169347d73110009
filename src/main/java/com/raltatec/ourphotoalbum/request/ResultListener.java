package com.raltatec.ourphotoalbum.request;

import com.a.a.p;
import com.a.a.u;

/**
 * Wraps a result listener: an exception thrown while handling the result is
 * passed on to the error listener.
 */
public final class ResultListener implements p.b_2<String> {

    private final p.b_2<String> successListener;
    private final p.a_2 errorListener;

    public ResultListener(p.b_2<String> successListener, p.a_2 errorListener) {
        this.successListener = successListener;
        this.errorListener = errorListener;
    }

    @Override
    public final void a(String result) {
        p.b_2<String> actualListener = successListener;
        p.a_2 actualErrorListener = errorListener;
        // Any Exception from the success listener is passed to the error listener as a new u, so
        // it does not propagate; Errors still do.
        try {
            actualListener.a(result);
        } catch (Exception e) {
            actualErrorListener.a(new u(e));
        }
    }
}
