/*
 * Replacement for the mslibs pager page, written from the app's calls (BannerPagerItem): a view
 * group whose setContentView inflates a layout into itself, with the lifecycle hooks the subclass
 * implements and calls itself.
 */
package com.mslibs.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public abstract class CPagerItem extends FrameLayout {

	public Activity mActivity;
	public Context mContext;

	public CPagerItem(Activity activity, Context context) {
		super(context);
		mActivity = activity;
		mContext = context;
	}

	/** Inflates the layout as this item's content, replacing any earlier one. */
	public void setContentView(int layoutResId) {
		removeAllViews();
		LayoutInflater.from(mContext).inflate(layoutResId, this, true);
	}

	public abstract void linkUiVar();

	public abstract void bindListener();

	public abstract void ensureUi();

	public abstract void reload();
}
