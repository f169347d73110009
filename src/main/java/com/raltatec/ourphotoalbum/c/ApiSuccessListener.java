package com.raltatec.ourphotoalbum.c;

import com.a.a.p;
import com.a.a.u;
import com.raltatec.ourphotoalbum.android.utils.b.VoidCallback;

public final class ApiSuccessListener implements p.a_2 {

    private final VoidCallback callback;

    public ApiSuccessListener(VoidCallback callback) {
        this.callback = callback;
    }

    /**
     * Always runs the callback, whatever error value is passed to a.
     */
    @Override
    public final void a(u volleyError) {
        this.callback.call();
    }
}
