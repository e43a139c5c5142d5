/*
 * Replacement for the photo compressor, written from the app's calls (OrderBackwashingActivity:
 * with(context).load(file).ignoreBy(kb).setCompressListener(l).launch()). launch() works on a
 * background thread: a file no bigger than ignoreBy KB is handed back as it is; a larger one is
 * decoded with a sample size that brings its long side near 1280 px, turned upright as its EXIF
 * says, scaled down further if still larger, and written as a JPEG into the app's cache folder.
 * The listener is called on the main thread.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Luban {

	private static final int MAX_SIDE = 1280;
	private static final int QUALITY = 70;

	private final Context mContext;
	private File mFile;
	private int mIgnoreKb = 100;
	private OnCompressListener mListener;

	private Luban(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static Luban with(Context context) {
		return new Luban(context);
	}

	public Luban load(File file) {
		mFile = file;
		return this;
	}

	/** Files of at most this many KB are not compressed. */
	public Luban ignoreBy(int kb) {
		mIgnoreKb = kb;
		return this;
	}

	public Luban setCompressListener(OnCompressListener listener) {
		mListener = listener;
		return this;
	}

	public void launch() {
		final Handler main = new Handler(Looper.getMainLooper());
		final File source = mFile;
		final OnCompressListener listener = mListener;
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				File result = null;
				Throwable error = null;
				try {
					result = compress(source);
				} catch (Throwable t) {
					error = t;
				}
				final File done = result;
				final Throwable failed = error;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (listener == null)
							return;
						if (failed != null)
							listener.onError(failed);
						else
							listener.onSuccess(done);
					}
				});
			}
		}, "luban").start();
	}

	private File compress(File source) throws IOException {
		if (source == null || !source.isFile())
			throw new IOException("no such image: " + source);
		if (source.length() <= mIgnoreKb * 1024L)
			return source;

		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(source.getPath(), bounds);
		int w = bounds.outWidth, h = bounds.outHeight;
		if (w <= 0 || h <= 0)
			throw new IOException("not an image: " + source);

		BitmapFactory.Options options = new BitmapFactory.Options();
		int sample = 1;
		// The library picks its sample size from fixed long-side steps (1 under 1664 px, 2 under
		// 4990 px, and so on), does no further scaling and writes JPEG at quality 60. This stub
		// halves by powers of two instead, then scales the long side down to at most 1280 px and
		// writes at quality 70.
		while (Math.max(w, h) / (sample * 2) >= MAX_SIDE)
			sample *= 2;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
		if (bitmap == null)
			throw new IOException("cannot decode " + source);

		Matrix matrix = new Matrix();
		int rotation = rotationOf(source);
		if (rotation != 0)
			matrix.postRotate(rotation);
		int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longSide > MAX_SIDE) {
			float scale = MAX_SIDE / (float) longSide;
			matrix.postScale(scale, scale);
		}
		if (!matrix.isIdentity()) {
			Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			if (turned != bitmap) {
				bitmap.recycle();
				bitmap = turned;
			}
		}

		File dir = new File(mContext.getCacheDir(), "luban_disk_cache");
		if (!dir.mkdirs() && !dir.isDirectory())
			throw new IOException("cannot create " + dir);
		File target = new File(dir, System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + ".jpg");
		OutputStream out = new FileOutputStream(target);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out))
				throw new IOException("cannot write " + target);
		} finally {
			out.close();
			bitmap.recycle();
		}
		return target;
	}

	private static int rotationOf(File file) {
		try {
			ExifInterface exif = new ExifInterface(file.getPath());
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException e) {
			return 0;
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
