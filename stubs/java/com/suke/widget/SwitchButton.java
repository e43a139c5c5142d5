/*
 * Replacement for the switch widget, written from the app's calls (OrderSubActivity,
 * CurtainActivity): a plain checkable view drawn as a rounded track with a knob. A click toggles
 * it while enabled; setChecked and a toggle call the listener when the state changes. The layout
 * may give the starting state with android:checked.
 */
package com.suke.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Checkable;

public class SwitchButton extends View implements Checkable {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(SwitchButton view, boolean isChecked);
	}

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private boolean mChecked;
	private OnCheckedChangeListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null)
			mChecked = attrs.getAttributeBooleanValue(ANDROID_NS, "checked", false);
		setClickable(true);
	}

	@Override
	public boolean performClick() {
		toggle();
		return super.performClick();
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mListener = listener;
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		if (mChecked == checked)
			return;
		mChecked = checked;
		refreshDrawableState();
		invalidate();
		if (mListener != null)
			mListener.onCheckedChanged(this, mChecked);
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	private int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(dp(52) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(dp(30) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	/**
	 * Unlike the library's switch, which slides the knob and changes colour with an animation and
	 * draws a shadow, this stub draws the end state at once, with no animation or shadow.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft(), top = getPaddingTop();
		float right = getWidth() - getPaddingRight(), bottom = getHeight() - getPaddingBottom();
		float h = bottom - top;
		if (h <= 0 || right <= left)
			return;
		mRect.set(left, top, right, bottom);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mChecked ? Color.rgb(0x4C, 0xAF, 0x50) : Color.rgb(0xDD, 0xDD, 0xDD));
		if (!isEnabled())
			mPaint.setAlpha(128);
		canvas.drawRoundRect(mRect, h / 2, h / 2, mPaint);
		float r = h / 2 - dp(2);
		float cx = mChecked ? right - h / 2 : left + h / 2;
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(cx, top + h / 2, r, mPaint);
	}
}
