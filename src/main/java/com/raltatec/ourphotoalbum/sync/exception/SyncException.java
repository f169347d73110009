/*
 * Checked exception type for sync failures, with no fields or custom constructors.
 */
package com.raltatec.ourphotoalbum.sync.exception;

public final class SyncException extends Exception {

}
