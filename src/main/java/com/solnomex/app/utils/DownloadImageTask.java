/*
 * Runs one download per task: doInBackground fetches and decodes the first URL on a worker thread,
 * and onPostExecute sets the bitmap on the view on the main thread. Any failure or missing URL
 * yields null, which leaves the view untouched.
 */
package com.solnomex.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image off the main thread and shows it in the given ImageView:
 * {@code new DownloadImageTask(imageView).execute(url)}. A failed download leaves the view as it
 * was.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	private ImageView imageView;

	public DownloadImageTask(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		// Only the first URL is used; a missing or empty one returns null without any network
		// access.
		if (urls == null || urls.length == 0 || urls[0] == null || urls[0].length() == 0) {
			return null;
		}
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			// Connect and read each have their own 15-second limit.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			in = connection.getInputStream();
			// decodeStream returns null for data it cannot decode.
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The stream is closed before the connection is released.
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception ignored) {
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// Runs on the main thread, where setting the image is allowed.
		if (bitmap != null && imageView != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
