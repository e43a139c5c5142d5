/*
 * Drives MainActivity's My tab and the address screens through Robolectric against the in-process
 * server that TestEnv.server() starts. Tests set up data directly on the server's Store, such as
 * money, VIP days, the app version, expired tokens and addresses. They log a mobile in with
 * TestEnv.login, then tap views and wait with TestEnv.waitFor until the main looper has delivered
 * the replies. The helpers myTab, rows, row and addAddress are shared by the tests to reach the
 * fragment's view, the rows of the address list and the add form.
 */
package com.solnomex.app;

import static com.solnomex.app.AccountTest.click;
import static com.solnomex.app.AccountTest.open;
import static com.solnomex.app.AccountTest.toast;
import static com.solnomex.app.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solnomex.app.fragment.MyFragment;
import com.solnomex.app.type.AddressType;
import com.solnomex.app.user.AddressAddActivity;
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
import com.solnomex.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A6 the My tab and its entries, A7 addresses, through their screens. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

	/**
	 * Server-side data of the shared server; tests read and change balances, tokens and addresses
	 * through it instead of through the app.
	 */
	Store store;

	/**
	 * TestEnv.server() starts the server only on its first call, repoints Client at it and drops a
	 * LocalBroadcastManager left from an earlier test's application, so it has to run before any
	 * activity is opened.
	 */
	@Before
	public void setUp() throws Exception {
		store = TestEnv.server().store();
	}

	/**
	 * Taps the My tab button and returns MyFragment's root view; callers search this view, not the
	 * activity, for the tab's entries.
	 */
	static View myTab(MainActivity main) {
		main.findViewById(R.id.ly_my).performClick();
		// Checking isVisible as well as the type waits out the fragment transaction, which commits
		// on the main looper that waitFor idles.
		TestEnv.waitFor(() -> main.currentFragment instanceof MyFragment && main.currentFragment.isVisible());
		return main.currentFragment.getView();
	}

	@Test
	public void myTabShowsTheAccountOpensItsEntriesAndOffersAnUpdate() throws Exception {
		// While logged out the tab shows the log-in text, and the address entry only toasts
		// instead of opening its screen.
		View out = myTab(open(MainActivity.class, new Intent()));
		assertTrue(TestEnv.texts(out).contains("立即登录"));
		out.findViewById(R.id.llayoutAddress).performClick();
		toast("请先登录");
		out.findViewById(R.id.btnLogin).performClick();
		// The default 0 of getIntExtra makes a missing type extra fail the check for 1.
		assertEquals(1, TestEnv.started(UserLoginActivity.class).getIntExtra("type", 0));

		String mobile = "13900000410";
		TestEnv.login(mobile);
		// 12.5 must later appear formatted with two decimals as ¥12.50.
		store.addMoney(mobile, 12.5);
		store.setVip(mobile, 30);
		MainActivity main = open(MainActivity.class, new Intent());
		// The VIP flag is a preference filled from the account request; waiting for it first keeps
		// the tab checks from racing that request.
		TestEnv.waitFor(() -> "1".equals(MainApplication.getInstance().getPreference("local.solnomex.isvip")));
		View my = myTab(main);
		// texts() collects only shown TextViews, so hidden placeholders cannot satisfy this wait.
		TestEnv.waitFor(() -> TestEnv.texts(my).contains(mobile) && TestEnv.texts(my).contains("¥12.50"));
		// The regex checks only the yyyy-MM-dd shape of the expiry date, because the actual day
		// depends on when the test runs.
		assertTrue(TestEnv.texts(my).matches(".*会员\\d{4}-\\d\\d-\\d\\d到期,续费>.*"));
		// ids and screens are parallel arrays of 14 entries: tapping ids[i] must start screens[i];
		// the first two entries both lead to UserRecordActivity and textTel leads to
		// OpenVIPActivity.
		int[] ids = { R.id.llayoutPayment, R.id.llayoutExclusiveMoney, R.id.llcharge, R.id.llayoutPackage, R.id.llayoutShare,
				R.id.couponcenter, R.id.llayoutAddress, R.id.llayoutCoupon, R.id.llayoutService, R.id.textTel, R.id.imageSetting,
				R.id.getVoucher, R.id.often_questions, R.id.llayoutPaySet };
		Class<?>[] screens = { UserRecordActivity.class, UserRecordActivity.class, UserChargeActivity.class,
				UserMyPackageActivity.class, UserShareActivity.class, UserCouponCenterActivity.class, AddressListActivity.class,
				UserMyCouponActivity.class, UserServiceActivity.class, OpenVIPActivity.class, UserSettingActivity.class,
				GetVoucherActivity.class, UserServiceInfoActivity.class, UserSetpaypwdActivity.class };
		// TestEnv.started skips other started intents on the way, and times out after 20 s if the
		// expected activity never starts.
		for (int i = 0; i < ids.length; i++) {
			my.findViewById(ids[i]).performClick();
			TestEnv.started(screens[i]);
		}

		// With the server still on its starting version, the check only toasts that the app is
		// current.
		my.findViewById(R.id.llayoutVersion).performClick();
		toast("当前应用为最新版本");
		// Publishing 1.1 with a download URL on the local server makes the next check show the
		// update panel; the finally block puts 1.0 back so later tests see no update.
		store.setAppVersion("android", "1.1", "http://127.0.0.1:" + TestEnv.server.port() + "/app-1.1.apk", "0");
		try {
			my.findViewById(R.id.llayoutVersion).performClick();
			TestEnv.waitFor(() -> my.findViewById(R.id.includeVersion).isShown());
			assertEquals("1.1", ((TextView) my.findViewById(R.id.textVersionCode)).getText().toString());
			my.findViewById(R.id.btnSureVsersion).performClick();
			toast("开始下载新版本");
			DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
			// Confirming the update must enqueue exactly one DownloadManager request, counted
			// through Robolectric's shadow.
			assertEquals(1, shadowOf(dm).getRequestCount());

			// The installed versionName becomes 1.9 and the server offers 1.10, a pair that plain
			// string comparison would put in the other order, so the panel must still appear.
			shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "1.9";
			store.setAppVersion("android", "1.10", "", "0");
			my.findViewById(R.id.llayoutVersion).performClick();
			TestEnv.waitFor(() -> my.findViewById(R.id.includeVersion).isShown());
			assertEquals("1.10", ((TextView) my.findViewById(R.id.textVersionCode)).getText().toString());
		} finally {
			store.setAppVersion("android", "1.0", "", "0");
		}
	}

	@Test
	public void myTabShowsWhyWhenTheSessionCannotBeRenewed() throws Exception {
		String mobile = "13900000414";
		TestEnv.login(mobile);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		View my = myTab(controller.get());
		// Waiting for the account to load and the loading overlay to close means the later checks
		// see only what the failed refresh causes.
		TestEnv.waitFor(() -> TestEnv.texts(my).contains(mobile) && !my.findViewById(R.id.includeLoading).isShown());
		// A bad refresh token plus an expired access token make both the request and its refresh
		// fail; getToken is read while still current so the right token is expired.
		MainApplication.getInstance().setPreference("local.solnomex.REFRESHTOKEN", "bad");
		store.expireToken(MainApplication.getInstance().getToken());
		// Pausing and resuming the activity is what lets the tab request the account again, now
		// with the dead session.
		controller.pause().resume();
		// The includeLL panel with the tip text is expected in place of a loading overlay that
		// stays up.
		TestEnv.waitFor(() -> my.findViewById(R.id.includeLL).isShown());
		assertFalse(my.findViewById(R.id.includeLoading).isShown());
		assertEquals("登录状态失效，需重新登录", ((TextView) my.findViewById(R.id.textTips)).getText().toString());
	}

	/**
	 * The list id names a pull-to-refresh wrapper; the rows live in its inner ListView.
	 */
	static ListView rows(AddressListActivity list) {
		return ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
	}

	/**
	 * Builds row i from the adapter with no convertView, so the row exists even if it is not laid
	 * out; each call returns a new view.
	 */
	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	/**
	 * Taps add on the list, opens the add screen with the intent the list started, fills name,
	 * phone and address, optionally marks the address as default, then submits. The form is
	 * returned so the caller can wait for it to finish or correct a field and resubmit.
	 */
	static AddressAddActivity addAddress(AddressListActivity list, String name, String tel, String address, boolean def) {
		click(list, R.id.btnAdd);
		AddressAddActivity add = open(AddressAddActivity.class, TestEnv.started(AddressAddActivity.class));
		type(add, R.id.editName, name);
		type(add, R.id.editTel, tel);
		type(add, R.id.editAddress, address);
		if (def)
			click(add, R.id.btnDefault);
		click(add, R.id.btnSub);
		return add;
	}

	@Test
	public void addressesAreAddedEditedMadeDefaultDeletedAndPicked() throws Exception {
		String mobile = "13900000411";
		TestEnv.login(mobile);
		AddressListActivity list = open(AddressListActivity.class, new Intent());
		// A new mobile has no addresses, so the empty view must show before anything is added.
		TestEnv.waitFor(() -> list.findViewById(R.id.includEmpty).isShown());
		// Phone 123 is refused on the form with a toast, so the same form is corrected and
		// resubmitted.
		AddressAddActivity add = addAddress(list, "张三", "123", "苏州工业园区1号", false);
		toast("请输入正确的手机号!");
		type(add, R.id.editTel, "13900000412");
		click(add, R.id.btnSub);
		TestEnv.waitFor(() -> add.isFinishing());
		// The second address is submitted as the default one.
		AddressAddActivity second = addAddress(list, "李四", "13900000413", "苏州姑苏区2号", true);
		TestEnv.waitFor(() -> second.isFinishing());
		ListView lv = rows(list);
		TestEnv.waitFor(() -> lv.getAdapter().getCount() == 2);
		// The default address is listed first even though it was added last.
		assertEquals("李四 13900000413", ((TextView) row(lv, 0).findViewById(R.id.textInfo)).getText().toString());
		assertTrue(row(lv, 0).findViewById(R.id.btnDefault).isSelected());

		// Edit opens the same add screen filled from the row; only the address is changed.
		row(lv, 1).findViewById(R.id.llayoutEdit).performClick();
		AddressAddActivity edit = open(AddressAddActivity.class, TestEnv.started(AddressAddActivity.class));
		assertEquals("张三", ((TextView) edit.findViewById(R.id.editName)).getText().toString());
		type(edit, R.id.editAddress, "苏州工业园区3号");
		click(edit, R.id.btnSub);
		TestEnv.waitFor(() -> "苏州工业园区3号".equals(((TextView) row(lv, 1).findViewById(R.id.textAddress)).getText().toString()));

		// Making row 1 the default moves it to the top, so row 1 then holds the other address,
		// which is deleted after the confirm button.
		row(lv, 1).findViewById(R.id.btnDefault).performClick();
		TestEnv.waitFor(() -> "张三 13900000412".equals(((TextView) row(lv, 0).findViewById(R.id.textInfo)).getText().toString()));
		row(lv, 1).findViewById(R.id.llayoutDel).performClick();
		click(list, R.id.btnSure);
		toast("删除收货地址成功！");
		TestEnv.waitFor(() -> lv.getAdapter().getCount() == 1);
		// The server keeps one address, the edited one.
		assertEquals(1, store.addresses(mobile).size());
		assertEquals("张三", store.addresses(mobile).get(0).name);

		// The one-slot array lets the anonymous receiver hand the picked address back to the test.
		AddressType[] picked = new AddressType[1];
		// type 1 opens the list for picking: a row tap sends the address in a local broadcast and
		// finishes the list.
		AddressListActivity pick = open(AddressListActivity.class, new Intent().putExtra("type", 1));
		// The receiver is registered before the row is tapped, so the broadcast cannot be missed.
		LocalBroadcastManager.getInstance(pick).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				picked[0] = (AddressType) intent.getSerializableExtra("addressType");
			}
		}, new IntentFilter("solnomex.user.info.ADDRESS_SELECT"));
		TestEnv.waitFor(() -> rows(pick).getAdapter().getCount() == 1);
		row(rows(pick), 0).findViewById(R.id.llayoutAddress).performClick();
		TestEnv.waitFor(() -> picked[0] != null);
		assertEquals("苏州工业园区3号", picked[0].address);
		assertTrue(pick.isFinishing());
	}

	@Test
	public void addressSubmitWhoseTokenRefreshIsRefusedFreesTheForm() throws Exception {
		String mobile = "13900000414";
		TestEnv.login(mobile);
		MainApplication.getInstance().setPreference("local.solnomex.REFRESHTOKEN", "bad");
		store.expireToken(MainApplication.getInstance().getToken());
		AddressAddActivity add = open(AddressAddActivity.class, new Intent());
		type(add, R.id.editName, "王五");
		type(add, R.id.editTel, "13900000415");
		type(add, R.id.editAddress, "苏州吴中区5号");
		click(add, R.id.btnSub);
		// Right after submit, the overlay covers the form while the request and the refresh run.
		assertTrue(add.findViewById(R.id.llayoutOverView).isShown());
		toast("登录状态失效，需重新登录");
		// After the refusal toast the overlay is gone again, and the store shows nothing was
		// saved.
		assertFalse(add.findViewById(R.id.llayoutOverView).isShown());
		assertTrue(store.addresses(mobile).isEmpty());
	}

	@Test
	public void tenOrMoreAddressesAreListedOnce() throws Exception {
		String mobile = "13900000416";
		TestEnv.login(mobile);
		// Twelve addresses are created through Api before the list opens.
		for (int i = 0; i < 12; i++) {
			String n = "苏州" + i + "号";
			TestEnv.call(api -> api.addMemberAddress(mobile, n, "王五", 0));
		}
		ListView lv = rows(open(AddressListActivity.class, new Intent()));
		TestEnv.waitFor(() -> lv.getAdapter().getCount() == 12);
		// For two seconds each poll scrolls to the last row; a further page load that appended
		// rows would change the count from 12, end the wait early and fail the assert.
		long end = System.currentTimeMillis() + 2000;
		TestEnv.waitFor(() -> {
			lv.setSelection(lv.getCount() - 1);
			return System.currentTimeMillis() > end || lv.getAdapter().getCount() != 12;
		});
		assertEquals(12, lv.getAdapter().getCount());
	}

	@Test
	public void addressListEndsTheSessionWhenTheTokenRefreshFails() throws Exception {
		MainApplication app = MainApplication.getInstance();
		TestEnv.login("13900000417");
		app.setPreference("local.solnomex.REFRESHTOKEN", "bad");
		store.expireToken(app.getToken());
		// Loading the list with a refused refresh starts the login screen and leaves no loading
		// overlay.
		AddressListActivity list = open(AddressListActivity.class, new Intent());
		TestEnv.started(UserLoginActivity.class);
		assertFalse(list.findViewById(R.id.llayoutOverView).isShown());
	}
}
