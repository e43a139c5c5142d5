/*
 * Replacement for the refresh library's recycler adapter base, written from the app's calls
 * (SimpleAdapter, SelectForYunGuiActivity): a RecyclerView.Adapter with an optional header row set
 * by setHeaderView. Subclasses see data positions only (the header is not counted); insert,
 * remove and clear change the given list and notify the matching adapter positions.
 */
package com.andview.refreshview.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

	/** View type of the header row; chosen far from the types subclasses use. */
	public static final int VIEW_TYPE_HEADER = -0x5eade7;

	private View mHeaderView;

	public abstract VH getViewHolder(View view);

	public abstract VH onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem);

	public abstract void onBindViewHolder(VH holder, int position, boolean isItem);

	public abstract int getAdapterItemCount();

	public int getAdapterItemViewType(int position) {
		return 0;
	}

	/** Inflates the layout as the header row, shows it above the data rows and returns it. */
	public View setHeaderView(int layoutResId, RecyclerView recyclerView) {
		mHeaderView = LayoutInflater.from(recyclerView.getContext()).inflate(layoutResId, recyclerView, false);
		notifyDataSetChanged();
		return mHeaderView;
	}

	public View getHeaderView() {
		return mHeaderView;
	}

	/** Number of rows before the data (1 with a header). */
	public int getStart() {
		return mHeaderView == null ? 0 : 1;
	}

	@Override
	public int getItemCount() {
		return getAdapterItemCount() + getStart();
	}

	@Override
	public int getItemViewType(int position) {
		if (mHeaderView != null && position == 0)
			return VIEW_TYPE_HEADER;
		return getAdapterItemViewType(position - getStart());
	}

	@Override
	public VH onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == VIEW_TYPE_HEADER && mHeaderView != null) {
			if (mHeaderView.getParent() instanceof ViewGroup)
				((ViewGroup) mHeaderView.getParent()).removeView(mHeaderView);
			return getViewHolder(mHeaderView);
		}
		return onCreateViewHolder(parent, viewType, true);
	}

	@Override
	public void onBindViewHolder(VH holder, int position) {
		if (mHeaderView != null && position == 0) {
			ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
			if (lp instanceof StaggeredGridLayoutManager.LayoutParams)
				((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
			return;
		}
		onBindViewHolder(holder, position - getStart(), true);
	}

	public <T> void insert(List<T> list, T item, int position) {
		list.add(position, item);
		notifyItemInserted(position + getStart());
	}

	public void remove(List<?> list, int position) {
		if (position < 0 || position >= list.size())
			return;
		list.remove(position);
		notifyItemRemoved(position + getStart());
	}

	public void clear(List<?> list) {
		list.clear();
		notifyDataSetChanged();
	}
}
