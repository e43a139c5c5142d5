package com.solnomex.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnomex.app.R;

/**
 * The pull-to-refresh header of the locker list: a hint line with a spinner while refreshing. It
 * starts as "正在刷新..."; a container that reports the pull calls the state methods ("下拉刷新",
 * "松开刷新", "正在刷新...", then the result).
 */
public class MyCustomHeader extends LinearLayout {

	private TextView textHint;
	private ProgressBar progressBar;

	public MyCustomHeader(Context context) {
		super(context);
		init(context);
	}

	public MyCustomHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		setPadding(0, padding, 0, padding);

		progressBar = new ProgressBar(context);
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
				getResources().getDisplayMetrics());
		LayoutParams barParams = new LayoutParams(size, size);
		barParams.rightMargin = padding / 2;
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.GONE);
		addView(progressBar, barParams);

		textHint = new TextView(context);
		textHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textHint.setTextColor(getResources().getColor(R.color.gray666));
		addView(textHint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// XRefreshView shows its header only while refreshing, so that is the look it starts with.
		onStateRefreshing();
	}

	/** Pulled, but not far enough to refresh on release. */
	public void onStateNormal() {
		progressBar.setVisibility(View.GONE);
		textHint.setText(R.string.header_hint_normal);
	}

	/** Pulled far enough: releasing refreshes. */
	public void onStateReady() {
		progressBar.setVisibility(View.GONE);
		textHint.setText(R.string.header_hint_ready);
	}

	public void onStateRefreshing() {
		progressBar.setVisibility(View.VISIBLE);
		textHint.setText(R.string.header_hint_loading);
	}

	public void onStateFinish(boolean success) {
		progressBar.setVisibility(View.GONE);
		textHint.setText(success ? R.string.header_hint_finish : R.string.header_hint_fail);
	}

	public void onHeaderMove(double headerMovePercent, int offsetY, int deltaY) {
	}

	public void setRefreshTime(long lastRefreshTime) {
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public int getHeaderHeight() {
		return getMeasuredHeight();
	}
}
