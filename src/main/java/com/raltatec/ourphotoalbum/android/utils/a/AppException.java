/*
 * Unchecked exception type that other code throws or extends; it can carry a message, a cause, or
 * both.
 */
package com.raltatec.ourphotoalbum.android.utils.a;

public class AppException extends RuntimeException {
    public AppException(String message) {
        super(message);
    }

    public AppException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public AppException(Throwable throwable) {
        super(throwable);
    }

}
