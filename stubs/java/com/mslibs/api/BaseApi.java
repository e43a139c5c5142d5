/*
 * Replacement for the mslibs request base. It owns the response handler handed to Client:
 * on HTTP success the body goes through parse(); what parse returns goes to CallBack.onSuccess,
 * a ResponseException (or a body that is no JSON) to CallBack.onFailure. A transport failure
 * sets code 0 and goes to onFailure too. The callbacks run on the looper that made the handler.
 */
package com.mslibs.api;

import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONException;

import cz.msebera.android.httpclient.Header;

public abstract class BaseApi {

	protected CallBack mCallBack;
	private boolean log;

	protected TextHttpResponseHandler handler = new TextHttpResponseHandler("UTF-8") {
		@Override
		public void onStart() {
			BaseApi.this.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			if (log)
				Log.d("BaseApi", "reply " + content);
			String data;
			try {
				data = parse(content);
			} catch (ResponseException e) {
				BaseApi.this.onFailure(e.getMessage(), mCallBack == null ? 0 : mCallBack.getCode());
				if (mCallBack != null)
					mCallBack.onFailure(e.getMessage());
				return;
			} catch (JSONException e) {
				fail(e.getMessage());
				return;
			}
			BaseApi.this.onSuccess();
			if (mCallBack != null)
				mCallBack.onSuccess(data);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
			if (log)
				Log.d("BaseApi", "failure " + statusCode, error);
			fail(error != null && error.getMessage() != null ? error.getMessage() : "网络连接失败");
		}
	};

	public BaseApi() {
	}

	public BaseApi(CallBack callBack) {
		mCallBack = callBack;
	}

	private void fail(String msg) {
		if (mCallBack != null)
			mCallBack.setCode(0);
		onFailure(msg, 0);
		if (mCallBack != null)
			mCallBack.onFailure(msg);
	}

	public void setLog(boolean log) {
		this.log = log;
	}

	public abstract String parse(String content) throws ResponseException, JSONException;

	public abstract void retry();

	public abstract void start();

	public abstract void onStart();

	public abstract void onSuccess();

	public abstract void onFailure(String error, int errorCode);
}
