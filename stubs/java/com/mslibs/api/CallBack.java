/*
 * Replacement for the mslibs request callback (the library is not served by any registry).
 * Written from the app's calls: onSuccess gets what Api.parse returned, onFailure the message;
 * the code of the last reply is kept for onFailure to read.
 */
package com.mslibs.api;

public abstract class CallBack {

	private int code;

	public abstract void onSuccess(String data);

	public void onFailure(String message) {
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
