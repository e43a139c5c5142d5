/*
 * onDraw clips the canvas to a rounded rectangle the size of the view before the ImageView draws
 * its image. The setters call invalidate, so a new radius shows on the next draw.
 */
package com.solnomex.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn with rounded corners; xRadius and yRadius are the corner radii in pixels
 * (0 draws square corners).
 */
public class RoundAngleImageView extends ImageView {

	private float xRadius = 0;
	private float yRadius = 0;
	/**
	 * Reused on every draw, so onDraw allocates nothing.
	 */
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();

	public RoundAngleImageView(Context context) {
		super(context);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public float getxRadius() {
		return xRadius;
	}

	public void setxRadius(float xRadius) {
		this.xRadius = xRadius;
		invalidate();
	}

	public float getyRadius() {
		return yRadius;
	}

	public void setyRadius(float yRadius) {
		this.yRadius = yRadius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Clipping is skipped only when both radii are zero or negative; one positive radius is
		// enough to round the corners.
		if (xRadius <= 0 && yRadius <= 0) {
			super.onDraw(canvas);
			return;
		}
		// save and restoreToCount confine the clip to this image and leave the canvas as it was
		// for whatever draws after it.
		int save = canvas.save();
		clipPath.reset();
		rect.set(0, 0, getWidth(), getHeight());
		clipPath.addRoundRect(rect, xRadius, yRadius, Path.Direction.CW);
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
