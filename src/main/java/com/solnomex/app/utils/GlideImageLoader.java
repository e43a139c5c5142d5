package com.solnomex.app.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lzy.imagepicker.loader.ImageLoader;
import com.solnomex.app.R;

import java.io.File;

/**
 * The image picker's loader: shows the local pictures of the picker screens and the chosen-photo
 * grid through Glide.
 */
public class GlideImageLoader implements ImageLoader {
	/** The context of the last load, for clearing Glide's memory cache. */
	private transient Context appContext;

	@Override
	public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
		appContext = activity.getApplicationContext();
		Glide.with(activity)
				.load(Uri.fromFile(new File(path)))
				.placeholder(R.mipmap.default_image100)
				.error(R.mipmap.default_image100)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(imageView);
	}

	@Override
	public void clearMemoryCache() {
		if (appContext != null) {
			Glide.get(appContext).clearMemory();
		}
	}
}
