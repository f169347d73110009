/*
 * Callback that takes no arguments and returns nothing, run through call.
 */
package com.raltatec.ourphotoalbum.android.utils.b;

public interface VoidCallback {
    public void call();
}
