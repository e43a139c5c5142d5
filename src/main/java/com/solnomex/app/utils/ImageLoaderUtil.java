package com.solnomex.app.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Shows images from URLs in ImageViews, with a placeholder while loading and when there is no URL.
 * Downloads are kept in memory and as files in the app's files folder (named by
 * UrlImageViewHelper.getFilenameForUrl); clearCache drops both.
 */
public class ImageLoaderUtil {
	/** How the names of downloaded image files end. */
	static final String CACHE_FILE_SUFFIX = UrlImageViewHelper.getFilenameForUrl("").replaceAll("^-?[0-9]*", "");

	private static Context appContext;
	private static final Set<String> loadedUrls = new HashSet<String>();

	public static void setImage(ImageView imageView, String url, int defaultRes) {
		if (imageView == null) {
			return;
		}
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(defaultRes);
			return;
		}
		if (appContext == null) {
			appContext = imageView.getContext().getApplicationContext();
		}
		synchronized (loadedUrls) {
			loadedUrls.add(url);
		}
		UrlImageViewHelper.setUrlDrawable(imageView, url, defaultRes);
	}

	/** Drops every cached image: the bitmaps in memory and the downloaded files. */
	public static void clearCache() {
		synchronized (loadedUrls) {
			for (String url : loadedUrls) {
				UrlImageViewHelper.remove(url);
				if (appContext != null) {
					new File(appContext.getFilesDir(), UrlImageViewHelper.getFilenameForUrl(url)).delete();
				}
			}
			loadedUrls.clear();
		}
		if (appContext != null) {
			// Files from earlier runs, whose URLs this run never showed.
			for (File f : imageCacheFiles(appContext)) {
				f.delete();
			}
		}
	}

	/** The downloaded image files now on disk. */
	static File[] imageCacheFiles(Context context) {
		File[] files = context.getFilesDir().listFiles();
		if (files == null) {
			return new File[0];
		}
		int n = 0;
		File[] found = new File[files.length];
		for (File f : files) {
			if (f.isFile() && f.getName().endsWith(CACHE_FILE_SUFFIX)) {
				found[n++] = f;
			}
		}
		File[] result = new File[n];
		System.arraycopy(found, 0, result, 0, n);
		return result;
	}
}
