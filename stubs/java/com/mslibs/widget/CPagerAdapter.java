/*
 * Replacement for the mslibs pager adapter, written from the app's calls (the BannerPagerAdapter
 * subclasses): a support-v4 PagerAdapter with one page per entry of mDataList; each page is the
 * view that getItemView(position) builds.
 */
package com.mslibs.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class CPagerAdapter extends PagerAdapter {

	public Activity mActivity;
	public Context mContext;
	@SuppressWarnings("rawtypes")
	public ArrayList mDataList = new ArrayList();

	public CPagerAdapter(Activity activity, Context context) {
		mActivity = activity;
		mContext = context;
	}

	public abstract void reload();

	/** Builds the page for a position (a View, normally a CPagerItem). */
	public abstract Object getItemView(int position);

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object page = getItemView(position);
		if (page instanceof View) {
			View view = (View) page;
			if (view.getParent() instanceof ViewGroup)
				((ViewGroup) view.getParent()).removeView(view);
			container.addView(view);
		}
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object instanceof View)
			container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/** Pages are rebuilt on notifyDataSetChanged, as the data behind a position may have changed. */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
