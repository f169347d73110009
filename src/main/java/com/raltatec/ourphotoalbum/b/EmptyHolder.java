/*
 * Final class with no fields or methods, so it holds no state or behaviour.
 */
package com.raltatec.ourphotoalbum.b;

public final class EmptyHolder {
}
