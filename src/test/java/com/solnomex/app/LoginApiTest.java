package com.solnomex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The request path: Api through Client and BaseApi to the backend replacement and back. */
@RunWith(RobolectricTestRunner.class)
public class LoginApiTest {

	@Before
	public void setUp() {
		TestEnv.server();
	}

	@Test
	public void smsLoginGivesATokenTheServerAccepts() throws Exception {
		TestEnv.login("13800000001");
		String token = MainApplication.getInstance().getToken();
		assertFalse(token.isEmpty());
		String vip = TestEnv.call(api -> api.getISVIP(token));
		assertFalse(vip, vip.startsWith("FAIL"));
	}

	@Test
	public void wrongCodeIsRefusedWithTheServersMessage() {
		TestEnv.call(api -> api.fetchAuthCode("13800000002", null));
		String wrong = TestEnv.server.store().lastCode("13800000002").equals("000000") ? "111111" : "000000";
		String got = TestEnv.call(api -> api.verifySMSLogin("13800000002", wrong));
		assertTrue(got, got.startsWith("FAIL 500 "));
		assertTrue(got, got.length() > "FAIL 500 ".length());
	}

	@Test
	public void expiredTokenGives403AndRefreshGivesANewOne() throws Exception {
		TestEnv.login("13800000003");
		MainApplication app = MainApplication.getInstance();
		String old = app.getToken();
		TestEnv.server.store().expireToken(old);
		assertTrue(TestEnv.call(api -> api.getAccountMoney()).startsWith("FAIL 403"));
		JSONObject renewed = new JSONObject(TestEnv.call(api -> api.refreshToken(app.getrefreshToken())));
		assertNotEquals(old, renewed.getString("token"));
		app.setPreference("local.solnomex.token", renewed.getString("token"));
		assertFalse(TestEnv.call(api -> api.getAccountMoney()).startsWith("FAIL"));
		assertEquals("FAIL 401", TestEnv.call(api -> api.refreshToken("bad")).substring(0, 8));
	}
}
