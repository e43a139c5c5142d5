/*
 * Base class for the app's fragments: onCreateView inflates the layout id that a subclass returns
 * from getContentViewResourceId and stores it in view. Only then does it call the subclass's init,
 * so init can look up child views in view. The attach callbacks capture context and the host
 * activity, and onCreate puts the application singleton into mApp; the screen-metric and dialog
 * helpers depend on that state. The three dialog helpers share one myDialog field, so each call
 * replaces the previous dialog reference. The delete dialog passes its confirmation to the Api
 * together with the caller's callback.
 */
package com.solnomex.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mslibs.api.CallBack;
import com.mslibs.utils.NotificationsUtil;
import com.solnomex.app.MainApplication;
import com.solnomex.app.R;
import com.solnomex.app.api.Api;

public abstract class BaseFragment extends Fragment {
	protected View view;
	protected Context context;
	protected Activity activity;
	/**
	 * True from onCreateView until onDestroyView, that is, while this fragment holds an inflated
	 * view.
	 */
	protected boolean visible;
	MainApplication mApp;

	// 从布局文件当中获取Fragment布局
	protected abstract int getContentViewResourceId();

	// 抽象出对UI组件初始化操作
	public abstract void init(LayoutInflater inflater, ViewGroup container,
							  Bundle savedInstanceState);

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		visible = false;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both attach overrides set context, so the helpers below work whichever callback the
		// platform uses; only this Activity variant also fills activity.
		this.context = activity;
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mApp is first available here, so the helpers that read preferences or build an Api need
		// onCreate to have run.
		mApp = MainApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		visible = true;
		// attachToRoot is false because the container adds the returned view itself; inflating
		// must come before init because subclasses read view there.
		view = inflater.inflate(getContentViewResourceId(), container, false);
		init(inflater, container, savedInstanceState);
		return view;

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// 获取屏幕密度比例
	public float getMetricsDensity() {
		// Needs the fragment to be attached, since context is set only in onAttach. Density is the
		// dp-to-px factor; for example, 3.0 means 10dp is drawn as 30px.
		WindowManager wm = (WindowManager) context
				.getSystemService(context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.density;
	}

	// 获取屏幕高度
	public int getHeight() {
		WindowManager wm = (WindowManager) context
				.getSystemService(context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.heightPixels;
	}

	// 获取屏幕宽度
	public int getWidth() {
		WindowManager wm = (WindowManager) context
				.getSystemService(context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}

	public void showmessage(String msg) {
		NotificationsUtil.ToastMessage(context, msg);
	}



	/**
	 * Shared by all three dialog helpers. The button listeners read this field when clicked, so
	 * they dismiss whichever dialog was created most recently.
	 */
	private Dialog myDialog;
	public void showMyMsgDialog(String cubage1,String cubage2,Activity activity, Boolean canclebutton_ifvisibility){

		myDialog = new Dialog(activity, R.style.edit_AlertDialog_style);
		myDialog.setContentView(R.layout.layout_dialog_cubage);
		myDialog.setCanceledOnTouchOutside(false);
		TextView cubage_des=(TextView)myDialog.findViewById(R.id.cubage_des);
		TextView  cubage_des_next=(TextView)myDialog.findViewById(R.id.cubage_des_next);
		cubage_des.setText(cubage1);
		cubage_des_next.setText(cubage2);
		myDialog.show();
		Button cubage_canclebutton = (Button) myDialog.findViewById(R.id.cubage_btnllCancal);
		// Made visible only here; when the flag is false the button keeps the visibility set in
		// the layout. A null Boolean throws when unboxed.
		if (canclebutton_ifvisibility) {
			cubage_canclebutton.setVisibility(View.VISIBLE);
		}
		cubage_canclebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		Button cubage_surButton = (Button) myDialog.findViewById(R.id.cubage_btnllSure);
		cubage_surButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
	}


	public void showCallDialog(Activity activity){
		myDialog = new Dialog(activity, R.style.edit_AlertDialog_style);
		myDialog.setContentView(R.layout.layout_dialog2);
		TextView call_number=(TextView)myDialog.findViewById(R.id.textllDesc);
		// The customer-service number comes from the stored preference and is concatenated into
		// the text, so whatever getPreference returns is shown as it is.
		call_number.setText(""+mApp.getPreference("solnomex_kf_number"));
		myDialog.show();
		Button call_cancle = (Button) myDialog.findViewById(R.id.btnllCancal);
		Button call_sure = (Button) myDialog.findViewById(R.id.btnllSure);
		call_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				myDialog.dismiss();
			}
		});
		call_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// ACTION_CALL dials directly and needs the call permission. Without it
					// startActivity throws SecurityException, which is caught; because dismiss
					// comes after startActivity, the dialog then stays open.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mApp.getPreference("solnomex_kf_number")));
					startActivity(intent);
					myDialog.dismiss();
				} catch (SecurityException e) {
					e.printStackTrace();
				}

			}
		});
	}

	public void showDelAllDialog(Activity activity, final CallBack callBack,final String ids, String content, String subText){
		myDialog = new Dialog(activity, R.style.edit_AlertDialog_style);
		myDialog.setContentView(R.layout.layout_dialog2);
		TextView textDesc=(TextView)myDialog.findViewById(R.id.textllDesc);
		// getResources needs the fragment attached to its host.
		textDesc.setTextColor(getResources().getColor(R.color.black));
		TextView dialogSubText=(TextView)myDialog.findViewById(R.id.dialogSubText);
		dialogSubText.setTextColor(getResources().getColor(R.color.gray666));
			textDesc.setText(content);
			dialogSubText.setText(subText);

		myDialog.show();
		Button call_cancle = (Button) myDialog.findViewById(R.id.btnllCancal);
		Button call_sure = (Button) myDialog.findViewById(R.id.btnllSure);
		call_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				myDialog.dismiss();
			}
		});
		call_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog closes before the request starts, and the result reaches the caller
				// only through callBack, which the Api receives along with mApp.
				myDialog.dismiss();
				new Api(callBack, mApp).delMultiFromCart(ids);
			}
		});
	}
}
