/*
 * Builds the carousel in code: a full-size ViewPager with a row of small dot views pinned to the
 * bottom, and a page-change listener that paints the dot of the current page white. Auto-advance
 * is one Runnable posted on a main-thread Handler and guarded by the autoScrolling flag, so at
 * most one copy is ever queued. It starts on attach and at the end of refresh, and stops on
 * detach, in update and before each refresh.
 */
package com.solnomex.app.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * The home page's banner carousel: a pager of BannerPagerItem pages with a row of dots at the
 * bottom. update(Activity) makes the pager ready; refresh(banners, type) shows the banners, and
 * with more than one it moves on to the next page every few seconds, wrapping round to the first.
 */
public class BannerLayout extends RelativeLayout {

	/**
	 * Milliseconds between automatic page turns.
	 */
	private static final long AUTO_SCROLL_DELAY = 4000;

	private ViewPager viewPager;
	private LinearLayout llayoutDots;
	private BannerPagerAdapter adapter;
	/**
	 * Tied to the main looper so the page turns run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * True while autoScroll is queued; it stops startAutoScroll from posting a second copy, which
	 * would turn pages twice as often.
	 */
	private boolean autoScrolling = false;

	private final Runnable autoScroll = new Runnable() {
		@Override
		public void run() {
			// The count is read at each tick, so a reload that leaves one banner or none ends the
			// loop here: the flag clears and nothing is reposted. With 3 pages the modulo steps 0,
			// 1, 2, then back to 0.
			int count = adapter == null ? 0 : adapter.getCount();
			if (count > 1) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
				handler.postDelayed(this, AUTO_SCROLL_DELAY);
			} else {
				autoScrolling = false;
			}
		}
	};

	public BannerLayout(Context context) {
		super(context);
		init(context);
	}

	public BannerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		viewPager = new ViewPager(context);
		// Gives the pager an id that no other view uses, so it can save and restore its state.
		viewPager.setId(View.generateViewId());
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		llayoutDots = new LinearLayout(context);
		llayoutDots.setOrientation(LinearLayout.HORIZONTAL);
		llayoutDots.setGravity(Gravity.CENTER);
		LayoutParams dotsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dotsParams.addRule(ALIGN_PARENT_BOTTOM);
		dotsParams.bottomMargin = dp(8);
		addView(llayoutDots, dotsParams);

		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
	}

	/** Gives the pager a fresh adapter whose pages open screens from this activity. */
	public void update(Activity activity) {
		stopAutoScroll();
		adapter = new BannerPagerAdapter(activity, activity);
		viewPager.setAdapter(adapter);
		llayoutDots.removeAllViews();
	}

	/** Shows the banners from the first one; type is the BannerPagerItem type (1 reacts to clicks). */
	public void refresh(ArrayList banners, int type) {
		if (adapter == null) {
			// When refresh comes before update, the view's context is cast to the activity the
			// pages use.
			update((Activity) getContext());
		}
		// The loop stops before the data changes, so no tick moves the pager while the page count
		// is changing.
		stopAutoScroll();
		adapter.reload(banners == null ? new ArrayList() : banners, type);
		adapter.notifyDataSetChanged();
		// Jumps to page 0 without animation, to match the dot selected below.
		viewPager.setCurrentItem(0, false);

		llayoutDots.removeAllViews();
		int count = adapter.getCount();
		// A single banner gets no dots and no auto-scroll.
		if (count > 1) {
			for (int i = 0; i < count; i++) {
				View dot = new View(getContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(7), dp(7));
				lp.leftMargin = dp(3);
				lp.rightMargin = dp(3);
				llayoutDots.addView(dot, lp);
			}
			selectDot(0);
			startAutoScroll();
		}
	}

	private void selectDot(int position) {
		for (int i = 0; i < llayoutDots.getChildCount(); i++) {
			GradientDrawable circle = new GradientDrawable();
			circle.setShape(GradientDrawable.OVAL);
			// The current dot is solid white and the others half-transparent white, each with a
			// faint dark outline.
			circle.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
			circle.setStroke(1, 0x40000000);
			llayoutDots.getChildAt(i).setBackground(circle);
		}
	}

	public void startAutoScroll() {
		if (!autoScrolling && adapter != null && adapter.getCount() > 1) {
			autoScrolling = true;
			handler.postDelayed(autoScroll, AUTO_SCROLL_DELAY);
		}
	}

	public void stopAutoScroll() {
		autoScrolling = false;
		handler.removeCallbacks(autoScroll);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the loop that onDetachedFromWindow stopped, but only while there is more than
		// one page.
		startAutoScroll();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the callback keeps the handler from turning a pager that is no longer attached.
		stopAutoScroll();
		super.onDetachedFromWindow();
	}

	private int dp(float value) {
		// For example, dp(7) is 14 pixels at density 2; the cast truncates, so at 1.5 the 10.5
		// becomes 10.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
