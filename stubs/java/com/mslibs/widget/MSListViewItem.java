/*
 * Replacement for the mslibs list row description, written from the app's calls: one row of an
 * MSPullListView, i.e. its position, the layout to inflate and the row click listener.
 */
package com.mslibs.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MSListViewItem {

	private final int mPosition;
	private final Activity mActivity;
	private final int mLayoutResId;
	private final View.OnClickListener mListener;

	public MSListViewItem(int position, Activity activity, int layoutResId, View.OnClickListener listener) {
		mPosition = position;
		mActivity = activity;
		mLayoutResId = layoutResId;
		mListener = listener;
	}

	public int getPosition() {
		return mPosition;
	}

	public int getLayoutResId() {
		return mLayoutResId;
	}

	public View.OnClickListener getOnClickListener() {
		return mListener;
	}

	/**
	 * Inflates a fresh row. With a listener the row is clickable and its tag is the Integer
	 * position, which the listeners read back.
	 */
	public View createView(ViewGroup parent, int position) {
		View view = LayoutInflater.from(mActivity).inflate(mLayoutResId, parent, false);
		if (mListener != null) {
			view.setTag(Integer.valueOf(position));
			view.setOnClickListener(mListener);
		}
		return view;
	}
}
