/*
 * Checks how MainActivity keeps the session. It covers the cart badge and VIP flag loaded from the
 * server, recovery from an expired access token by refreshing it, and the session's end when the
 * refresh itself is refused. It also covers the double back press, which exits and closes other
 * open screens, and the push bind broadcast sent at start. Tests change token state directly in
 * the Store and in preferences, then make MainActivity request again through a local CART_UPDATE
 * broadcast.
 */
package com.solnomex.app;

import static com.solnomex.app.AccountTest.click;
import static com.solnomex.app.AccountTest.open;
import static com.solnomex.app.AccountTest.toast;
import static com.solnomex.app.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.solnomex.app.user.AddressAddActivity;
import com.solnomex.app.user.UserLoginActivity;
import com.solnomex.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S4 session upkeep (VIP, cart badge, 403 → refresh, 401 → login), S5 back and FINISH, V5 push. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	/**
	 * The application singleton whose token preferences the tests overwrite and read.
	 */
	MainApplication app;
	Store store;

	@Before
	public void setUp() throws Exception {
		store = TestEnv.server().store();
		app = MainApplication.getInstance();
	}

	/**
	 * Local broadcast that the badge test uses to make MainActivity fetch the cart again with the
	 * current tokens.
	 */
	static void cartUpdate(MainActivity main) {
		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("solnomex.user.info.CART_UPDATE"));
	}

	@Test
	public void badgeAndVipFollowTheServerThrough403RefreshUntil401EndsTheSession() throws Exception {
		String mobile = "13900000420";
		TestEnv.login(mobile);
		store.setVip(mobile, 30);
		// The badge adds the second arguments: 2 + 1 = 3; the third call below adds 1 for 4.
		TestEnv.call(api -> api.addToShopCart("101", "2", "1"));
		TestEnv.call(api -> api.addToShopCart("102", "1", "1"));
		MainActivity main = open(MainActivity.class, new Intent());
		TextView badge = main.findViewById(R.id.textMyTag);
		TestEnv.waitFor(() -> badge.isShown() && badge.getText().toString().equals("3"));
		assertEquals("1", app.getPreference("local.solnomex.isvip"));

		TestEnv.call(api -> api.addToShopCart("103", "1", "1"));
		String old = app.getToken();
		// Only the access token is expired, so the refresh succeeds, the request is retried, the
		// badge reaches 4 and a new token is stored.
		store.expireToken(old);
		cartUpdate(main);
		TestEnv.waitFor(() -> badge.getText().toString().equals("4"));
		assertNotEquals(old, app.getToken());

		// With the refresh token also bad, the refresh fails: the session ends, MainActivity
		// finishes and login starts.
		app.setPreference("local.solnomex.REFRESHTOKEN", "bad");
		store.expireToken(app.getToken());
		cartUpdate(main);
		toast("登录状态失效，需重新登录");
		TestEnv.waitFor(() -> main.isFinishing());
		assertFalse(app.isLogged());
		TestEnv.started(UserLoginActivity.class);
	}

	@Test
	public void addressSubmitWithoutASessionClosesScreensAndOpensLogin() {
		MainActivity main = open(MainActivity.class, new Intent());
		AddressAddActivity add = open(AddressAddActivity.class, new Intent());
		type(add, R.id.editName, "王五");
		type(add, R.id.editTel, "13900000421");
		type(add, R.id.editAddress, "苏州吴中区5号");
		// With no login at all, submitting the form ends the session the same way and closes
		// MainActivity as well.
		click(add, R.id.btnSub);
		toast("登录状态失效，需重新登录");
		TestEnv.waitFor(() -> main.isFinishing());
		TestEnv.started(UserLoginActivity.class);
	}

	@Test
	public void backTwiceExitsAndFinishClosesOpenScreens() {
		MainActivity main = open(MainActivity.class, new Intent());
		UserLoginActivity login = open(UserLoginActivity.class, new Intent());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only toasts and keeps MainActivity; the second finishes it, and the
		// login screen opened earlier is closed too.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		toast("再按一次退出衣香云");
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
		TestEnv.waitFor(() -> login.isFinishing());
	}

	/**
	 * Counts the ACTION_BIND broadcasts the application has sent, as recorded by its Robolectric
	 * shadow.
	 */
	static int pushStarts() {
		int n = 0;
		for (Intent i : shadowOf(MainApplication.getInstance()).getBroadcastIntents())
			if (PushMessageReceiver.ACTION_BIND.equals(i.getAction()))
				n++;
		return n;
	}

	@Test
	public void pushBindAtStartIsStoredAndLoginStopsRegistering() {
		// Start sends one bind and stores the push flag; opening the login screen afterwards must
		// not send another.
		open(MainActivity.class, new Intent());
		assertEquals(1, pushStarts());
		TestEnv.waitFor(() -> "1".equals(app.getPreference("local.solnomex.xxxxPUSH")));
		open(UserLoginActivity.class, new Intent());
		assertEquals(1, pushStarts());
	}
}
