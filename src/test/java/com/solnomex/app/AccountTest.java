/*
 * Drives the account screens end to end under Robolectric against the test server, then checks
 * both what the screens show and what the server's Store and the app's preferences hold
 * afterwards. Each test opens a screen with open, fills fields with type, presses buttons with
 * click and waits for toasts with toast. A screen the app launches is taken from TestEnv.started
 * and opened explicitly. Verification codes are read straight from the Store, and each test signs
 * in with its own mobile number, so the members the tests create stay apart.
 */
package com.solnomex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.solnomex.app.user.UserBindNewTelActivity;
import com.solnomex.app.user.UserLoginActivity;
import com.solnomex.app.user.UserNumberSafeActivity;
import com.solnomex.app.user.UserServiceActivity;
import com.solnomex.app.user.UserSetpaypwdActivity;
import com.solnomex.app.user.UserSettingActivity;
import com.solnomex.app.user.UserThirdActivity;
import com.solnomex.app.user.UserUnbindTelActivity;
import com.solnomex.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** A1–A5: SMS and third-party login, phone change, settings and pay password, through their screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The application singleton, read for stored preferences, tokens and login state.
	 */
	MainApplication app;
	Store store;

	@Before
	public void setUp() throws Exception {
		// The server-side store the tests query for sent codes, SMS texts, members and tokens.
		store = TestEnv.server().store();
		app = MainApplication.getInstance();
	}

	/**
	 * Runs the activity through create, start and resume with the given intent. Robolectric only
	 * records activities the app starts, so each test opens those screens itself with this helper.
	 */
	static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/**
	 * Casts to TextView so the same helper fills EditText fields.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Polls until the latest toast has exactly this text, so a toast raised after an asynchronous
	 * server reply still matches. Only the most recent toast is compared.
	 */
	static void toast(String text) {
		TestEnv.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void smsLoginRefusesMistakesThenStoresTheSession() {
		String mobile = "13900000401";
		// Opened with the type extra set to 1; the steps below use the phone and code fields of
		// that mode.
		UserLoginActivity login = open(UserLoginActivity.class, new Intent().putExtra("type", 1));
		// Submitting with no phone number must be refused on the device, before any code is
		// requested.
		click(login, R.id.btnSub);
		toast("请输入正确的手机号");
		type(login, R.id.editPhone, mobile);
		click(login, R.id.textGetcode);
		toast("短信发送成功,请注意查收");
		// The second argument selects which kind of stored code to read; this screen's request
		// uses the empty kind.
		String code = store.lastCode(mobile, "");
		// Builds a code that always differs from the real one: "1111" when the real code is
		// "0000", otherwise "0000".
		type(login, R.id.editCode, code.equals("0000") ? "1111" : "0000");
		click(login, R.id.btnSub);
		toast("验证码错误");
		assertFalse(app.isLogged());
		type(login, R.id.editCode, code);
		click(login, R.id.btnSub);
		// The isvip preference is written while the session is stored, so the checks below wait
		// for it to become "0".
		TestEnv.waitFor(() -> "0".equals(app.getPreference("local.solnomex.isvip")));
		assertTrue(login.isFinishing());
		assertEquals(mobile, app.getPreference("local.solnomex.phone"));
		assertEquals(store.member(mobile).refreshToken, app.getrefreshToken());
		// A real API call with the stored credentials must not answer with a FAIL prefix, which
		// shows the saved session works on the server.
		assertFalse(TestEnv.call(api -> api.getMemberInfo()).startsWith("FAIL"));
		TestEnv.started(MainActivity.class);
	}

	@Test
	public void wechatLoginBindsAPhoneOnceThenLogsStraightIn() {
		String mobile = "13900000402";
		UserLoginActivity login = open(UserLoginActivity.class, new Intent());
		// With no matching app installed, the QQ button only shows a toast and starts no screen.
		click(login, R.id.ImageQQ);
		toast("请先安装QQ");
		// Registers a bare package record with the shadow package manager, so the app sees the
		// third-party app as installed.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		click(login, R.id.ImageWeixin);
		// For a number that is not yet bound, the third-party button starts the binding screen;
		// its intent is opened here.
		UserThirdActivity third = open(UserThirdActivity.class, TestEnv.started(UserThirdActivity.class));
		type(third, R.id.editPhone, mobile);
		click(third, R.id.textGetcode);
		toast("短信发送成功,请注意查收");
		type(third, R.id.editCode, store.lastCode(mobile));
		click(third, R.id.btnSub);
		TestEnv.waitFor(() -> third.isFinishing());
		assertTrue(login.isFinishing());
		assertEquals(mobile, app.getPreference("local.solnomex.phone"));
		assertEquals("wx-unionid-2001", store.member(mobile).wechatId);
		TestEnv.started(MainActivity.class);
		// bound now: the next WeChat sign-in goes straight in
		app.setPreference("local.solnomex.token", "");
		// Clearing the phone as well as the token leaves no local session, so the login screen
		// must sign in from scratch.
		app.setPreference("local.solnomex.phone", "");
		UserLoginActivity again = open(UserLoginActivity.class, new Intent());
		click(again, R.id.ImageWeixin);
		// This time no binding screen is expected: the login screen finishes by itself once signed
		// in.
		TestEnv.waitFor(() -> again.isFinishing());
		assertEquals(mobile, app.getPreference("local.solnomex.phone"));
		assertTrue(app.isLogged());
	}

	@Test
	public void changePhoneVerifiesTheOldOneThenBindsTheNewOne() throws Exception {
		String old = "13900000403", neu = "13900000404";
		// The token from this login is kept so the check at the end can show that the number
		// change issued a new one.
		TestEnv.login(old);
		String token = app.getToken();
		UserServiceActivity service = open(UserServiceActivity.class, new Intent());
		click(service, R.id.llayoutAccountSafe);
		UserNumberSafeActivity safe = open(UserNumberSafeActivity.class, TestEnv.started(UserNumberSafeActivity.class));
		assertEquals(old, ((TextView) safe.findViewById(R.id.photo_number)).getText().toString());
		click(safe, R.id.layout_unbind_photo);
		UserUnbindTelActivity unbind = open(UserUnbindTelActivity.class, TestEnv.started(UserUnbindTelActivity.class));
		click(unbind, R.id.textGetcode);
		// The code request raises no toast that is checked here, so the test waits for the server
		// to store a code of kind chgoldphone.
		TestEnv.waitFor(() -> store.lastCode(old, "chgoldphone") != null);
		// A two-digit code is refused on the device with a different toast from the one for a
		// wrong full-length code.
		type(unbind, R.id.editCode, "12");
		click(unbind, R.id.btnSub);
		toast("验证码输入错误");
		String code = store.lastCode(old, "chgoldphone");
		type(unbind, R.id.editCode, code.equals("0000") ? "1111" : "0000");
		click(unbind, R.id.btnSub);
		// The overlay is visible while the check is in flight and hides when the wrong-code reply
		// arrives.
		assertTrue(unbind.findViewById(R.id.llayoutOverView).isShown());
		TestEnv.waitFor(() -> !unbind.findViewById(R.id.llayoutOverView).isShown());
		toast("验证码错误");
		type(unbind, R.id.editCode, code);
		click(unbind, R.id.btnSub);
		UserBindNewTelActivity bind = open(UserBindNewTelActivity.class, TestEnv.started(UserBindNewTelActivity.class));
		// Entering the current number as the new one is refused before any code is sent.
		type(bind, R.id.bind_phone_number, old);
		click(bind, R.id.textGetcode);
		toast("手机号相同");
		type(bind, R.id.bind_phone_number, neu);
		click(bind, R.id.textGetcode);
		TestEnv.waitFor(() -> store.lastCode(neu, "chgnewphone") != null);
		type(bind, R.id.bind_phone_code, store.lastCode(neu, "chgnewphone"));
		click(bind, R.id.btnSub);
		TestEnv.waitFor(() -> neu.equals(app.getPreference("local.solnomex.phone")));
		// After the change the old member record is gone and the new number's member holds the
		// stored refresh token.
		assertNotEquals(token, app.getToken());
		assertNull(store.member(old));
		assertEquals(store.member(neu).refreshToken, app.getrefreshToken());
	}

	@Test
	public void settingsClearTheCacheAndLogOutClosingScreens() throws Exception {
		TestEnv.login("13900000405");
		MainActivity main = open(MainActivity.class, new Intent());
		UserSettingActivity setting = open(UserSettingActivity.class, new Intent());
		// Writes a 2048-byte file into the cache directory so the size label has a non-zero
		// kilobyte figure.
		try (FileOutputStream out = new FileOutputStream(new File(setting.getCacheDir(), "img.cache"))) {
			out.write(new byte[2048]);
		}
		click(setting, R.id.llayoutClear);
		TextView label = setting.findViewById(R.id.textClear);
		// The label must read a kilobyte size that starts with a digit from 1 to 9, so an empty
		// cache fails the check.
		assertTrue(label.getText().toString().matches("清除缓存（[1-9][0-9.]*K）"));
		click(setting, R.id.btnllSure);
		assertEquals("清除缓存（0M）", label.getText().toString());
		assertEquals(0, setting.getCacheDir().list().length);
		// The logout confirmation reuses the same btnllSure button as the cache dialog.
		click(setting, R.id.llayoutOut);
		assertEquals("您确定要注销登录吗?", ((TextView) setting.findViewById(R.id.textllDesc)).getText().toString());
		click(setting, R.id.btnllSure);
		assertFalse(app.isLogged());
		assertEquals("", app.getPreference("local.solnomex.phone"));
		assertTrue(setting.isFinishing());
		// Logging out finishes both the settings screen and the main screen, then starts the login
		// screen.
		TestEnv.waitFor(() -> main.isFinishing());
		TestEnv.started(UserLoginActivity.class);
	}

	@Test
	public void payPasswordIsSetChangedAndResentBySms() throws Exception {
		String mobile = "13900000406";
		TestEnv.login(mobile);
		// Type 0 is the first-time set form, with a password field and a repeat field.
		UserSetpaypwdActivity set = open(UserSetpaypwdActivity.class, new Intent().putExtra("type", 0));
		type(set, R.id.editPwd, "123456");
		type(set, R.id.editPwdAgain, "123457");
		click(set, R.id.btnSub);
		toast("两次密码不相同！");
		type(set, R.id.editPwdAgain, "123456");
		click(set, R.id.btnSub);
		TestEnv.waitFor(() -> set.isFinishing());
		assertEquals("123456", store.member(mobile).payPwd);
		// Type 1 is the change form: editPwd takes the old password and the other two fields take
		// the new one twice.
		UserSetpaypwdActivity change = open(UserSetpaypwdActivity.class, new Intent().putExtra("type", 1));
		type(change, R.id.editPwd, "000000");
		type(change, R.id.editPwdAgain, "654321");
		type(change, R.id.editPwdAgain3, "654321");
		click(change, R.id.btnSub);
		// A wrong old password shows the overlay, then leaves the stored password unchanged.
		assertTrue(change.findViewById(R.id.llayoutOverView).isShown());
		TestEnv.waitFor(() -> !change.findViewById(R.id.llayoutOverView).isShown());
		assertEquals("123456", store.member(mobile).payPwd);
		type(change, R.id.editPwd, "123456");
		click(change, R.id.btnSub);
		TestEnv.waitFor(() -> change.isFinishing());
		assertEquals("654321", store.member(mobile).payPwd);
		// The forgot link and its confirmation make the server generate a new password and text
		// it. The SMS must contain the new stored value, which must differ from 654321.
		click(change, R.id.textForget);
		click(change, R.id.btnllSure);
		toast("短信已发送,请注意查收");
		assertTrue(store.lastSms(mobile).contains(store.member(mobile).payPwd));
		assertNotEquals("654321", store.member(mobile).payPwd);
	}
}
