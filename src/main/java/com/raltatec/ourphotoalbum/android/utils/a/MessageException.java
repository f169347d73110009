/*
 * AppException subtype for a given message; with no argument, the message is an empty string.
 */
package com.raltatec.ourphotoalbum.android.utils.a;

public final class MessageException extends AppException {

    public MessageException() {
        super("");
    }

    public MessageException(String message) {
        super(message);
    }

    public MessageException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
