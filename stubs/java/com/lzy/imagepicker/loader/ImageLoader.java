/*
 * Stand-in for the device gallery (image picker): the image-loading hook that
 * ImagePicker.setImageLoader takes; the picker screens draw their thumbnails and previews through it.
 */
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {

	/** Shows the picture at the local path in the view, at about width x height pixels. */
	void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

	void clearMemoryCache();
}
