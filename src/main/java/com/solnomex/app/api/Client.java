package com.solnomex.app.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.solnomex.app.MainApplication;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * Sends the app's requests to the backend. The base URL is the manifest meta-data
 * com.solnomex.app.SERVER_URL (default http://127.0.0.1:8090/); setBaseUrl points it elsewhere.
 */
public class Client {

	public static boolean logReplies = false;

	private static String baseUrl;
	/** Each request gets a context of its own (a child of the client's): concurrent requests share no connection. */
	private static final AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient c, HttpContext httpContext, HttpUriRequest request,
				String contentType, ResponseHandlerInterface handler, Context context) {
			return super.sendRequest(c, new BasicHttpContext(httpContext), request, contentType, handler, context);
		}
	};

	static {
		client.setTimeout(20 * 1000);
	}

	public static String getBaseUrl() {
		if (baseUrl == null) {
			baseUrl = "http://127.0.0.1:8090/";
			try {
				MainApplication app = MainApplication.getInstance();
				ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
				Bundle meta = info.metaData;
				if (meta != null && meta.getString("com.solnomex.app.SERVER_URL") != null)
					baseUrl = meta.getString("com.solnomex.app.SERVER_URL");
			} catch (Exception e) {
				// no application yet: keep the default
			}
		}
		return baseUrl;
	}

	public static void setBaseUrl(String url) {
		baseUrl = url;
	}

	public static void post(String path, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(getBaseUrl() + path, params, handler);
	}

	/** Lists are paged: the 1-based page goes as the form field "page". */
	public static void post(String path, RequestParams params, AsyncHttpResponseHandler handler, int page) {
		params.put("page", page);
		client.post(getBaseUrl() + path, params, handler);
	}

	public static void get(String path, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(getBaseUrl() + path, params, handler);
	}

	/** Requests path/id, the way products/getProdDetail/{id} is asked for. */
	public static void get(String path, String id, AsyncHttpResponseHandler handler) {
		client.get(getBaseUrl() + path + "/" + id, handler);
	}
}
