package com.solnomex.app.MyIndicator;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs fed by an adapter, with one selected tab, a scroll bar under it and a
 * listener that restyles the tabs as the selection changes.
 */
public interface Indicator {

	void setAdapter(IndicatorAdapter adapter);

	IndicatorAdapter getIndicatorAdapter();

	void setOnIndicatorItemClickListener(OnIndicatorItemClickListener listener);

	void setCurrentItem(int item);

	int getCurrentItem();

	void setScrollBar(ScrollBar scrollBar);

	void setOnTransitionListener(OnTransitionListener listener);

	/**
	 * Returning true consumes the click, and the selection stays where it was; false selects
	 * the clicked tab.
	 */
	interface OnIndicatorItemClickListener {
		boolean onItemClick(View clickItemView, int position);
	}

	/**
	 * Called for every tab when the selection changes, with selectPercent 1 for the selected
	 * tab and 0 for the others.
	 */
	interface OnTransitionListener {
		void onTransition(View view, int position, float selectPercent);
	}

	/**
	 * Gives the tabs. getView returns a TextView, or a view holding one (the first TextView in it
	 * is the tab label).
	 */
	abstract class IndicatorAdapter {

		private final List<Runnable> observers = new ArrayList<Runnable>();

		public abstract int getCount();

		public abstract View getView(int position, View convertView, ViewGroup parent);

		/** Rebuilds the tabs of every indicator showing this adapter. */
		public void notifyDataSetChanged() {
			for (Runnable observer : new ArrayList<Runnable>(observers)) {
				observer.run();
			}
		}

		void registerObserver(Runnable observer) {
			if (!observers.contains(observer)) {
				observers.add(observer);
			}
		}

		void unregisterObserver(Runnable observer) {
			observers.remove(observer);
		}
	}
}
