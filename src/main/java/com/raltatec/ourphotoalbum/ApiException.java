/*
 * Checked exception that carries a message: the message constructor sets status code 400, while
 * the no-argument one leaves the code at 0 and the message null.
 */
package com.raltatec.ourphotoalbum;

public final class ApiException extends Exception {

	int statusCode = 0;
	String message = null;

	public ApiException() {
	}

	public ApiException(String message) {
		this.statusCode = 400;
		this.message = message;
	}

	@Override
	public String getMessage() {
		return this.message;
	}

}
