/*
 * Replacement for the pull-to-refresh list view, written from the app's use of it (a view in the
 * layouts, id listview, handed to MSPullListView): a vertical container that holds a status line
 * and a ListView. Dragging down while the list is at its top and letting go past a threshold calls
 * the refresh listener; reaching the last row calls the last-item listener.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshListView refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private final TextView mHeader;
	private final ListView mListView;
	private OnRefreshListener mRefreshListener;
	private OnLastItemVisibleListener mLastItemListener;
	private boolean mRefreshing;
	private boolean mDragging;
	private float mDownY;
	private final int mTouchSlop;
	private final int mThreshold;
	private int mNotifiedCount = -1;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());

		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setTextColor(Color.DKGRAY);
		mHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		mHeader.setPadding(0, pad, 0, pad);
		mHeader.setVisibility(View.GONE);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mListView = new ListView(context);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && atEnd())
					notifyLastItem();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Once per item count, so a redraw of the same rows does not ask again.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalItemCount != mNotifiedCount) {
					mNotifiedCount = totalItemCount;
					notifyLastItem();
				}
			}
		});
	}

	/** The list inside. */
	public ListView getRefreshableView() {
		return mListView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mLastItemListener = listener;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/** Shows the refreshing line (the listener is not called). */
	public void setRefreshing() {
		mRefreshing = true;
		mHeader.setText("正在刷新...");
		mHeader.setVisibility(View.VISIBLE);
	}

	/** Ends a refresh: hides the status line. */
	public void onRefreshComplete() {
		mRefreshing = false;
		mDragging = false;
		mHeader.setVisibility(View.GONE);
	}

	private boolean atTop() {
		if (mListView.getCount() == 0)
			return true;
		if (mListView.getFirstVisiblePosition() > 0)
			return false;
		View first = mListView.getChildAt(0);
		return first == null || first.getTop() >= mListView.getPaddingTop();
	}

	private boolean atEnd() {
		int count = mListView.getCount();
		return count > 0 && mListView.getLastVisiblePosition() >= count - 1;
	}

	// Posted, as the list reports scrolling from inside its layout pass.
	private void notifyLastItem() {
		post(new Runnable() {
			@Override
			public void run() {
				if (mLastItemListener != null && !mRefreshing && atEnd())
					mLastItemListener.onLastItemVisible();
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mRefreshing && ev.getY() - mDownY > mTouchSlop && atTop()) {
					mDragging = true;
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
		if (!mDragging)
			return super.onTouchEvent(ev);
		float dy = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				mHeader.setText(dy >= mThreshold ? "释放立即刷新" : "下拉刷新");
				mHeader.setVisibility(View.VISIBLE);
				return true;
			case MotionEvent.ACTION_UP:
				mDragging = false;
				if (dy >= mThreshold) {
					setRefreshing();
					if (mRefreshListener != null)
						mRefreshListener.onRefresh(this);
				} else {
					mHeader.setVisibility(View.GONE);
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				if (!mRefreshing)
					mHeader.setVisibility(View.GONE);
				return true;
			default:
				return true;
		}
	}
}
