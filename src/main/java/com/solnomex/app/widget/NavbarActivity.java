package com.solnomex.app.widget;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnomex.app.R;

/**
 * Base of the app's screens. navSetContentView puts the screen's layout under a title bar (a back
 * button on the left that closes the screen, the title in the middle, and a right button that is
 * hidden until it is given a text or hideRight(false)), with an overlay frame over the content for the loading and the
 * tips layouts. Subclasses look up their views in linkUiVar, set listeners in bindListener and
 * fill the views in ensureUi, calling the three in that order after setting their layout.
 */
public abstract class NavbarActivity extends Activity {

	protected String TAG = getClass().getSimpleName();

	public Application mainApp;
	public Context mContext;
	public Activity mActivity;

	private Button btnNavbarLeft;
	private Button btnNavbarRight;
	private TextView textNavbarTitle;

	/** Id of the overlay frame, and the layouts shown in it while loading or after a failure. */
	private int llayoutOverViewRsID;
	private int loadingLayoutRsID;
	private int tipsLayoutRsID;
	private FrameLayout fallbackOverView;

	/** Swipe back: a rightward drag that starts at the left edge closes the screen. */
	private boolean swipeBackEnable = false;
	private float swipeStartX = -1;
	private float swipeStartY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The screens draw their own title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mainApp = getApplication();
		mContext = this;
		mActivity = this;
	}

	public void linkUiVar() {
	}

	public void bindListener() {
	}

	public void ensureUi() {
	}

	/** Shows layoutResID under the title bar. */
	public void navSetContentView(int layoutResID) {
		super.setContentView(R.layout.activity_navbar);
		FrameLayout content = (FrameLayout) findViewById(R.id.flayoutNavbarContent);
		LayoutInflater.from(this).inflate(layoutResID, content, true);

		btnNavbarLeft = (Button) findViewById(R.id.btnNavbarLeft);
		btnNavbarRight = (Button) findViewById(R.id.btnNavbarRight);
		textNavbarTitle = (TextView) findViewById(R.id.textNavbarTitle);
		btnNavbarLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnNavbarRight.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0)
					btnNavbarRight.setVisibility(View.VISIBLE);
			}
		});
	}

	public void setNavbarTitleText(String title) {
		if (textNavbarTitle != null) {
			textNavbarTitle.setText(title);
		} else {
			setTitle(title);
		}
	}

	public Button getLeft() {
		return btnNavbarLeft;
	}

	public Button getRight() {
		return btnNavbarRight;
	}

	public void hideLeft(boolean hide) {
		if (btnNavbarLeft != null) {
			btnNavbarLeft.setVisibility(hide ? View.GONE : View.VISIBLE);
		}
	}

	public void hideRight(boolean hide) {
		if (btnNavbarRight != null) {
			btnNavbarRight.setVisibility(hide ? View.GONE : View.VISIBLE);
		}
	}

	public void showMessage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void setLlayoutOverViewRsID(int id) {
		llayoutOverViewRsID = id;
	}

	public void setLoadingLayoutRsID(int layoutResID) {
		loadingLayoutRsID = layoutResID;
	}

	public void setTipsLayoutRsID(int layoutResID) {
		tipsLayoutRsID = layoutResID;
	}

	/**
	 * The overlay frame of the title-bar layout; a screen with its own layout gets one laid over
	 * its content.
	 */
	private ViewGroup getOverView() {
		View overView = llayoutOverViewRsID != 0 ? findViewById(llayoutOverViewRsID) : null;
		if (overView instanceof ViewGroup) {
			return (ViewGroup) overView;
		}
		if (fallbackOverView == null) {
			fallbackOverView = new FrameLayout(this);
			fallbackOverView.setClickable(true);
			fallbackOverView.setVisibility(View.GONE);
		}
		// A later setContentView drops it from the content, so it is put back.
		if (fallbackOverView.getParent() == null) {
			((ViewGroup) findViewById(android.R.id.content)).addView(fallbackOverView,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return fallbackOverView;
	}

	private View showOverLayout(int layoutResID) {
		ViewGroup overView = getOverView();
		overView.removeAllViews();
		View layout;
		if (layoutResID != 0) {
			layout = LayoutInflater.from(this).inflate(layoutResID, overView, false);
		} else {
			layout = new TextView(this);
			((TextView) layout).setGravity(Gravity.CENTER);
		}
		overView.addView(layout);
		overView.setVisibility(View.VISIBLE);
		overView.bringToFront();
		return layout;
	}

	public void showLoadingLayout() {
		showLoadingLayout(null);
	}

	public void showLoadingLayout(String msg) {
		View layout = showOverLayout(loadingLayoutRsID);
		TextView textLoading = layout instanceof TextView ? (TextView) layout
				: (TextView) layout.findViewById(R.id.textLoadingMsg);
		if (textLoading != null) {
			if (msg != null) {
				textLoading.setText(msg);
			}
		}
	}

	/** Hides the overlay, whether it shows the loading or the tips layout. */
	public void dismissLoadingLayout() {
		ViewGroup overView = getOverView();
		overView.removeAllViews();
		overView.setVisibility(View.GONE);
	}

	public void showTipsLayout(String title, String msg, String buttonText, View.OnClickListener listener) {
		View layout = showOverLayout(tipsLayoutRsID);
		if (layout instanceof TextView) {
			((TextView) layout).setText(title + "\n" + msg);
			layout.setOnClickListener(listener);
			return;
		}
		TextView textTitle = (TextView) layout.findViewById(R.id.textTipsTitle);
		TextView textMsg = (TextView) layout.findViewById(R.id.textTipsMsg);
		Button btnAction = (Button) layout.findViewById(R.id.btnTipsAction);
		if (textTitle != null) {
			textTitle.setText(title);
		}
		if (textMsg != null) {
			textMsg.setText(msg);
		}
		if (btnAction != null) {
			btnAction.setText(buttonText);
			btnAction.setOnClickListener(listener);
		}
	}

	public void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** Shows the keyboard for the focused view. */
	public void openKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		View focus = getCurrentFocus();
		if (focus != null) {
			imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}

	private DisplayMetrics getMetrics() {
		return getResources().getDisplayMetrics();
	}

	public float getMetricsDensity() {
		return getMetrics().density;
	}

	public int getWidth() {
		return getMetrics().widthPixels;
	}

	public int getHeight() {
		return getMetrics().heightPixels;
	}

	public void setSwipeBackEnable(boolean enable) {
		swipeBackEnable = enable;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (swipeBackEnable) {
			float edge = 20 * getMetricsDensity();
			switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					swipeStartX = ev.getX() <= edge ? ev.getX() : -1;
					swipeStartY = ev.getY();
					break;
				case MotionEvent.ACTION_UP:
					if (swipeStartX >= 0) {
						float dx = ev.getX() - swipeStartX;
						float dy = Math.abs(ev.getY() - swipeStartY);
						swipeStartX = -1;
						if (dx > getWidth() / 3 && dx > dy) {
							finish();
							return true;
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					swipeStartX = -1;
					break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Sends a broadcast with this action to the receivers registered inside this app. */
	public void sendBroadcast(String action) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
	}

	/** The installed versionName, or "" when it cannot be read. */
	public String getVersion() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
