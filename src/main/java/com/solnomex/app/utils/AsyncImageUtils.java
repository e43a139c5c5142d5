package com.solnomex.app.utils;

import android.content.Context;
import android.text.TextUtils;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

/**
 * Loads an image by URL without a view; the callback receives the bitmap (the ImageView argument
 * is null).
 */
public class AsyncImageUtils {

	public static void loadUrlDrawable(Context context, String url, UrlImageViewCallback callback) {
		if (context == null || TextUtils.isEmpty(url)) {
			return;
		}
		UrlImageViewHelper.loadUrlDrawable(context, url, callback);
	}
}
