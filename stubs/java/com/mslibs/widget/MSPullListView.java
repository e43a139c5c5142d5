/*
 * Replacement for the mslibs paged list, written from the app's calls (the 11 subclasses in
 * com.solnomex.app.list). It drives a PullToRefreshListView: an adapter over mDataList whose rows
 * come from matchListItem and are bound by inGetView. initStart() loads page 1 (actionType 1),
 * refreshStart() or a pull-down reloads page 1 (actionType 2), reaching the end loads page + 1
 * (actionType 3) while the last setMorePage was true. setFinish() publishes mDataList to the list
 * and ends the pull indicator. The constructor only sets things up; it loads nothing.
 */
package com.mslibs.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mslibs.utils.NotificationsUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class MSPullListView {

	public static final int ACTION_INIT = 1;
	public static final int ACTION_REFRESH = 2;
	public static final int ACTION_MORE = 3;

	public Activity mActivity;
	public Context mContext;
	public PullToRefreshListView mPullListView;
	public ListView mListView;

	/** The rows' data; the indexes are the positions given to matchListItem and inGetView. */
	public ArrayList<Object> mDataList = new ArrayList<Object>();
	/** Row items built by matchListItem, index-aligned with mDataList. */
	public ArrayList<MSListViewItem> mLVIsList = new ArrayList<MSListViewItem>();
	public BaseAdapter mAdapter;

	public int mPerpage = 10;
	public int page = 1;
	public int actionType = ACTION_INIT;

	/** The mode given to the constructor (the app always passes 2: pull down and load more). */
	protected int mPullMode;
	private boolean mHasMorePage = false;
	private boolean mLoading = false;
	private boolean mUiEnsured = false;

	// What the list shows: taken at setFinish, so clearing mDataList elsewhere does not change
	// the adapter's count behind the ListView's back.
	private final List<Object> mShownData = new ArrayList<Object>();
	private final List<MSListViewItem> mShownItems = new ArrayList<MSListViewItem>();

	public MSPullListView(PullToRefreshListView lv, int mode, Activity activity) {
		mActivity = activity;
		mContext = activity;
		mPullListView = lv;
		mPullMode = mode;
		mAdapter = new RowAdapter();
		if (lv != null) {
			mListView = lv.getRefreshableView();
			mListView.setAdapter(mAdapter);
			lv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh(PullToRefreshListView refreshView) {
					refreshStart();
				}
			});
			lv.setOnLastItemVisibleListener(new PullToRefreshListView.OnLastItemVisibleListener() {
				@Override
				public void onLastItemVisible() {
					loadMore();
				}
			});
		}
	}

	/** One-time UI set-up; subclasses set mPerpage before calling it. */
	public void ensureUi() {
		if (mPerpage <= 0)
			mPerpage = 10;
	}

	/** First load: page 1 with actionType 1. */
	public void initStart() {
		if (!mUiEnsured) {
			mUiEnsured = true;
			ensureUi();
		}
		actionType = ACTION_INIT;
		page = 1;
		mLoading = true;
		asyncData();
	}

	/** Reload from page 1 with actionType 2. */
	public void refreshStart() {
		if (!mUiEnsured) {
			mUiEnsured = true;
			ensureUi();
		}
		actionType = ACTION_REFRESH;
		page = 1;
		mLoading = true;
		asyncData();
	}

	/** Next page with actionType 3, only while the last reply said there is more. */
	public void loadMore() {
		if (!mUiEnsured || mLoading || !mHasMorePage)
			return;
		actionType = ACTION_MORE;
		page = page + 1;
		mLoading = true;
		asyncData();
	}

	public void setMorePage(boolean hasMore) {
		mHasMorePage = hasMore;
	}

	public boolean hasMorePage() {
		return mHasMorePage;
	}

	/** Publishes mDataList (building the missing row items) and ends the pull indicator. */
	public void setFinish() {
		if (mLVIsList.size() > mDataList.size())
			mLVIsList.clear();
		for (int i = mLVIsList.size(); i < mDataList.size(); i++)
			mLVIsList.add(matchListItem(mDataList.get(i), i));
		mShownData.clear();
		mShownData.addAll(mDataList);
		mShownItems.clear();
		mShownItems.addAll(mLVIsList);
		mLoading = false;
		if (mPullListView != null)
			mPullListView.onRefreshComplete();
		mAdapter.notifyDataSetChanged();
	}

	/** Binds a row; subclasses call it first. */
	public void inGetView(View view, int position) {
	}

	public abstract MSListViewItem matchListItem(Object obj, int position);

	public abstract void asyncData();

	public void showMessage(String msg) {
		NotificationsUtil.ToastMessage(mContext, msg);
	}

	private class RowAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mShownData.size();
		}

		@Override
		public Object getItem(int position) {
			return mShownData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MSListViewItem item = position < mShownItems.size() ? mShownItems.get(position) : null;
			// A row whose data left mDataList since it was published is drawn empty until the
			// next setFinish.
			boolean current = position < mDataList.size() && mDataList.get(position) == mShownData.get(position);
			if (item == null || !current) {
				View empty = new View(mContext);
				empty.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
				return empty;
			}
			// A fresh row each time, as some subclasses add children while binding.
			View view = item.createView(parent, position);
			inGetView(view, position);
			return view;
		}
	}
}
