/*
 * Maps an item to the text a LabelAdapter shows for it.
 */
package com.raltatec.ourphotoalbum.android.utils;

public interface LabelProvider<T> {
	String toLabel(T object);
}
