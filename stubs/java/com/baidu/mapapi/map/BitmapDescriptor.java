/*
 * Stand-in for the map renderer: an icon for a marker, made from a resource id (resolved lazily
 * with the map view's context, so it can be made in a field initializer) or from a bitmap.
 * Written from the app's calls: recycle().
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {

	private final int resId;
	private Bitmap bitmap;
	private boolean recycled;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}

	BitmapDescriptor(Bitmap bitmap) {
		this.resId = 0;
		this.bitmap = bitmap;
	}

	/** The resource this icon was made from, or 0. */
	public int getResId() {
		return resId;
	}

	public void recycle() {
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
		bitmap = null;
		recycled = true;
	}

	/** The icon's bitmap, or null (recycled, or the resource cannot be drawn). */
	Bitmap getBitmap(Context context) {
		if (recycled)
			return null;
		if (bitmap == null && resId != 0 && context != null) {
			try {
				Drawable d = context.getResources().getDrawable(resId, context.getTheme());
				float density = context.getResources().getDisplayMetrics().density;
				int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : Math.round(24 * density);
				int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : Math.round(24 * density);
				Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				d.setBounds(0, 0, w, h);
				d.draw(new Canvas(b));
				bitmap = b;
			} catch (RuntimeException e) {
				return null;
			}
		}
		return bitmap;
	}
}
