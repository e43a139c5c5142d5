/*
 * Shows the user's account page: balances, VIP status, shortcut rows, a support-call dialog and an
 * in-app upgrade check. Lifecycle hooks, clicks and a local refresh broadcast start Api requests.
 * Each request is paired with one CallBack field, which parses the JSON reply with Gson, updates
 * views and writes preferences such as the token, VIP flag and support number. The field type
 * decides what the small dialog's confirm button does. The field version holds the release that
 * callBack_app accepted, and the upgrade panel is made visible only after it is set. The receiver
 * registered in onCreate is removed in onDestroy.
 */
package com.solnomex.app.fragment;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mslibs.api.CallBack;
import com.mslibs.utils.MsStringUtils;
import com.mslibs.utils.NotificationsUtil;
import com.solnomex.app.R;
import com.solnomex.app.api.Api;
import com.solnomex.app.type.UserIsVipResponse;
import com.solnomex.app.type.UserResponse;
import com.solnomex.app.type.Version;
import com.solnomex.app.user.AddressListActivity;
import com.solnomex.app.user.GetVoucherActivity;
import com.solnomex.app.user.OpenVIPActivity;
import com.solnomex.app.user.UserChargeActivity;
import com.solnomex.app.user.UserCouponCenterActivity;
import com.solnomex.app.user.UserLoginActivity;
import com.solnomex.app.user.UserMyCouponActivity;
import com.solnomex.app.user.UserMyPackageActivity;
import com.solnomex.app.user.UserRecordActivity;
import com.solnomex.app.user.UserServiceActivity;
import com.solnomex.app.user.UserServiceInfoActivity;
import com.solnomex.app.user.UserSetpaypwdActivity;
import com.solnomex.app.user.UserSettingActivity;
import com.solnomex.app.user.UserShareActivity;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * onClick below handles only the views that init registers with this as their listener.
 */
public class MyFragment extends BaseFragment implements OnClickListener {
	ScrollView mScrollView;
	ImageView imageUser;
	LinearLayout imageSetting;
	TextView textTel, btnLogin;
	TextView textMoney,textExclusiveMoney, textVersion;
	LinearLayout llayoutService;
	LinearLayout llayoutPayment,llayoutExclusiveMoney,llcharge,llayoutPackage, llayoutAddress ,llayoutShare
			,llayoutCouponCenter, llayoutCoupon;
	LinearLayout llayoutPaySet;
	LinearLayout llayoutTel;
	LinearLayout llayoutVersion;
	LinearLayout llayoutDialog;
	TextView textllDesc;
	Button btnllSure;
	Button getVoucherBtn;
	Button btnllCancal;
	Button btnRefresh;
	SwipeRefreshLayout refreshLayout;
	LinearLayout includeLoading;
	LinearLayout includeLL;
	TextView textTips;
	private LinearLayout udesk;

	Version version;
	/**
	 * 0 makes the dialog's confirm button dial support, 1 makes it download version.url; the tel
	 * and version rows set it before anything is shown.
	 */
	int type;

	LocalBroadcastManager broadcastManager;
	BroadcastReceiver myBroadcastReceiver;
	/**
	 * Amounts from the last member-info reply, passed to the record screen; they stay null until
	 * that reply arrives.
	 */
	String chargeMoney;
	String yijinMoney;
    String userPhone;

	/**
	 * Message code 257 only stops the swipe-refresh spinner if it is running; every other code is
	 * ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 257:
				if (refreshLayout.isRefreshing()) {
					refreshLayout.setRefreshing(false);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver must later be unregistered from this same manager instance, which onDestroy
		// does.
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		myBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// A REFRESH broadcast re-fetches member info through the same callback as
				// onResume, so balances and the VIP line redraw.
				if (intent.getAction().equals("solnomex.city.REFRESH")) {
					new Api(memberInfoCallBack, mApp).getMemberInfo();
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("solnomex.city.REFRESH");
		broadcastManager.registerReceiver(myBroadcastReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; without it the manager would keep the receiver,
		// and through it this fragment, after destruction.
		broadcastManager.unregisterReceiver(myBroadcastReceiver);
	}

	@Override
	protected int getContentViewResourceId() {
		return R.layout.activity_tab_my;
	}

	Button btnSureVsersion, btnCancelVsersion;
	private String current_version;
	private ImageView image_top;
	LinearLayout includeVersion;
	private LinearLayout often_questions;
	TextView textVersionDesc;
	TextView textVersionCode;
	@Override
	public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Sizes the header image to the full width from getWidth, with a height of 0.48 of it. For
		// example, 1080 px wide gives 518 px tall after the int cast drops 518.4's fraction.
		image_top= (ImageView) view.findViewById(R.id.image_top);
		int width=  getWidth();
		int height= (int) (getWidth()*0.48);
		ViewGroup.LayoutParams image_top_parmas=image_top.getLayoutParams();
		image_top_parmas.width= width;
		image_top_parmas.height=  height;
		image_top.setLayoutParams(image_top_parmas);
        often_questions= (LinearLayout) view.findViewById(R.id.often_questions);
		llayoutTel = (LinearLayout) view.findViewById(R.id.llayoutTel);
		llayoutDialog = (LinearLayout) view.findViewById(R.id.llayoutDialog);
		textllDesc = (TextView) view.findViewById(R.id.textllDesc);
		btnllSure = (Button) view.findViewById(R.id.btnllSure);
		btnllCancal = (Button) view.findViewById(R.id.btnllCancal);
		btnLogin = (TextView) view.findViewById(R.id.btnLogin);
		mScrollView = (ScrollView) view.findViewById(R.id.mScrollView);
		includeLoading = (LinearLayout) view.findViewById(R.id.includeLoading);
		includeLL = (LinearLayout) view.findViewById(R.id.includeLL);
		btnRefresh = (Button) view.findViewById(R.id.btnRefresh);
		textTips = (TextView) view.findViewById(R.id.textTips);
		imageSetting = (LinearLayout) view.findViewById(R.id.imageSetting);
		textTel = (TextView) view.findViewById(R.id.textTel);
		textTel.setText("登陆体验更多功能");
		textMoney = (TextView) view.findViewById(R.id.textMoney);
		textExclusiveMoney = (TextView) view.findViewById(R.id.textExclusiveMoney);
		textVersion = (TextView) view.findViewById(R.id.textVersion);
		llayoutPayment = (LinearLayout) view.findViewById(R.id.llayoutPayment);
		llayoutExclusiveMoney= (LinearLayout) view.findViewById(R.id.llayoutExclusiveMoney);
		llcharge= (LinearLayout) view.findViewById(R.id.llcharge);
		llayoutPackage = (LinearLayout) view.findViewById(R.id.llayoutPackage);
		llayoutAddress = (LinearLayout) view.findViewById(R.id.llayoutAddress);
		llayoutShare= (LinearLayout) view.findViewById(R.id.llayoutShare);
		llayoutCouponCenter = (LinearLayout) view.findViewById(R.id.couponcenter);
		llayoutCoupon = (LinearLayout) view.findViewById(R.id.llayoutCoupon);
		llayoutService = (LinearLayout) view.findViewById(R.id.llayoutService);
		llayoutPaySet = (LinearLayout) view.findViewById(R.id.llayoutPaySet);
		llayoutVersion = (LinearLayout) view.findViewById(R.id.llayoutVersion);
		refreshLayout= (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				 // Pull-to-refresh reloads only the support phone and VIP status, not the
				 // balances, and turns the spinner off as soon as both requests are sent.
				 if (mApp.isLogged()){
					 new Api(servicePhoneCallBack, mApp).listProp();
					 // callBackIsVip stores the VIP flag and date in preferences, and
					 // memberInfoCallBack later reads them from there.
					 new Api(callBackIsVip, mApp).getISVIP(mApp.getPreference("local.solnomex.token"));
				     refreshLayout.setRefreshing(false);
                 }
			}
		});
		udesk = (LinearLayout) view.findViewById(R.id.udesk);
		udesk.setOnClickListener(this);

		image_top.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		imageSetting.setOnClickListener(this);
		llayoutPayment.setOnClickListener(this);
		llayoutExclusiveMoney.setOnClickListener(this);
		llcharge.setOnClickListener(this);
		llayoutPackage.setOnClickListener(this);
		llayoutAddress.setOnClickListener(this);
		llayoutShare.setOnClickListener(this);
		llayoutCouponCenter.setOnClickListener(this);
		llayoutCoupon.setOnClickListener(this);
		llayoutService.setOnClickListener(this);
		llayoutPaySet.setOnClickListener(this);
		llayoutVersion.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		often_questions.setOnClickListener(this);
		textTel.setOnClickListener(this);
		// Replaces the placeholder set above with the stored phone; the member-info or VIP replies
		// overwrite it again.
		textTel.setText(mApp.getPreference("local.solnomex.phone"));

		// Shown as "V" plus the installed versionName, or just "V" if the package lookup fails.
		current_version = getVersion();
		textVersion.setText("V" + current_version);

		btnSureVsersion = (Button) view.findViewById(R.id.btnSureVsersion);
		btnCancelVsersion = (Button) view.findViewById(R.id.btnCancelVsersion);
		includeVersion = (LinearLayout) view.findViewById(R.id.includeVersion);

		textVersionDesc = (TextView) view.findViewById(R.id.textVersionDesc);
		textVersionCode = (TextView) view.findViewById(R.id.textVersionCode);

		// The empty listener makes the dialog overlay consume taps, so rows beneath it don't
		// receive them.
		llayoutDialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		btnllCancal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				llayoutDialog.setVisibility(View.GONE);
			}
		});

		btnllSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				llayoutDialog.setVisibility(View.GONE);
				// type was set by the row that opened the dialog; 0 dials the number
				// servicePhoneCallBack saved.
				if (type == 0) {
					try {
						// ACTION_CALL dials without a confirmation step and needs the CALL_PHONE
						// permission; without it startActivity throws SecurityException, which is
						// only logged here.
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + mApp.getPreference("solnomex_kf_number")));
						startActivity(intent);
					} catch (SecurityException e) {
						e.printStackTrace();
					}

				} else if (type == 1) {
					// type 1 relies on version already holding a reply from callBack_app.
					downloadApk(version.url);
				}
			}
		});

		llayoutTel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 0;
				showCallDialog(getActivity());
			}
		});

		// This replaces the listener set to this earlier in init, so onClick never receives clicks
		// from llayoutVersion.
		llayoutVersion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				type = 1;
				includeLoading.setVisibility(View.VISIBLE);
				// The loading overlay stays up until callBack_app hides it, on success or on
				// failure.
				new Api(callBack_app, mApp).appver();
			}
		});
		btnSureVsersion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				downloadApk(version.url);
				includeVersion.setVisibility(View.GONE);
			}
		});
		includeVersion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		btnCancelVsersion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				includeVersion.setVisibility(View.GONE);
				// An upgrade value of "0" means optional and only closes the panel; any other
				// value is forced, so cancelling sends the FINISH broadcast to whatever listens
				// for it.
				if (version.upgrade.equals("0")) {
					// 不需要升级
				} else {
					// 需要强制升级
					broadcastManager.sendBroadcast(new Intent("com.solnomex.FINISH"));
				}
			}
		});
		getVoucherBtn= (Button) view.findViewById(R.id.getVoucher);
		getVoucherBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mApp.isLogged()) {
                    Intent intent=new Intent(context,GetVoucherActivity.class);
                    startActivity(intent);
                } else {
                    showmessage("请先登录");
                }
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// A logged-in user gets the loading overlay and a member-info fetch, whose callback hides
		// it. A guest gets zeroed balances, and the settings icon and VIP line are hidden.
		if (mApp.isLogged()) {
			includeLoading.setVisibility(View.VISIBLE);
			new Api(memberInfoCallBack, mApp).getMemberInfo();
		} else {
			imageSetting.setVisibility(View.GONE);
			textMoney.setText("￥0.0");
			textExclusiveMoney.setText("￥0.0");
			btnLogin.setText("立即登录");
			textTel.setVisibility(View.GONE);
		}
		// The support number is fetched in both states, so the call dialog has a number even for
		// guests.
		new Api(servicePhoneCallBack, mApp).listProp();
	}

	@Override
	public void onClick(View v) {
		// Most rows check isLogged first and otherwise show a login prompt. The FAQ and retry rows
		// skip that check. btnLogin and image_top act only for guests, opening the login screen
		// with type 1.
		switch (v.getId()) {
		case R.id.llayoutPayment:
			// 余额
			if (mApp.isLogged()) {
				Intent intent = new Intent(context, UserRecordActivity.class);
				// type "0" selects the balance and "1" the exclusive funds, sent with the last
				// fetched amount. That amount is null if member info hasn't loaded.
				intent.putExtra("type", "0");
				intent.putExtra("charge",chargeMoney);
				startActivity(intent);
			} else {
				showmessage("请先登录");
			}
			break;
		case R.id.llayoutExclusiveMoney:
			// 益金
			if (mApp.isLogged()) {
				Intent intent1 = new Intent(context, UserRecordActivity.class);
				intent1.putExtra("type", "1");
				intent1.putExtra("charge",yijinMoney);
				startActivity(intent1);
			} else {
				showmessage("请先登录");
			}
			break;
		case R.id.llcharge:
			// 充值
			if (mApp.isLogged()) {
				Intent intent = new Intent(context, UserChargeActivity.class);
				startActivity(intent);
			} else {
				showmessage("请先登录");
			}
			break;
		case R.id.llayoutPackage:
			// 我的套餐
			if (mApp.isLogged()) {
				Intent intent_packe = new Intent(context, UserMyPackageActivity.class);
				startActivity(intent_packe);
			} else {
				showmessage("请先登录");
			}
			break;

		case R.id.llayoutShare:
			// 分享
			if (mApp.isLogged()) {
				Intent intent_share = new Intent(context, UserShareActivity.class);
				startActivity(intent_share);
			} else {
				showmessage("请先登录");
			}
			break;
		case R.id.couponcenter:
			// 领券中心
			if (mApp.isLogged()) {
				Intent intent_couponcenter = new Intent(context, UserCouponCenterActivity.class);
				startActivity(intent_couponcenter);
			} else {
				showmessage("请先登录");
			}
			break;
		case R.id.llayoutAddress:
			// 收获地址
			if (mApp.isLogged()) {
				Intent intent_address = new Intent(context, AddressListActivity.class);
				startActivity(intent_address);
			} else {
				showmessage("请先登录");
			}
			break;
		case R.id.llayoutCoupon:
			// 优惠券
			if (mApp.isLogged()) {
				Intent intent_mycoupon = new Intent(context, UserMyCouponActivity.class);
				startActivity(intent_mycoupon);
			} else {
				showmessage("请先登录");
			}
			break;
		case R.id.llayoutService:
			// 服务协议
			if (mApp.isLogged()) {
				Intent intent_agreement = new Intent(context, UserServiceActivity.class);
				startActivity(intent_agreement);
			} else {
				showmessage("请先登录");
			}
			break;
		case R.id.llayoutPaySet:
			// 支付设置
			if (mApp.isLogged()) {
				// Asks whether a payment password exists; payPwdCallBack then opens the set or
				// change screen.
				new Api(payPwdCallBack, mApp).isSetPayPwd();
			} else {
				showmessage("请先登录");
			}
			break;
		case R.id.often_questions:
			Intent intent_llayoutQuestion = new Intent(context, UserServiceInfoActivity.class);
			// This passes an int type, unlike the string types sent to UserRecordActivity, so the
			// receiving screen must read it as an int.
			intent_llayoutQuestion.putExtra("type", 1);
			context.startActivity(intent_llayoutQuestion);
			break;
		case R.id.textTel:
			// 开通会员
			if (mApp.isLogged()) {

				Intent Openintent = new Intent(context, OpenVIPActivity.class);
				context.startActivity(Openintent);
			} else {
				showmessage("请先登录");
			}
			break;
		case R.id.imageSetting:
			// 设置
			if (mApp.isLogged()) {
				Intent intent_setting = new Intent(context, UserSettingActivity.class);
				startActivity(intent_setting);
			} else {
				showmessage("请先登录");
			}
			break;
		case R.id.btnLogin:
			if (mApp.isLogged()) {

			} else {
				Intent intent = new Intent(context, UserLoginActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
			break;
		case R.id.image_top:
			if (mApp.isLogged()) {

			} else {
				Log.e("log","我被点击了");
				Intent intent = new Intent(context, UserLoginActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
			break;

		// Retry from the error panel hides it and the content and shows loading;
		// memberInfoCallBack makes the scroll view visible again when the reply arrives.
		case R.id.btnRefresh:
			includeLL.setVisibility(View.GONE);
			includeLoading.setVisibility(View.VISIBLE);
			mScrollView.setVisibility(View.GONE);
			new Api(memberInfoCallBack, mApp).getMemberInfo();
			break;
		default:
			break;
		}
	}

	public String getVersion() {
		String v = "";
		try {
			// versionName of this app's own package; if the lookup throws, the empty initial value
			// is returned.
			v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return v;
	}

	/**
	 * Compares two dotted versions part by part as numbers, so "1.10" is newer than "1.9". A
	 * missing part counts as 0.
	 */
	private int compareVersion(String v1, String v2) {
		// Worked example: "2.1" against "2.0.5" compares 2 with 2, then 1 with 0, and returns 1.
		// Callers use only the sign of the result.
		String[] a = v1.split("\\."), b = v2.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? MsStringUtils.str2int(a[i]) : 0;
			int y = i < b.length ? MsStringUtils.str2int(b[i]) : 0;
			if (x != y)
				return x - y;
		}
		return 0;
	}

	/**
	 * 下载新版本
	 */
	private void downloadApk(String url) {
		try {
			// The random suffix below 100000 makes a clash with an earlier download's file name
			// unlikely, e.g. yixyun.upgrade.4821.apk.
			Random ran = new Random(System.currentTimeMillis());
			String filename = "yixyun.upgrade." + ran.nextInt(100000) + ".apk";

			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

			String appname = context.getResources().getString(R.string.app_name);
			request.setDescription(appname);
			request.setTitle(appname);

			String path = Environment.DIRECTORY_DOWNLOADS;
			// If the directory constant contains "://", a plain "download" folder name is used
			// instead.
			if (path.contains("://")) {
				path = "download";
			}
			// Creates the public folder if it is absent and ignores mkdir's result; any exception
			// from building or enqueuing the request ends in the error toast below.
			Environment.getExternalStoragePublicDirectory(path).mkdir();
			request.setDestinationInExternalPublicDir(path, filename);
			DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
			// DownloadManager runs the transfer in the background and shows it in a notification
			// titled with the app name.
			manager.enqueue(request);
			NotificationsUtil.ToastLongMessage(context, "开始下载新版本");
		} catch (Exception e) {
			e.printStackTrace();
			NotificationsUtil.ToastLongMessage(context, "下载文件出错");
		}
	}

	/**
	 * 获取各版本信息
	 */
	CallBack callBack_app = new CallBack() {

		public void onSuccess(String result) {
			Gson gson = new Gson();
			// The TypeToken keeps the generic list type, so Gson builds Version objects rather
			// than maps.
			Type myClass = new TypeToken<ArrayList<Version>>() { }.getType();
			try {
				ArrayList<Version> listVersion = gson.fromJson(result, myClass); // 获取版本列表

				if (listVersion != null && listVersion.size() > 0) {
					// 只检查列表中的第一项
					if (listVersion.get(0).ostype != null && listVersion.get(0).ostype.equals("android")) {
						// A first entry whose ostype is not "android" leads to the up-to-date
						// toast, and no other entry is examined.
						version = listVersion.get(0); // 获取安卓的最新版本
						// For example, a server ver of "1.10" against an installed "1.9" compares
						// 10 with 9 and gives 1, so the upgrade panel opens.
						if (compareVersion(version.ver, getVersion()) > 0) {
							// 最新版本大于当前版本,提示升级
							if (!version.upgrade.equals("0")) {
								// 强制升级
								btnCancelVsersion.setText("退出");

							}
							// The description is replaced only when non-empty; otherwise the panel
							// keeps its current text.
							if (!TextUtils.isEmpty(version.description))
								textVersionDesc.setText(version.description);
							textVersionCode.setText("" + version.ver);
							includeVersion.setVisibility(View.VISIBLE);
						} else {
							NotificationsUtil.ToastLongMessage(context, "当前应用为最新版本");
						}

					}
					else{
						NotificationsUtil.ToastLongMessage(context, "当前应用为最新版本");
					}

				} else {
					NotificationsUtil.ToastLongMessage(context, "当前应用为最新版本");
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
			// Loading is hidden after both a parsed reply and a caught JsonParseException;
			// onFailure hides it for request failures.
			includeLoading.setVisibility(View.GONE);
		};

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			includeLoading.setVisibility(View.GONE);
		}
	};

	/**
	 * Shared member-info handler used by onResume, the retry button, the REFRESH broadcast and a
	 * successful token refresh.
	 */
	CallBack memberInfoCallBack = new CallBack() {

		public void onSuccess(String result) {
			Gson gson = new Gson();
			Type myClass = new TypeToken<ArrayList<UserResponse>>() { }.getType();
			try {
				ArrayList<UserResponse> listUserResponse = gson.fromJson(result, myClass);
				if (listUserResponse != null && listUserResponse.size() > 0) {
					// Only the first user record is read; an empty or null list leaves the
					// previous texts in place.
					textMoney.setText("¥" + listUserResponse.get(0).money);
					if(listUserResponse.get(0).exclusiveMoney==null){
						textExclusiveMoney.setText("¥0.00");
					}else{
						textExclusiveMoney.setText("¥" + listUserResponse.get(0).exclusiveMoney);
					}
					btnLogin.setText(listUserResponse.get(0).mobile);
					// isvip and vipdate come from preferences written by callBackIsVip, not from
					// this reply; substring(0,10) shows the first ten characters of the stored
					// date.
					if(Integer.valueOf(mApp.getPreference("local.solnomex.isvip")) == 0){
						textTel.setText("开通会员,专享低价>");
					}else{
						String vipdate=mApp
								.getPreference("local.solnomex.vipdate");
						textTel.setText("会员"+vipdate.substring(0,10)+"到期,续费>");
					}
					// Kept for the record-screen intents in onClick.
					chargeMoney=listUserResponse.get(0).money;
					yijinMoney =listUserResponse.get(0).exclusiveMoney;
					userPhone=listUserResponse.get(0).mobile;
				}

			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// Runs after a parse error too, so the content and settings icon appear with whatever
			// texts they held before.
			mScrollView.setVisibility(View.VISIBLE);
			includeLoading.setVisibility(View.GONE);
			imageSetting.setVisibility(View.VISIBLE);
		};

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			int code = this.getCode();
			// 403 asks refreshTokenCallBack for a new token, and loading stays visible meanwhile.
			// 401 ends the session: FINISH is broadcast and login opens. Any other code shows the
			// retry panel with the message.
			if (code == 403) {
				// 提示更换token
				new Api(refreshTokenCallBack, mApp).refreshToken(mApp.getrefreshToken());
			} else if (code == 401) {
				// 需要登录
				includeLoading.setVisibility(View.GONE);
				showmessage("登录状态失效，需重新登录");
				broadcastManager.sendBroadcast(new Intent("com.solnomex.FINISH"));
				startActivity(new Intent(context, UserLoginActivity.class));
			} else {
				includeLoading.setVisibility(View.GONE);
				textTips.setText(message);
				includeLL.setVisibility(View.VISIBLE);
			}

		}
	};

	/**
	 * 更换token之后的回调
	 */
	CallBack refreshTokenCallBack = new CallBack() {

		public void onSuccess(String result) {
			Gson gson = new Gson();
			try {
				UserResponse userResponse = gson.fromJson(result, UserResponse.class);
				// The new token is saved under the same key that onRefresh sends to getISVIP
				// before member info is fetched again. With no token, loading is hidden but no
				// error panel appears.
				if (userResponse != null && userResponse.token != null) {
					mApp.setPreference("local.solnomex.token", userResponse.token);
					new Api(memberInfoCallBack, mApp).getMemberInfo();
				} else
					includeLoading.setVisibility(View.GONE);
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
		};

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			includeLoading.setVisibility(View.GONE);
			textTips.setText(message);
			includeLL.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * 保存客服电话
	 */
	CallBack servicePhoneCallBack = new CallBack() {

		public void onSuccess(String result) {
			Gson gson = new Gson();
			Type myClass = new TypeToken<ArrayList<UserResponse>>() { }.getType();
			try {
				ArrayList<UserResponse> listUserResponse = gson.fromJson(result, myClass);
				if (listUserResponse != null && listUserResponse.size() > 0) {
				// Saved under the key that btnllSure reads to build its tel: URI.
				mApp.setPreference("solnomex_kf_number",
						listUserResponse.get(0).phone);
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
		};
	};
	CallBack payPwdCallBack = new CallBack() {

		public void onSuccess(String result) {
			Gson gson = new Gson();
			Type myClass = new TypeToken<ArrayList<UserResponse>>() { }.getType();
			try {
				ArrayList<UserResponse> listUserResponse = gson.fromJson(result, myClass);
				if (listUserResponse != null && listUserResponse.size() > 0) {
					Intent intent=new Intent(context,UserSetpaypwdActivity.class);
					// hasPayPwd is compared as the string "true"; null or any other value opens
					// the screen in set-password mode, type 0.
					if(listUserResponse.get(0).hasPayPwd != null && listUserResponse.get(0).hasPayPwd.equals("true")){
						intent.putExtra("type",1);//修改密码
					}else{
						intent.putExtra("type",0);//设置密码
					}
					startActivity(intent);
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		};

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
		}
	};
	/**
	 * 会员状态的回调
	 */
	UserIsVipResponse isVipResponse;
	CallBack callBackIsVip = new CallBack() {

		public void onSuccess(String result) {
			Gson gson = new Gson();
				try {
					// The reply is kept in a field as well as in preferences.
					isVipResponse = gson.fromJson(result, UserIsVipResponse.class);
					if (isVipResponse!=null) {
						// Any nonzero isVip is stored as "1". vipDate and svipLevel are saved as
						// received, and the VIP line is redrawn the same way memberInfoCallBack
						// does it.
						if(Integer.valueOf(isVipResponse.isVip) == 0){
							mApp.setPreference("local.solnomex.isvip", "0");
						}else{
							mApp.setPreference("local.solnomex.isvip", "1");
						}
						mApp.setPreference("local.solnomex.vipdate", isVipResponse.vipDate);
						mApp.setPreference("local.solnomex.sviplevel", isVipResponse.svipLevel);
						if(Integer.valueOf(isVipResponse.isVip) == 0){
							textTel.setText("开通会员,专享低价>");
						}else{
							String vipdate=isVipResponse.vipDate;
							textTel.setText("会员"+vipdate.substring(0,10)+"到期,续费>");
						}
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				}
		};
	};
	/**
	 * Whole days from now until date, which must match yyyy-MM-dd HH:mm:ss or ParseException is
	 * thrown.
	 */
	private Long getLastDay(String date) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 当前日期
		Date currDate = new Date(System.currentTimeMillis());
		// 传递进来的日期
		Date endDate = sdf.parse(date);

		// Integer division truncates toward zero, so a date 36 hours ahead gives 1 and one 36
		// hours past gives -1.
		long between = (endDate.getTime() - currDate.getTime()) / (24 * 60 * 60 * 1000);
		return between;
	}
}
