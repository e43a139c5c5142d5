/*
 * Drives OrderPayActivity under Robolectric against the test server that TestEnv provides.
 * payable() creates an order in the server's Store and moves it to the payable state. open()
 * launches the activity with the extras the order list passes and waits for the member data to
 * load. password() fills the six one-digit boxes and confirms. Each test then sets balances or a
 * pay password in the Store, clicks through the screen, and checks toasts, visibility and the
 * Store's order and member fields, using its own mobile number.
 */
package com.solnomex.app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solnomex.app.MainApplication;
import com.solnomex.app.R;
import com.solnomex.app.TestEnv;
import com.solnomex.app.type.OrderSubType;
import com.solnomex.app.user.UserSetpaypwdActivity;
import com.solnomex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** O5: paying an order in OrderPayActivity, opened as the order list opens it. */
@RunWith(RobolectricTestRunner.class)
public class PayOrderTest {

	/** A laundry order of two shirts (first order: 18.00), washed and ready to pay (4 / 430). */
	static Store.Order payable(String mobile) throws Exception {
		Store st = TestEnv.server().store();
		TestEnv.login(mobile);
		TestEnv.call(api -> api.newOrder("[{\"productId\":\"101\",\"productNumber\":2}]", 1, "", "", "", "SZ0001", "",
				new String[0], ""));
		// get(0) takes the first order listed for this number, which the test expects to be the
		// one just created.
		Store.Order o = st.orders(mobile).get(0);
		st.setOrderStatus(o.id, 4, 430);
		return o;
	}

	static ActivityController<OrderPayActivity> open(Store.Order o) {
		OrderSubType sub = new OrderSubType();
		sub.orderId = o.id;
		// type 2 and sub_money equal to the order's total are what the activity receives for an
		// existing order.
		Intent i = new Intent(MainApplication.getInstance(), OrderPayActivity.class).putExtra("orderSubType", sub)
				.putExtra("type", 2).putExtra("sub_money", o.pricing.total);
		ActivityController<OrderPayActivity> c = Robolectric.buildActivity(OrderPayActivity.class, i).setup();
		// The member's balances arrive asynchronously, and userResponse stays null until then, so
		// clicks made earlier would act on no data.
		TestEnv.waitFor(() -> c.get().userResponse != null);
		return c;
	}

	static void password(OrderPayActivity pay, String digits) {
		// digits may be at most six characters, one per box in order; "12345" fills five boxes and
		// leaves the sixth empty.
		int[] ids = { R.id.editPoint1, R.id.editPoint2, R.id.editPoint3, R.id.editPoint4, R.id.editPoint5, R.id.editPoint6 };
		for (int k = 0; k < digits.length(); k++)
			((EditText) pay.findViewById(ids[k])).setText(digits.substring(k, k + 1));
		pay.findViewById(R.id.btnPaySure).performClick();
	}

	@Test
	public void balancePaysAfterTheRightPassword() throws Exception {
		Store st = TestEnv.server().store();
		String mobile = "13900000711";
		Store.Order o = payable(mobile);
		st.addMoney(mobile, 50);
		st.setPayPassword(mobile, "135790");
		OrderPayActivity pay = open(o).get();
		// The balance label shows the 50 just added, formatted with two decimals.
		assertEquals("会员卡余额：￥50.00", ((TextView) pay.findViewById(R.id.textUserMoney)).getText().toString());
		pay.findViewById(R.id.btnSub).performClick();
		TestEnv.waitFor(() -> pay.findViewById(R.id.includePay).getVisibility() == View.VISIBLE);
		password(pay, "12345");
		// Five digits are refused on the device with a toast before any request is made.
		assertEquals("请先输入6位支付密码", ShadowToast.getTextOfLatestToast());
		password(pay, "000000");
		// After a wrong password the panel stays up and btnSub is enabled again once the request
		// has ended, so the order can be checked as still unpaid.
		TestEnv.waitFor(() -> pay.findViewById(R.id.includePay).getVisibility() == View.VISIBLE && pay.btnSub.isEnabled());
		assertFalse(o.paid);
		password(pay, "135790");
		TestEnv.waitFor(() -> pay.isFinishing());
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(o.paid);
		// 50 minus the 18.00 order leaves 32.
		assertEquals(32.0, st.member(mobile).money, 0.001);
		// Paying moves the order on from the 430 set in payable().
		assertEquals(440, o.subStatus);
	}

	@Test
	public void exclusiveAccountPaysFromItselfAfterThePasswordPrompt() throws Exception {
		Store st = TestEnv.server().store();
		String mobile = "13900000712";
		Store.Order o = payable(mobile);
		// A balance of 5 is below the 18.00 order, while the 30 exclusive amount covers it.
		st.addMoney(mobile, 5);
		st.addExclusiveMoney(mobile, 30);
		st.setPayPassword(mobile, "246810");
		OrderPayActivity pay = open(o).get();
		assertEquals(View.VISIBLE, pay.findViewById(R.id.llayoutExclusive).getVisibility());
		pay.findViewById(R.id.ExclusiveBalance).performClick();
		pay.findViewById(R.id.btnSub).performClick();
		TestEnv.waitFor(() -> pay.findViewById(R.id.includePay).getVisibility() == View.VISIBLE);
		password(pay, "246810");
		TestEnv.waitFor(() -> pay.isFinishing());
		assertTrue(o.paid);
		// 30 minus 18 leaves 12 in the exclusive account, and the ordinary balance stays at 5.
		assertEquals(12.0, st.member(mobile).exclusiveMoney, 0.001);
		assertEquals(5.0, st.member(mobile).money, 0.001);
	}

	@Test
	public void balanceSendsOnlyThePasswordTheUserEnters() throws Exception {
		Store st = TestEnv.server().store();
		String mobile = "13900000714";
		Store.Order o = payable(mobile);
		st.addMoney(mobile, 50);
		st.setPayPassword(mobile, "111111");
		OrderPayActivity pay = open(o).get();
		pay.findViewById(R.id.btnSub).performClick();
		// Waiting on either condition means a payment made without a password prompt fails the
		// next assertion rather than stalling the wait.
		TestEnv.waitFor(() -> o.paid || pay.findViewById(R.id.includePay).getVisibility() == View.VISIBLE);
		assertFalse(o.paid);
		password(pay, "111111");
		TestEnv.waitFor(() -> pay.isFinishing());
		assertTrue(o.paid);
	}

	@Test
	public void bankCardOnANewOrderFreesTheScreen() throws Exception {
		String mobile = "13900000715";
		TestEnv.login(mobile);
		// These extras describe a new order, not an existing one: two of product 101 at branch
		// SZ0001, totalling 18.0.
		Intent i = new Intent(MainApplication.getInstance(), OrderPayActivity.class)
				.putExtra("productItems", "[{\"productId\":\"101\",\"productNumber\":2}]").putExtra("flag", 1)
				.putExtra("branchNo", "SZ0001").putExtra("remark", "").putExtra("sub_money", 18.0);
		OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, i).setup().get();
		pay.findViewById(R.id.btnBank).performClick();
		pay.findViewById(R.id.btnSub).performClick();
		// orderSubType becomes non-null once the server has created the order.
		TestEnv.waitFor(() -> pay.orderSubType != null);
		assertEquals(1, TestEnv.server().store().orders(mobile).size());
		assertFalse(pay.findViewById(R.id.llayoutOverView).isShown());
	}

	@Test
	public void noPasswordLittleMoneyAndProvidersLeaveTheOrderUnpaid() throws Exception {
		Store st = TestEnv.server().store();
		String mobile = "13900000713";
		Store.Order o = payable(mobile);
		ActivityController<OrderPayActivity> c = open(o);
		OrderPayActivity pay = c.get();
		pay.findViewById(R.id.btnSub).performClick();
		// With no balance at all, the balance option is refused with a toast.
		assertEquals("余额不足，请选其他支付方式", ShadowToast.getTextOfLatestToast());
		st.addMoney(mobile, 100);
		// Clearing userResponse and cycling pause/resume makes the activity reload the member, so
		// the wait below sees the new 100 and not stale data.
		pay.userResponse = null;
		c.pause().resume();
		TestEnv.waitFor(() -> pay.userResponse != null);
		pay.findViewById(R.id.btnSub).performClick();
		password(pay, "123456");
		TestEnv.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		// No pay password was stored for this number, so confirming sends the user to set one.
		assertEquals(UserSetpaypwdActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

		pay.findViewById(R.id.btnWeixin).performClick();
		pay.findViewById(R.id.btnSub).performClick();
		TestEnv.waitFor(() -> "没有安装微信或版本过低".equals(ShadowToast.getTextOfLatestToast()) && pay.btnSub.isEnabled());
		// The server records the WeChat pay request before the app reports that WeChat is missing.
		assertEquals("wechat", st.lastPayRequest().provider);

		pay.findViewById(R.id.btnZhifu).performClick();
		pay.findViewById(R.id.btnSub).performClick();
		TestEnv.waitFor(() -> "alipay".equals(st.lastPayRequest().provider) && pay.btnSub.isEnabled());
		// PayTask.pay answers resultStatus 6001 (cancelled), so nothing is paid and the screen
		// stays open.
		assertFalse(o.paid || st.lastPayRequest().paid || pay.isFinishing());

		pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Pressing back while unpaid shows the in-layout confirm dialog instead of leaving.
		assertEquals("亲，付款还未成功哦，您确定离开？", ((TextView) pay.findViewById(R.id.textllDesc)).getText().toString());
		assertEquals(View.VISIBLE, pay.findViewById(R.id.llayoutDialog).getVisibility());
		pay.findViewById(R.id.btnllSure).performClick();
		assertTrue(pay.isFinishing());
	}
}
