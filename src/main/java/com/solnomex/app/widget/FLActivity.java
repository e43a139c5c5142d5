/*
 * Base activity that gives the app's screens shared helpers for status-bar setup, analytics hooks,
 * dialogs, phone calls, payments, sharing and launching other apps. onCreate makes the status bar
 * transparent and hands the superclass the overlay layouts that the loading and tips calls use.
 * alipay saves the order details to fields, runs the blocking payment call on a new thread and
 * posts the result string to mHandler. mHandler reads those fields on the main thread to route the
 * user and broadcasts an order update whatever the outcome. The dialog helpers share the myDialog
 * field, so opening a new dialog changes which dialog an earlier dialog's buttons dismiss.
 */
package com.solnomex.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonSyntaxException;
import com.mob.tools.utils.UIHandler;
import com.mslibs.api.CallBack;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.solnomex.app.MainApplication;
import com.solnomex.app.R;
import com.solnomex.app.alipay.Result;
import com.solnomex.app.api.Api;
import com.solnomex.app.order.OrderSuccessActivity;
import com.solnomex.app.user.UserLoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FLActivity extends NavbarActivity {

	/**
	 * Order context that alipay writes and mHandler reads once payment ends; only type 1 uses
	 * orderid, orderSn, money and number.
	 */
	int type;
	String orderid;
	String orderSn;
	double money;
	int number;

	public MainApplication mApp;
	/**
	 * Holds the dialog most recently built by showCallDialog, showMyMsgDialog or showDelAllDialog;
	 * their button listeners dismiss whatever this field holds at click time.
	 */
	private Dialog myDialog=null;

    CallBack callback=null;

	//微信
	private IWXAPI wechat_api;

	private static final int TAKE_PHOTO_REQUEST_CODE = 666;

	private boolean ifpreesion = false;

	/**
	 * Created while the activity object is constructed, so it is bound to the main thread's looper
	 * and the payment result can safely update the UI.
	 */
	Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			// msg.obj is the raw string that PayTask.pay returned inside alipay's worker thread.
			Result result = new Result((String) msg.obj);

			result.parseResult();

			Log.e("flaccc", "result:" + result.getResultStatus());
			
			// The only test for success is a status containing 9000; any other status shows the
			// result text instead.
			if (result.getResultStatus().contains("9000")){
				
				showMessage("支付成功");
				
				// Type 1 opens the order success screen with type 3 and the stored order details,
				// then closes. Types 2 to 4 only close, and any other type stays open.
				if(type == 1) {
					Intent intent = new Intent(mContext, OrderSuccessActivity.class);
					intent.putExtra("orderSn", orderSn);
					intent.putExtra("orderid", orderid);
					intent.putExtra("money", money);
					intent.putExtra("number", number);
					intent.putExtra("type", 3);
					startActivity(intent);
					finish();

				}else if(type == 2) {
					finish();
				}else if(type == 3) {
					finish();					
				}
				else if(type == 4) {
					finish();					
				}

				// Sent after success for every type, so local listeners can refresh order data.
				LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("solnomex.user.info.ORDER_UPDATE"));
				
			}else{
				showMessage(result.getResult());

				if(type == 1) {
				}else if(type == 2) {
				}else if(type == 3) {
					
				}else if(type == 3) {
					
				}
				
				// The same order update is sent on failure as well.
				LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("solnomex.user.info.ORDER_UPDATE"));
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics session is paused here and resumed in onResume, so every screen that
		// extends this class is tracked in pairs.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		// On KitKat the translucent flag lets content draw under the status bar. Lollipop and
		// later clear that flag again and instead use a full-screen layout with a transparent bar
		// colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//该flag设置透明状态栏
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//Android5.0版本设置透明状态栏
			window.setStatusBarColor(Color.TRANSPARENT);//设置状态栏背景色为透明
		}

		// On Marshmallow and later this call replaces the visibility flags set above, so
		// LAYOUT_STABLE is dropped and the status-bar icons turn dark.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			//实现状态栏图标和文字颜色为暗色
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}

		// mainApp comes from the superclass; the cast expects the application object to be a
		// MainApplication.
		mApp = (MainApplication) mainApp;

        super.setLlayoutOverViewRsID(R.id.llayoutOverView);
        super.setLoadingLayoutRsID(R.layout.over_view_loading);
        super.setTipsLayoutRsID(R.layout.over_view_tips);
	}

	@Override
	public int getHeight(){
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metric = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metric);
		return metric.heightPixels;
	}

	@Override
	protected void onResume() {
		final String className = this.getClass().getName();
		// Logs the concrete subclass name each time a screen comes to the front.
		Log.e("MSActivity", "OnResume() : " + className);
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Writes the bitmap as PNG at full quality to a fixed file in external storage, replacing the
	 * previous one. Exceptions are caught with no action, so the caller gets no sign of failure.
	 */
	public void saveBitmap(Bitmap image){
		File file = new File(Environment.getExternalStorageDirectory(),"tmp_upload.jpg");
		try {
			OutputStream outStream = new FileOutputStream(file);
			image.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.flush();
			outStream.close();
		} catch (Exception e) {

		}
	}

	//调拨打电话界面
	public void showCallDialog(Activity activity){
		// The service number is read from the stored preference twice, once for display and again
		// when the call is placed.
		myDialog = new Dialog(activity, R.style.edit_AlertDialog_style);
		myDialog.setContentView(R.layout.layout_dialog2);
		final TextView call_number = (TextView) myDialog.findViewById(R.id.textllDesc);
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
				// ACTION_CALL needs the call-phone permission. Without it startActivity throws
				// SecurityException, which is only logged, and the dialog stays open because
				// dismiss comes after the call.
				try {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mApp.getPreference("solnomex_kf_number")));
					startActivity(intent);

					myDialog.dismiss();

				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}
		});
	}

	//体积提示弹窗
	public void showMyMsgDialog(String cubage1,String cubage2,Activity activity,Boolean canclebutton_ifvisibility,final Boolean if_finish){
		myDialog = new Dialog(activity, R.style.edit_AlertDialog_style);
		myDialog.setContentView(R.layout.layout_dialog_cubage);
		final TextView cubage_des = (TextView) myDialog.findViewById(R.id.cubage_des);
		cubage_des.setText(cubage1);
		final TextView cubage_des_next = (TextView) myDialog.findViewById(R.id.cubage_des_next);
		// cubage2 must not be null; an empty string hides the second line.
		if (cubage2.equals("")){
			cubage_des_next.setVisibility(View.GONE);
		}else{
			cubage_des_next.setText(cubage2);
		}
		myDialog.show();

		Button cubage_canclebutton = (Button) myDialog.findViewById(R.id.cubage_btnllCancal);
		// This only forces the cancel button visible; when false, the button keeps whatever
		// visibility the layout gives it.
		if (canclebutton_ifvisibility){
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
				// if_finish must not be null; when true, confirming closes the whole activity, not
				// just the dialog.
				if (if_finish){
					finish();
				}
			}
		});

	}

    /**
     * Reuses the call dialog layout with a black title and a grey subtitle. Confirming dismisses
     * the dialog first and then asks Api to delete the cart entries in ids, with the result going
     * to callBack.
     */
    public void showDelAllDialog(Activity activity, final CallBack callBack, final String ids, String top,
                                 String second){
        myDialog = new Dialog(activity, R.style.edit_AlertDialog_style);
        myDialog.setContentView(R.layout.layout_dialog2);
        final TextView textDesc = (TextView) myDialog.findViewById(R.id.textllDesc);
        TextView dialogSubText = (TextView) myDialog.findViewById(R.id.dialogSubText);
        textDesc.setTextColor(getResources().getColor(R.color.black));
        textDesc.setText(top);
        dialogSubText.setTextColor(getResources().getColor(R.color.gray666));
        dialogSubText.setText(second);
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
				myDialog.dismiss();
                new Api(callBack, mApp).delMultiFromCart(ids);
            }
        });
    }

    public void call(final String tel){

        // In this CustomDialog the confirm label sits on the negative button and cancel on the
        // positive one, so the labels decide the action, not the button roles.
        CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
        builder.setTitle("拨打电话");
        builder.setMessage("是否拨打客服电话："+tel);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                // A missing call permission shows up as SecurityException, which is logged; the
                // dialog is dismissed either way.
                try {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                    mActivity.startActivity(intent);

                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.dismiss();

            }
        });

        builder.create().show();

    }

    public void wxpay(String payInfo){
		// A null or empty payInfo does nothing.
		if (!TextUtils.isEmpty(payInfo)) {
			try {
				wechat_api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
				// Payment goes ahead only when the installed WeChat supports the pay API level.
				// Otherwise an order update is broadcast and a toast is shown.
				boolean isPaySupported = wechat_api.getWXAppSupportAPI() >= com.tencent.mm.sdk.constants.Build.PAY_SUPPORTED_SDK_INT;
				if (isPaySupported) {
					PayReq req = new PayReq();
					// payInfo must be JSON with appid, partnerid, noncestr, prepayid, timestamp,
					// paySign and package. A missing key throws JSONException at the log line,
					// before any request is sent, and is only logged.
					JSONObject json = new JSONObject(payInfo);
					Log.e("wxpay",  "appid=" + json.getString("appid") + ", parentid=" + json.getString("partnerid") + ", noncestr=" + json.getString("noncestr") + ", prepayid=" + json.getString("prepayid") + ", timestamp=" + json.getString("timestamp") + ", sign=" + json.getString("paySign") + ", packagevalue=" + json.getString("package"));
					if(null != json){
						req.sign = json.getString("paySign");
						req.appId = json.getString("appid");
						req.timeStamp = json.getString("timestamp");
						req.nonceStr = json.getString("noncestr");
						req.partnerId = json.getString("partnerid");
						req.prepayId = json.getString("prepayid");
						req.packageValue = json.getString("package");
						wechat_api.sendReq(req);
					}
				} else {
					LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("solnomex.user.info.ORDER_UPDATE"));
					Toast.makeText(getBaseContext(), "没有安装微信或版本过低", Toast.LENGTH_SHORT).show();
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    }

	/**
	 * Saves the parameters to fields before the thread starts so mHandler can read them when the
	 * result arrives; a second call before then overwrites them.
	 */
	public void alipay(final String paydesc, int type, String orderid, String orderSn, double money, int number){

		this.type = type;
		this.orderid = orderid;
		this.orderSn = orderSn;
		this.money = money;
		this.number = number;

		Thread thread = new Thread() {
			@Override public void run() {
				// PayTask.pay blocks until the payment flow ends, so it has to run off the main
				// thread; true asks it to show its loading view.
				PayTask alipay = new PayTask(mActivity);
				String result = alipay.pay(paydesc, true);
				
				Log.e(TAG, "result:"+result);

				Message msg = new Message();
				// mHandler ignores what and reads only obj.
				msg.what = 1;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		thread.start();
	}

	/**
	 * ShareSDK一键分享封装
	 * @param context
	 * @param platformToShare
	 * @param showContentEdit
	 * @param title
	 * @param url
	 * @param text
	 * @param image
	 * @param callback
	 */
	public static void showShare(Context context, String platformToShare, boolean showContentEdit, String title, final String url, String text, String image, PlatformActionListener callback ) {
		OnekeyShare oks = new OnekeyShare();
		//silent==true，不会显示快捷分享菜单，而是显示一个通知栏(手机)
		oks.setSilent(!showContentEdit);
		// When platformToShare is null, no platform is set on the share object.
		if (platformToShare != null) {
			oks.setPlatform(platformToShare);
		}
		//设置分享面板的皮肤
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		//是否设置分享界面显示为对话框模式，设为ture时，执行该方法后分享面板会已对话框的形式展示，而不是充满手机屏幕。
		//或者在执行show()方法时传递一个showAtLocation参数为false，同样的可以让分享面板以对话框形式出现。
		oks.setDialogMode();
		//禁用SSO方式的授权，用户必须安装有客户端才可以进行分享
		oks.disableSSOWhenAuthorize();
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(title);
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl(url);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(text);
		//  imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
		oks.setImageUrl(image);
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(url);
		// shareContentCustomizeCallback分享页面的回调，处理分享页面上的一些逻辑
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			// Since url is used only by WeChat, Weibo gets the link appended to its text after a
			// newline; for example, text "Hi" becomes "Hi", a line break, then the url.
			public void onShare(Platform platform, cn.sharesdk.framework.Platform.ShareParams paramsToShare) {
				if (SinaWeibo.NAME.equals(platform.getName())) {
					String text = paramsToShare.getText();
					paramsToShare.setText(text+"\n"+url);
				}
			}
		});

		// When callback is null, none is set.
		if(callback != null) {
			oks.setCallback(callback);
		}

		oks.show(context);
	}

	/**
	 * 统一处理第三方平台回调
	 * @param plat
	 * @param action
	 * @param res
	 * @param handler
	 */
	public void handlePlatformResult(Platform plat, final int action, final HashMap<String, Object> res, Handler.Callback handler) {
		// Only the share action is handled. Sina Weibo counts as complete only when the response holds
		// "text". The other listed platforms always count. Unlisted platforms send nothing.
		if (action == Platform.ACTION_SHARE) {
			boolean isComplete = false;

			String userid = plat.getDb().getUserId();
			if (TextUtils.isEmpty(userid)) {
			}

			if(plat.getName() == SinaWeibo.NAME) {
				Log.e(TAG, "onComplete:"+plat.getName());
				if(res.containsKey("text")) {
					isComplete = true;
				}
			}else if(plat.getName() == QZone.NAME){
				Log.e(TAG, "onComplete:"+plat.getName());
				isComplete = true;
			}else if(plat.getName() == WechatMoments.NAME){
				Log.e(TAG, "onComplete:"+plat.getName());
				isComplete = true;
			}else if(plat.getName() == Wechat.NAME){
				Log.e(TAG, "onComplete:"+plat.getName());
				isComplete = true;
			}else if(plat.getName() == QQ.NAME){
				Log.e(TAG, "onComplete:"+plat.getName());
				isComplete = true;
			}

			// arg1 1 marks success and arg2 carries the action. handlePlatformResultError sends
			// arg1 2 with no action, so handler tells the two apart by arg1.
			if (isComplete){

				Message msg = new Message();
				msg.arg1 = 1;
				msg.arg2 = action;
				msg.obj = plat;
				UIHandler.sendMessage(msg, handler);
			}
		}
	}

	/**
	 * 统一处理第三方平台失败回调
	 * @param plat
	 * @param handler
	 */
	public void handlePlatformResultError(Platform plat, Handler.Callback handler) {
		// arg1 2 marks failure; arg2 is left at 0.
		Message msg = new Message();
		msg.arg1 = 2;
		msg.obj = plat;
		UIHandler.sendMessage(msg, handler);
	}

	public Bitmap getImageFromAssetsFile(String fileName)
	{
		// Returns null when the asset cannot be opened; decodeStream also yields null for data it
		// cannot decode.
		Bitmap image = null;
		AssetManager am = getResources().getAssets();
		try
		{
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return image;
	}

    @Override
    public void sendBroadcast(String action) {

        // Overrides the superclass method so the intent goes only to receivers registered with
        // LocalBroadcastManager, not to the system-wide bus.
        Intent intent = new Intent().setAction(action); // action与接收器相同
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
	/**
	 * For a token refresh that failed or brought no token: a lost connection (code 0) offers a
	 * retry, anything else ends the session and opens the login screen.
	 */
	public void refreshFailed(int code, String message, final Runnable retry) {
		dismissLoadingLayout();
		if (code == 0) {
			showTipsLayout("连接失败", message, "重试", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissLoadingLayout();
					showLoadingLayout("努力加载中...");
					// retry must be non-null when code is 0; it runs after the loading overlay is
					// shown again.
					retry.run();
				}
			});
		} else {
			showMessage("登录状态失效，需重新登录");
			// Sent before the login screen starts, so screens that listen for this action can
			// close first.
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.solnomex.FINISH"));
			startActivity(new Intent(mContext, UserLoginActivity.class));
		}
	}
	/**
	 * Returns quietly if the package is not installed or has no launcher activity. Otherwise it
	 * launches that package's first launcher activity.
	 */
	public static void startApp(Context mcontext,String packagename) {
		PackageInfo packageinfo = null;
		try {
			packageinfo = mcontext.getPackageManager().getPackageInfo(packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageinfo == null) {
			return;
		}

		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		// NEW_TASK is needed because mcontext may not be an activity.
		resolveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(packageinfo.packageName);

		List<ResolveInfo> resolveinfoList = mcontext.getPackageManager().queryIntentActivities(resolveIntent, 0);

		// When the package has several launcher activities, only the first one returned is
		// launched.
		ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null : resolveinfoList.iterator().next();
		if (resolveinfo != null) {
			String packageName = resolveinfo.activityInfo.packageName;
			String className = resolveinfo.activityInfo.name;

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName cn = new ComponentName(packageName, className);

			// An explicit component pins the launch to that one activity.
			intent.setComponent(cn);
			mcontext.startActivity(intent);
		}
	}

}
