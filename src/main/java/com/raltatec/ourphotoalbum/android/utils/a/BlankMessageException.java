/*
 * AppException subtype whose message is always null.
 */
package com.raltatec.ourphotoalbum.android.utils.a;

public final class BlankMessageException extends AppException {

    protected BlankMessageException() {
        // The cast selects the String constructor over the Throwable one.
        super((String)null);
    }
}
