/*
 * Replacement for the mslibs exception that carries the server's message to CallBack.onFailure.
 */
package com.mslibs.api;

public class ResponseException extends Exception {

	public ResponseException(String msg) {
		super(msg);
	}
}
