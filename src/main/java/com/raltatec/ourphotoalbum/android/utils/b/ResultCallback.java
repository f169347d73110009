/*
 * Callback that receives one result of type T through onResult.
 */
package com.raltatec.ourphotoalbum.android.utils.b;

public interface ResultCallback<T> {
    public void onResult(T result);
}
