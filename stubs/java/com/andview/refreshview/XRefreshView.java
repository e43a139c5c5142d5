/*
 * Replacement for the refresh container, written from the app's calls (SelectForYunGuiActivity): a
 * vertical container holding a header view above the content given in the layout. Dragging down
 * while the content is at its top and letting go past a threshold shows the header and calls
 * onRefresh(true); stopRefresh() hides the header once the pinned time has passed. With pull-load
 * enabled, dragging up at the end of the content calls onLoadMore(false).
 */
package com.andview.refreshview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public class XRefreshView extends LinearLayout {

	/** Listener with empty defaults; override what is needed. */
	public static class SimpleXRefreshListener {
		public void onRefresh(boolean isPullDown) {
		}

		public void onLoadMore(boolean isSilence) {
		}
	}

	private View mHeader;
	private SimpleXRefreshListener mListener;
	private int mPinnedTime = 0;
	private boolean mPullLoadEnable = true;
	private boolean mReleaseToLoadMore = true;
	private boolean mRefreshing;
	private boolean mLoadingMore;
	private int mDragDirection; // 1 down, -1 up, 0 none
	private float mDownY;
	private final int mTouchSlop;
	private final int mThreshold;

	public XRefreshView(Context context) {
		this(context, null);
	}

	public XRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());
		TextView header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextColor(Color.DKGRAY);
		header.setText("正在刷新...");
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		header.setPadding(0, pad, 0, pad);
		setHeader(header);
	}

	private void setHeader(View header) {
		if (mHeader != null)
			removeView(mHeader);
		mHeader = header;
		mHeader.setVisibility(mRefreshing ? View.VISIBLE : View.GONE);
		addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Replaces the header shown while refreshing. */
	public void setCustomHeaderView(View header) {
		if (header != null) {
			if (header.getParent() instanceof android.view.ViewGroup)
				((android.view.ViewGroup) header.getParent()).removeView(header);
			setHeader(header);
		}
	}

	public View getHeaderView() {
		return mHeader;
	}

	/** How long (ms) the header stays after stopRefresh(). */
	public void setPinnedTime(int ms) {
		mPinnedTime = Math.max(0, ms);
	}

	public void enableReleaseToLoadMore(boolean enable) {
		mReleaseToLoadMore = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
	}

	public void setXRefreshViewListener(SimpleXRefreshListener listener) {
		mListener = listener;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/** Shows the header and calls onRefresh(true), as a pull-down does. */
	public void startRefresh() {
		if (mRefreshing)
			return;
		mRefreshing = true;
		mHeader.setVisibility(View.VISIBLE);
		if (mListener != null)
			mListener.onRefresh(true);
	}

	public void stopRefresh() {
		mRefreshing = false;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!mRefreshing)
					mHeader.setVisibility(View.GONE);
			}
		}, mPinnedTime);
	}

	public void stopLoadMore() {
		mLoadingMore = false;
	}

	private View content() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mHeader)
				return child;
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mDragDirection = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - mDownY;
				View content = content();
				if (mRefreshing || mLoadingMore)
					break;
				if (dy > mTouchSlop && (content == null || !content.canScrollVertically(-1))) {
					mDragDirection = 1;
					return true;
				}
				if (dy < -mTouchSlop && mPullLoadEnable && content != null && !content.canScrollVertically(1)) {
					mDragDirection = -1;
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragDirection == 0)
			return super.onTouchEvent(ev);
		float dy = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (mDragDirection == 1)
					mHeader.setVisibility(View.VISIBLE);
				else if (!mReleaseToLoadMore && -dy >= mThreshold)
					finishDrag(dy);
				return true;
			case MotionEvent.ACTION_UP:
				finishDrag(dy);
				return true;
			case MotionEvent.ACTION_CANCEL:
				mDragDirection = 0;
				if (!mRefreshing)
					mHeader.setVisibility(View.GONE);
				return true;
			default:
				return true;
		}
	}

	private void finishDrag(float dy) {
		int direction = mDragDirection;
		mDragDirection = 0;
		if (direction == 1) {
			if (dy >= mThreshold)
				startRefresh();
			else
				mHeader.setVisibility(View.GONE);
		} else if (direction == -1 && -dy >= mThreshold && mPullLoadEnable) {
			mLoadingMore = true;
			if (mListener != null)
				mListener.onLoadMore(false);
		}
	}
}
