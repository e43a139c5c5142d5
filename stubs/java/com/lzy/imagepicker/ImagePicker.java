/*
 * Stand-in for the device gallery (image picker), written from the app's calls
 * (OrderBackwashingActivity): the shared picker settings (loader, camera tile, selection limit,
 * crop flags) and the extras and result codes of the picker screens ImageGridActivity and
 * ImagePreviewDelActivity.
 */
package com.lzy.imagepicker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.lzy.imagepicker.loader.ImageLoader;

public class ImagePicker {

	/** Result extra of ImageGridActivity: ArrayList&lt;ImageItem&gt; of the chosen pictures. */
	public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
	/** Extra of ImagePreviewDelActivity (in and out): ArrayList&lt;ImageItem&gt;. */
	public static final String EXTRA_IMAGE_ITEMS = "extra_image_items";
	/** Extra of ImagePreviewDelActivity: index of the picture shown first. */
	public static final String EXTRA_SELECTED_IMAGE_POSITION = "selected_image_position";
	/** Extra of ImagePreviewDelActivity: the pictures come from the caller's own list. */
	public static final String EXTRA_FROM_ITEMS = "extra_from_items";

	/** Result code of ImageGridActivity when pictures were chosen. */
	public static final int RESULT_CODE_ITEMS = 1004;
	/** Result code of ImagePreviewDelActivity when it closes. */
	public static final int RESULT_CODE_BACK = 1005;

	private static ImagePicker sInstance;

	private ImageLoader imageLoader;
	private boolean showCamera = true;
	private int selectLimit = 9;
	private boolean saveRectangle = false;
	private boolean crop = false;

	private ImagePicker() {
	}

	public static synchronized ImagePicker getInstance() {
		if (sInstance == null)
			sInstance = new ImagePicker();
		return sInstance;
	}

	public void setImageLoader(ImageLoader loader) {
		imageLoader = loader;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public void setShowCamera(boolean show) {
		showCamera = show;
	}

	public boolean isShowCamera() {
		return showCamera;
	}

	public void setSelectLimit(int limit) {
		selectLimit = limit;
	}

	public int getSelectLimit() {
		return selectLimit;
	}

	public void setSaveRectangle(boolean rectangle) {
		saveRectangle = rectangle;
	}

	public boolean isSaveRectangle() {
		return saveRectangle;
	}

	/** Cropping is not offered by this stand-in; the flag is kept. */
	public void setCrop(boolean crop) {
		this.crop = crop;
	}

	public boolean isCrop() {
		return crop;
	}

	/**
	 * Shows a local picture: through the loader when one is set, else by decoding it here with a
	 * sample size that fits width x height.
	 */
	public void displayImage(Activity activity, String path, ImageView view, int width, int height) {
		if (imageLoader != null) {
			imageLoader.displayImage(activity, path, view, width, height);
			return;
		}
		view.setImageBitmap(decodeSampled(path, width, height));
	}

	static Bitmap decodeSampled(String path, int width, int height) {
		if (path == null)
			return null;
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		int sample = 1;
		if (width > 0 && height > 0) {
			while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height)
				sample *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
