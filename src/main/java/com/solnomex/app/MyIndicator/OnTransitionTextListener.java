/*
 * Restyles one tab label per call. onTransition finds the label, blends the text colour channel by
 * channel between the unselected and selected colours by selectPercent, and scales the text size
 * the same way once both sizes are set. Tabs that hold no TextView are left untouched, and the
 * setters return the listener so calls can be chained.
 */
package com.solnomex.app.MyIndicator;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Colours and sizes each tab's label between the unselected and the selected look (sizes in sp).
 */
public class OnTransitionTextListener implements Indicator.OnTransitionListener {

	private int selectColor = Color.BLACK;
	private int unSelectColor = Color.GRAY;
	/**
	 * -1 marks a size as unset; onTransition changes the text size only when both sizes are above
	 * 0, so otherwise the layout's own size stays.
	 */
	private float selectSize = -1;
	private float unSelectSize = -1;

	public OnTransitionTextListener() {
	}

	public OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
		this.selectColor = selectColor;
		this.unSelectColor = unSelectColor;
		return this;
	}

	public OnTransitionTextListener setSize(float selectSize, float unSelectSize) {
		this.selectSize = selectSize;
		this.unSelectSize = unSelectSize;
		return this;
	}

	/** The tab's label: the view itself if it is a TextView, else the first TextView inside it. */
	public TextView getTextView(View tabItemView, int position) {
		return findTextView(tabItemView);
	}

	/**
	 * Searches depth-first in child order, so among nested groups the first TextView met wins;
	 * returns null when the tree holds none.
	 */
	private static TextView findTextView(View view) {
		if (view instanceof TextView) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findTextView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Override
	public void onTransition(View view, int position, float selectPercent) {
		TextView textView = getTextView(view, position);
		if (textView == null) {
			return;
		}
		textView.setTextColor(blend(unSelectColor, selectColor, selectPercent));
		// Linear in sp: with sizes 18 and 14, a percent of 0.5 gives 14 + 4 * 0.5 = 16sp, though
		// the indicator passes only 0 or 1.
		if (selectSize > 0 && unSelectSize > 0) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					unSelectSize + (selectSize - unSelectSize) * selectPercent);
		}
	}

	/**
	 * Each channel moves linearly and is truncated to int: from gray (136 per colour channel) to
	 * black at 0.5 gives 136 - 136 * 0.5 = 68, while alpha stays 255 because both colours are
	 * opaque.
	 */
	private static int blend(int from, int to, float percent) {
		int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * percent);
		int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * percent);
		int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * percent);
		int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * percent);
		return Color.argb(a, r, g, b);
	}
}
