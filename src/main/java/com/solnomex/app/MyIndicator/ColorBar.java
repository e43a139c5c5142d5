package com.solnomex.app.MyIndicator;

import android.content.Context;
import android.view.View;

/**
 * A plain coloured bar, as wide as the selected tab and height pixels high, under the tab
 * unless another gravity is set.
 */
public class ColorBar implements ScrollBar {

	protected Context context;
	protected int color;
	protected int height;
	protected int width;
	protected View view;
	protected Gravity gravity = Gravity.BOTTOM;

	public ColorBar(Context context, int color, int height) {
		this(context, color, height, Gravity.BOTTOM);
	}

	public ColorBar(Context context, int color, int height, Gravity gravity) {
		this.context = context;
		this.color = color;
		this.height = height;
		this.gravity = gravity;
		view = new View(context);
		view.setBackgroundColor(color);
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
		view.setBackgroundColor(color);
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/** A fixed width in pixels; 0 (the default) follows the tab's width. */
	public void setWidth(int width) {
		this.width = width;
	}

	public void setGravity(Gravity gravity) {
		this.gravity = gravity;
	}

	@Override
	public Gravity getGravity() {
		return gravity;
	}

	@Override
	public View getSlideView() {
		return view;
	}

	/** The indicator passes the selected tab's height. */
	@Override
	public int getHeight(int tabHeight) {
		return height == 0 ? tabHeight : height;
	}

	/** The indicator passes the selected tab's width. */
	@Override
	public int getWidth(int tabWidth) {
		return width == 0 ? tabWidth : width;
	}

	@Override
	public void onPageScrolled(int position, float ratio, int positionOffsetPixels) {
	}
}
