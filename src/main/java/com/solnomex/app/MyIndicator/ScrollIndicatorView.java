/*
 * Keeps the tab views as children of an inner LinearLayout that sits inside the scroll view.
 * buildTabs recreates them from the adapter whenever the adapter is set or notifies. currentItem
 * is the one piece of state that updateTabs, the centring scroll and the bar drawing all read. The
 * bar is not a child view: on every draw pass the inner row measures, lays out and draws the bar's
 * view itself.
 */
package com.solnomex.app.MyIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontally scrolling row of tabs. The tabs come from an Indicator.IndicatorAdapter; when
 * they are narrower than the view they share out the spare width. Clicking a tab tells the item
 * click listener and selects the tab, which restyles the tabs through the transition listener
 * and moves the scroll bar under it.
 */
public class ScrollIndicatorView extends HorizontalScrollView implements Indicator {

	private FixedIndicatorView fixedIndicatorView;
	private IndicatorAdapter adapter;
	private OnIndicatorItemClickListener onIndicatorItemClickListener;
	private OnTransitionListener onTransitionListener;
	private ScrollBar scrollBar;
	private int currentItem = 0;

	/**
	 * A single fixed instance, so setAdapter can unregister exactly what it registered;
	 * registerObserver skips duplicates, so setting the same adapter twice leaves only one
	 * observer.
	 */
	private final Runnable dataObserver = new Runnable() {
		@Override
		public void run() {
			buildTabs();
		}
	};

	public ScrollIndicatorView(Context context) {
		super(context);
		init(context);
	}

	public ScrollIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ScrollIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		setHorizontalScrollBarEnabled(false);
		// With fillViewport the row is stretched to at least this view's width, which lets the
		// weight of 1 on each tab hand out the spare width.
		setFillViewport(true);
		fixedIndicatorView = new FixedIndicatorView(context);
		addView(fixedIndicatorView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** The row holding the tabs; child i is the view the adapter gave for tab i. */
	public LinearLayout getFixdIndicatorView() {
		return fixedIndicatorView;
	}

	@Override
	public void setAdapter(IndicatorAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerObserver(dataObserver);
		}
		buildTabs();
	}

	@Override
	public IndicatorAdapter getIndicatorAdapter() {
		return adapter;
	}

	private void buildTabs() {
		fixedIndicatorView.removeAllViews();
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			// convertView is always null here, so the adapter inflates a fresh view for every tab
			// on each rebuild. A null tab becomes an empty View, so child indexes still match
			// positions.
			View tab = adapter.getView(i, null, fixedIndicatorView);
			if (tab == null) {
				tab = new View(getContext());
			}
			// WRAP_CONTENT plus weight 1 gives each tab its own width and then an equal share of
			// any leftover width.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
			final int position = i;
			tab.setClickable(true);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Short-circuit: with no listener the click is never consumed, and the tab is
					// selected.
					boolean consumed = onIndicatorItemClickListener != null
							&& onIndicatorItemClickListener.onItemClick(v, position);
					if (!consumed) {
						setCurrentItem(position);
					}
				}
			});
			fixedIndicatorView.addView(tab, lp);
		}
		// Keeps the selection in range when the list shrinks: a selection of 5 with 3 tabs falls
		// back to 0. With no tabs it becomes 0, and drawScrollBar then skips drawing.
		if (currentItem >= count) {
			currentItem = 0;
		}
		updateTabs();
	}

	@Override
	public void setOnIndicatorItemClickListener(OnIndicatorItemClickListener listener) {
		this.onIndicatorItemClickListener = listener;
	}

	public OnIndicatorItemClickListener getOnIndicatorItemClickListener() {
		return onIndicatorItemClickListener;
	}

	@Override
	public void setCurrentItem(int item) {
		// Out-of-range items are ignored and leave the selection unchanged; this includes any call
		// made before the tabs exist.
		int count = fixedIndicatorView.getChildCount();
		if (item < 0 || item >= count) {
			return;
		}
		currentItem = item;
		updateTabs();
		if (scrollBar != null) {
			scrollBar.onPageScrolled(item, 0, 0);
		}
		final View tab = fixedIndicatorView.getChildAt(item);
		// Posted so the tab's position and this view's width are read after layout. The scroll
		// centres the tab: in a 1080 px view, a tab at left 900 that is 200 wide gives 900 - 440 =
		// 460, which HorizontalScrollView clamps to its scrollable range.
		post(new Runnable() {
			@Override
			public void run() {
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
		});
	}

	@Override
	public int getCurrentItem() {
		return currentItem;
	}

	@Override
	public void setScrollBar(ScrollBar scrollBar) {
		this.scrollBar = scrollBar;
		// The row draws the bar, so the row, not this view, has to redraw.
		fixedIndicatorView.invalidate();
	}

	@Override
	public void setOnTransitionListener(OnTransitionListener listener) {
		this.onTransitionListener = listener;
		updateTabs();
	}

	private void updateTabs() {
		int count = fixedIndicatorView.getChildCount();
		for (int i = 0; i < count; i++) {
			View tab = fixedIndicatorView.getChildAt(i);
			// setSelected drives any selector states in the tab views, in addition to the
			// transition listener.
			tab.setSelected(i == currentItem);
			if (onTransitionListener != null) {
				onTransitionListener.onTransition(tab, i, i == currentItem ? 1 : 0);
			}
		}
		fixedIndicatorView.invalidate();
	}

	/** The tab row; it draws the scroll bar at the selected tab. */
	private class FixedIndicatorView extends LinearLayout {

		FixedIndicatorView(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER_VERTICAL);
			setWillNotDraw(false);
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			// A CENTENT_BACKGROUND bar is drawn before the tabs so they paint over it; every other
			// gravity draws the bar on top of them.
			boolean behind = scrollBar != null
					&& scrollBar.getGravity() == ScrollBar.Gravity.CENTENT_BACKGROUND;
			if (behind) {
				drawScrollBar(canvas);
			}
			super.dispatchDraw(canvas);
			if (!behind) {
				drawScrollBar(canvas);
			}
		}

		private void drawScrollBar(Canvas canvas) {
			if (scrollBar == null || currentItem >= getChildCount()) {
				return;
			}
			View tab = getChildAt(currentItem);
			View slide = scrollBar.getSlideView();
			if (slide == null) {
				return;
			}
			// The bar's view is never added to a parent, so it is measured and laid out by hand at
			// the exact size before each draw.
			int width = scrollBar.getWidth(tab.getWidth());
			int height = scrollBar.getHeight(tab.getHeight());
			slide.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			slide.layout(0, 0, width, height);
			// Centres the bar on the tab: a tab at left 100 that is 200 wide, with an 80 px bar,
			// gives left 160.
			int left = tab.getLeft() + (tab.getWidth() - width) / 2;
			int top;
			switch (scrollBar.getGravity()) {
				case TOP:
				case TOP_FLOAT:
					top = 0;
					break;
				case CENTENT:
				case CENTENT_BACKGROUND:
					top = (getHeight() - height) / 2;
					break;
				default:
					// Any other gravity puts the bar on the bottom edge: a 48 px row with a 4 px
					// bar gives top 44.
					top = getHeight() - height;
					break;
			}
			// Saving and restoring the canvas keeps the translation from leaking into later
			// drawing.
			int save = canvas.save();
			canvas.translate(left, top);
			slide.draw(canvas);
			canvas.restoreToCount(save);
		}
	}
}
