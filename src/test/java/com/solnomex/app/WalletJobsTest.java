/*
 * Exercises the wallet screens against the in-process server. These are recharge packages and card
 * recharge, balance records, VIP, the older recharge screens, combos to buy, owned combos,
 * coupons, vouchers and the combo picker. Most tests log in their own mobile, set up Store data
 * directly and open activities with Robolectric. The intent each screen starts is fed into the
 * next open call. Payments are judged on the server: Store.lastPayRequest shows what was asked,
 * and money or combos appear only after Store.notifyPaid. The h1600dp qualifier gives a tall
 * screen, so the list rows that helpers reach with getChildAt are laid out.
 */
package com.solnomex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solnomex.app.adapter.CouponCenterAdapter;
import com.solnomex.app.api.Client;
import com.solnomex.app.order.OrderPackageDetailActivity;
import com.solnomex.app.order.OrderPackageListActivity;
import com.solnomex.app.order.UserComboPayActivity;
import com.solnomex.app.type.CartType;
import com.solnomex.app.type.CouponCenterType;
import com.solnomex.app.type.ChoosePackageItemType;
import com.solnomex.app.type.PayTpye;
import com.solnomex.app.type.PreOrderType;
import com.solnomex.app.user.ChooseComboActivity;
import com.solnomex.app.user.ChoosePackageActivity;
import com.solnomex.app.user.CouponRuleActivity;
import com.solnomex.app.user.GetComboActivity;
import com.solnomex.app.user.GetCouponVoucherActivity;
import com.solnomex.app.user.GetVoucherActivity;
import com.solnomex.app.user.OpenVIPActivity;
import com.solnomex.app.user.PacakgeGuiZeActivity;
import com.solnomex.app.user.UserChargeActivity;
import com.solnomex.app.user.UserLoginActivity;
import com.solnomex.app.user.UserCouponCenterActivity;
import com.solnomex.app.user.UserMyCouponActivity;
import com.solnomex.app.user.UserMyPackage;
import com.solnomex.app.user.UserMyPackageActivity;
import com.solnomex.app.user.UserPayment1Activity;
import com.solnomex.app.user.UserPayment2Activity;
import com.solnomex.app.user.UserPaymentActivity;
import com.solnomex.app.user.UserRecordActivity;
import com.solnomex.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** W1–W9: recharge, records, VIP, older recharge screens, combos, my combos, coupons, vouchers, ChoosePackage. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class WalletJobsTest {

	/**
	 * The shared server's data, used to grant combos, coupons and cards and to read balances and
	 * pay requests.
	 */
	Store store;

	@Before
	public void setUp() {
		store = TestEnv.server().store();
	}

	/**
	 * Builds, creates, starts and resumes the activity with the given intent; several tests pass
	 * null for screens that need no extras.
	 */
	static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/**
	 * Shown texts of the whole window joined by |; the assertions match runs of it, so they depend
	 * on the order of views.
	 */
	static String shown(Activity a) {
		return TestEnv.texts(a.getWindow().getDecorView());
	}

	/**
	 * Same wait as TestEnv.waitFor, but on timeout the error quotes what the screen showed.
	 */
	static void waitShown(Activity a, String text) {
		try {
			TestEnv.waitFor(() -> shown(a).contains(text));
		} catch (AssertionError e) {
			throw new AssertionError(text + " not in " + shown(a));
		}
	}

	/**
	 * Compares only the latest toast, so an earlier toast with the same text satisfies the wait at
	 * once.
	 */
	static void waitToast(String text) {
		TestEnv.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Returns the on-screen child at that index of the inner ListView, not an adapter position; it
	 * is null when fewer rows are laid out.
	 */
	static View row(Activity a, int id, int position) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView().getChildAt(position);
	}

	@Test
	public void w1RechargePackagesShowGiftsAndPayThroughTheStandIns() throws Exception {
		TestEnv.login("13900000901");
		UserChargeActivity charge = open(UserChargeActivity.class, null);
		// The gift text shows that the packages have loaded.
		waitShown(charge, "赠送会员365天");
		charge.findViewById(R.id.textRecord).performClick();
		// Paying with no package chosen only toasts.
		assertEquals("请选择合适的充值金额", ShadowToast.getTextOfLatestToast());
		((LinearLayout) charge.findViewById(R.id.llayoutList)).getChildAt(0).findViewById(R.id.llayoutGood2).performClick();
		// Choosing the second package of the first row lists its two coupons.
		assertEquals(2, ((ListView) charge.findViewById(R.id.couponLists)).getAdapter().getCount());
		assertTrue(shown(charge).contains("会员价洗衣"));
		charge.findViewById(R.id.textRecord).performClick();
		// The intent the recharge screen started opens the payment screen.
		UserPayment2Activity pay = open(UserPayment2Activity.class, shadowOf(charge).getNextStartedActivity());
		assertTrue(shown(pay).contains("200"));
		((EditText) pay.findViewById(R.id.editRemark)).setText("13900000999");
		// WeChat is the method in use here; with no WeChat app the screen toasts, yet the server
		// has already recorded the request.
		pay.findViewById(R.id.btnSub).performClick();
		waitToast("没有安装微信或版本过低");
		Store.PayRequest wx = store.lastPayRequest();
		// The recorded request is expected to read: wechat, recharge, package P2, 200.0.
		assertEquals("wechat recharge P2 200.0", wx.provider + " " + wx.kind + " " + wx.targetId + " " + wx.amount);
		pay.findViewById(R.id.llayoutZhifu).performClick();
		assertTrue(pay.findViewById(R.id.textZhifuMoney).isShown());
		// The Alipay toast text is not checked, so the count taken before the tap lets the wait
		// end on any new toast.
		int toasts = ShadowToast.shownToastCount();
		pay.findViewById(R.id.btnSub).performClick();
		TestEnv.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("alipay", store.lastPayRequest().provider);
		assertFalse(pay.isFinishing());
		// Nothing is credited until the WeChat trade is reported paid; the balance then becomes
		// 230 for the 200 package.
		assertEquals(0, store.member("13900000901").money, 0.001);
		store.notifyPaid(wx.outTradeNo);
		assertEquals(230, store.member("13900000901").money, 0.001);
	}

	@Test
	public void w1CardRechargeAddsItsAmountOnce() throws Exception {
		TestEnv.login("13900000902");
		// With card recharge closed the card tab only toasts, while the package path still starts
		// UserPayment2Activity.
		store.setCardRechargeOpen(false);
		UserChargeActivity charge = open(UserChargeActivity.class, null);
		waitShown(charge, "赠送会员365天");
		charge.findViewById(R.id.rlayoutRecharge).performClick();
		waitToast("实体卡充值暂未开放");
		((LinearLayout) charge.findViewById(R.id.llayoutList)).getChildAt(0).findViewById(R.id.llayoutGood1).performClick();
		charge.findViewById(R.id.textRecord).performClick();
		assertEquals(UserPayment2Activity.class.getName(), shadowOf(charge).getNextStartedActivity().getComponent().getClassName());
		store.setCardRechargeOpen(true);
		// The card carries 50; the finally block closes card recharge again for the tests that
		// follow.
		store.addCard("9000000901", "654321", 50);
		try {
			charge.findViewById(R.id.rlayoutRecharge).performClick();
			TestEnv.waitFor(() -> charge.findViewById(R.id.number).isShown());
			((EditText) charge.findViewById(R.id.number)).setText("9000000901");
			((EditText) charge.findViewById(R.id.cardPwd)).setText("123");
			charge.findViewById(R.id.textRecord).performClick();
			// A three-digit password is refused at once on the screen; the wrong six-digit one
			// goes to the server and is refused there.
			assertEquals("请输入正确的密码", ShadowToast.getTextOfLatestToast());
			((EditText) charge.findViewById(R.id.cardPwd)).setText("654320");
			charge.findViewById(R.id.textRecord).performClick();
			waitToast("卡号或密码错误");
			((EditText) charge.findViewById(R.id.cardPwd)).setText("654321");
			charge.findViewById(R.id.textRecord).performClick();
			// The right password credits 50.00 and closes the screen.
			waitToast("充值成功，到账50.00元");
			assertTrue(charge.isFinishing());
			// Reusing the card through Api fails with the server's error and the balance stays 50,
			// so the amount was added once.
			assertEquals("FAIL 500 该卡已使用", TestEnv.call(api -> api.cardRecharge("9000000901", "654321")));
			assertEquals(50, store.member("13900000902").money, 0.001);
		} finally {
			store.setCardRechargeOpen(false);
		}
	}

	@Test
	public void w2RecordsShowBalanceRecordsPagedAndYiJinApart() throws Exception {
		TestEnv.login("13900000903");
		for (int i = 0; i < 12; i++) {
			// The first eleven are WeChat prepays and the last is an Alipay sign, each reported
			// paid, giving twelve records with the Alipay one newest.
			final boolean ali = i == 11;
			TestEnv.call(api -> { if (ali) api.chargeSign("P1", ""); else api.preCharge("P1", ""); });
			store.notifyPaid(store.lastPayRequest().outTradeNo);
		}
		// The charge extra carries the balance to show: 12 recharges of 110.00 make 1320.00.
		Intent intent = new Intent().putExtra("type", "0").putExtra("charge", "1320.00");
		UserRecordActivity records = open(UserRecordActivity.class, intent);
		waitShown(records, "支付宝充值");
		assertTrue(shown(records), shown(records).startsWith("返回|余额明细|我的余额(元)|¥1320.00|支付宝充值|"));
		// Row 1 is the newest WeChat record: its label, a 19-character timestamp and +110.00.
		assertTrue(TestEnv.texts(row(records, R.id.listview, 1)).matches("微信充值\\|[-0-9: ]{19}\\|\\+110\\.00\\|"));
		ListView lv = ((PullToRefreshListView) records.findViewById(R.id.listview)).getRefreshableView();
		// Each poll scrolls to the last row so further pages load until all 12 records are listed.
		TestEnv.waitFor(() -> {
			lv.setSelection(lv.getCount() - 1);
			return lv.getCount() == 12;
		});
		// type 1 lists the other balance, which has no records here, so the empty view shows.
		UserRecordActivity yijin = open(UserRecordActivity.class, new Intent().putExtra("type", "1").putExtra("charge", "0.00"));
		TestEnv.waitFor(() -> yijin.findViewById(R.id.includEmpty).isShown());
		assertTrue(shown(yijin).contains("衣金明细|我的衣金(元)|¥0.00"));
	}

	@Test
	public void w3OpenVipLeadsToRecharge() {
		// Runs without login; the button only starts the recharge screen.
		OpenVIPActivity vip = open(OpenVIPActivity.class, null);
		vip.findViewById(R.id.toCharge).performClick();
		assertEquals(UserChargeActivity.class.getName(), shadowOf(vip).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void w4OlderRechargeScreensShowBalanceCardsRecordsAndCardRecharge() throws Exception {
		TestEnv.login("13900000904");
		store.addMoney("13900000904", 20);
		UserPaymentActivity old = open(UserPaymentActivity.class, null);
		waitShown(old, "20.00");
		// The older screen lists three fixed packages with their gifts and the record link.
		assertTrue(shown(old).contains("100|送10|200|送30|500|送100|查询充值记录"));
		((LinearLayout) old.findViewById(R.id.llayoutList)).getChildAt(1).findViewById(R.id.llayoutGood1).performClick();
		Intent pay = shadowOf(old).getNextStartedActivity();
		// The second row's first package is P3, handed on as the serialised payTpye extra.
		assertEquals("P3", ((PayTpye) pay.getSerializableExtra("payTpye")).id);
		old.findViewById(R.id.textRecord).performClick();
		UserRecordActivity records = open(UserRecordActivity.class, shadowOf(old).getNextStartedActivity());
		assertTrue(shown(records).contains("余额明细|我的余额(元)|¥20.00"));
		store.setCardRechargeOpen(true);
		// A card of 30 on top of the balance of 20 makes 50.
		store.addCard("9000000904", "904904", 30);
		try {
			old.findViewById(R.id.rlayoutRecharge).performClick();
			waitShown(old, "提交充值");
			((EditText) old.findViewById(R.id.number)).setText("9000000904");
			((EditText) old.findViewById(R.id.cardPwd)).setText("904904");
			old.findViewById(R.id.textRecord).performClick();
			waitToast("冲值成功");
			assertEquals(50, store.member("13900000904").money, 0.001);
		} finally {
			store.setCardRechargeOpen(false);
		}
		// The list-style older screen then shows the new 50.00; its record link passes type 0 and
		// the balance as string extras.
		UserPayment1Activity list = open(UserPayment1Activity.class, null);
		waitShown(list, "送100");
		assertTrue(shown(list).contains("50.00|100|送10|200|送30|500|送100|查询充值记录"));
		row(list, R.id.listview, 0).findViewById(R.id.textRecord).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals("0", next.getStringExtra("type"));
		assertEquals("50.00", next.getStringExtra("charge"));
	}

	@Test
	public void w5CombosListDetailAndBuyThroughTheStandIns() throws Exception {
		TestEnv.login("13900000905");
		OrderPackageListActivity list = open(OrderPackageListActivity.class, null);
		waitShown(list, "洗鞋套餐");
		((LinearLayout) list.findViewById(R.id.llayoutShop)).getChildAt(1).performClick();
		// The second combo row opens its detail, and Buy now opens the combo payment screen with
		// its name and price.
		OrderPackageDetailActivity detail = open(OrderPackageDetailActivity.class, shadowOf(list).getNextStartedActivity());
		waitShown(detail, "四季换洗套餐");
		assertTrue(shown(detail).contains("毛衣 x 3"));
		detail.findViewById(R.id.btnBuyNow).performClick();
		UserComboPayActivity pay = open(UserComboPayActivity.class, shadowOf(detail).getNextStartedActivity());
		assertTrue(shown(pay).contains("四季换洗套餐"));
		assertTrue(shown(pay).contains("199"));
		((EditText) pay.findViewById(R.id.editReferee)).setText("RF905");
		pay.findViewById(R.id.btnSub).performClick();
		waitToast("没有安装微信或版本过低");
		Store.PayRequest wx = store.lastPayRequest();
		// The recorded request is expected to read: wechat, combo, C2, 199.0.
		assertEquals("wechat combo C2 199.0", wx.provider + " " + wx.kind + " " + wx.targetId + " " + wx.amount);
		pay.findViewById(R.id.llayoutZhifu).performClick();
		int toasts = ShadowToast.shownToastCount();
		pay.findViewById(R.id.btnSub).performClick();
		TestEnv.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("alipay", store.lastPayRequest().provider);
		assertFalse(pay.isFinishing());
		// The combo is owned only after the WeChat trade is reported paid.
		assertTrue(store.combos("13900000905").isEmpty());
		store.notifyPaid(wx.outTradeNo);
		assertEquals("C2", store.combos("13900000905").get(0).comboId);
	}

	@Test
	public void w6MyCombosUsableAndUsedRulesAndBuyMore() throws Exception {
		String m = "13900000906";
		TestEnv.login(m);
		// Three owned combos; the third has its first item used 4 times, which moves it from the
		// usable list to the used one.
		store.grantCombo(m, "C1");
		store.grantCombo(m, "C2");
		String used = store.grantCombo(m, "C3");
		// The edit runs inside synchronized (store) because the server's request threads may read
		// the same objects.
		synchronized (store) {
			for (Store.OwnedCombo oc : store.combos(m))
				if (oc.id.equals(used))
					oc.details.get(0).used = 4;
		}
		UserMyPackageActivity mine = open(UserMyPackageActivity.class, null);
		waitShown(mine, "衬衫月卡");
		assertTrue(shown(mine).contains("四季换洗套餐"));
		assertTrue(shown(mine).contains("衬衫|x8|T恤|x2"));
		assertFalse(shown(mine).contains("洗鞋套餐"));
		mine.findViewById(R.id.pacakge_nouse).performClick();
		waitShown(mine, "洗鞋套餐");
		// The used combo shows 0 left of its 4 units and the used mark on its row.
		assertTrue(shown(mine).contains("运动鞋|x0"));
		assertFalse(shown(mine).contains("衬衫月卡"));
		assertTrue(row(mine, R.id.listview, 0).findViewById(R.id.package_if_use).isShown());
		// The title's right button opens the rules, and btnSub goes to the combo list to buy more.
		mine.getRight().performClick();
		assertEquals(PacakgeGuiZeActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
		mine.findViewById(R.id.btnSub).performClick();
		assertEquals(OrderPackageListActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
		PacakgeGuiZeActivity rules = open(PacakgeGuiZeActivity.class, null);
		waitShown(rules, "套餐一经售出不予退款。");
		// The older owned-combo screen's right button also leads to the combo list.
		UserMyPackage older = open(UserMyPackage.class, null);
		older.getRight().performClick();
		assertEquals(OrderPackageListActivity.class.getName(), shadowOf(older).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void w7CouponCenterClaimsOnceAndMyCouponsSplitUsableFromUsed() throws Exception {
		String m = "13900000907";
		TestEnv.login(m);
		UserCouponCenterActivity center = open(UserCouponCenterActivity.class, null);
		waitShown(center, "周末特惠");
		// The centre also lists events not yet started and events already ended.
		assertTrue(shown(center).contains("尚未开始"));
		assertTrue(shown(center).contains("活动结束"));
		View first = row(center, R.id.listview, 0);
		// The row view is kept, so the second tap hits the same button after the first claim.
		first.findViewById(R.id.getButton).performClick();
		waitToast("优惠券领取成功");
		first.findViewById(R.id.getButton).performClick();
		waitToast("您已领过该优惠券");
		// One successful claim leaves two coupons on the account, and the refused repeat adds
		// none.
		assertEquals(2, store.coupons(m).size());
		center.getRight().performClick();
		assertEquals(CouponRuleActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
		// Status 2 moves the first coupon off the usable tab and onto the other one.
		synchronized (store) {
			store.coupons(m).get(0).status = 2;
		}
		UserMyCouponActivity mine = open(UserMyCouponActivity.class, null);
		waitShown(mine, "无门槛5元");
		assertFalse(shown(mine).contains("满50减10"));
		mine.findViewById(R.id.pacakge_nouse).performClick();
		waitShown(mine, "满50减10");
		assertFalse(shown(mine).contains("无门槛5元"));
		CouponRuleActivity rules = open(CouponRuleActivity.class, null);
		waitShown(rules, "每个活动每位用户限领一次，领完即止。");
	}

	@Test
	public void w8VouchersRedeemTheAllowedNumberOnce() throws Exception {
		String m = "13900000908";
		TestEnv.login(m);
		GetVoucherActivity redeem = open(GetVoucherActivity.class, null);
		EditText code = redeem.findViewById(R.id.voucherEdit);
		// A nine-character code is refused on the screen; the ten-character one goes to the
		// server.
		code.setText("YH2024B00");
		redeem.findViewById(R.id.voucherBtn).performClick();
		assertEquals("请输入正确兑换码", ShadowToast.getTextOfLatestToast());
		code.setText("YH2024B001");
		redeem.findViewById(R.id.voucherBtn).performClick();
		TestEnv.waitFor(() -> shadowOf(redeem).peekNextStartedActivity() != null);
		GetCouponVoucherActivity coupons = open(GetCouponVoucherActivity.class, shadowOf(redeem).getNextStartedActivity());
		// This code allows two picks among three rules, so one pick alone is refused on the
		// screen.
		assertTrue(shown(coupons).contains("请选择2个优惠券领取"));
		ListView lv = coupons.findViewById(R.id.listview);
		TestEnv.waitFor(() -> lv.getChildCount() == 3);
		lv.getChildAt(0).findViewById(R.id.voucher_topItem).performClick();
		coupons.findViewById(R.id.btnSub).performClick();
		assertEquals("请选择2个优惠券兑换", ShadowToast.getTextOfLatestToast());
		lv.getChildAt(2).findViewById(R.id.voucher_topItem).performClick();
		coupons.findViewById(R.id.btnSub).performClick();
		TestEnv.waitFor(() -> shadowOf(coupons).peekNextStartedActivity() != null);
		assertEquals(UserMyCouponActivity.class.getName(), shadowOf(coupons).getNextStartedActivity().getComponent().getClassName());
		// Rows 0 and 2 become the coupons for rules R1 and R3, in that order.
		assertEquals(Arrays.asList("R1", "R3"), Arrays.asList(store.coupons(m).get(0).ruleId, store.coupons(m).get(1).ruleId));
		// The field still holds the spent code, so the second redeem is refused.
		redeem.findViewById(R.id.voucherBtn).performClick();
		waitToast("兑换码已使用");
		code.setText("TC2024A001");
		redeem.findViewById(R.id.voucherBtn).performClick();
		TestEnv.waitFor(() -> shadowOf(redeem).peekNextStartedActivity() != null);
		GetComboActivity combos = open(GetComboActivity.class, shadowOf(redeem).getNextStartedActivity());
		ExpandableListView ev = combos.findViewById(R.id.listview);
		// Five flat rows: two group headers, with two children under the first and one under the
		// second.
		TestEnv.waitFor(() -> ev.getChildCount() == 5);
		assertTrue(shown(combos).contains("衬衫月卡|✔|衬衫X8|T恤X2|洗鞋套餐|✔|运动鞋X4"));
		// getChildAt counts headers and children together, so group 1's flat position is looked up
		// first.
		int shoes = ev.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1));
		ev.getChildAt(shoes).findViewById(R.id.voucher_topItem).performClick();
		combos.findViewById(R.id.btnSub).performClick();
		TestEnv.waitFor(() -> shadowOf(combos).peekNextStartedActivity() != null);
		assertEquals(UserMyPackageActivity.class.getName(), shadowOf(combos).getNextStartedActivity().getComponent().getClassName());
		assertEquals("C3", store.combos(m).get(0).comboId);
	}

	@Test
	public void w9ChoosePackagePicksUnitsUpToTheCartAndReturnsThem() throws Exception {
		String m = "13900000909";
		TestEnv.login(m);
		// The first C1 has its first item used 8 times, none left, and then a fresh C1 and a C3
		// are added.
		store.grantCombo(m, "C1");
		synchronized (store) {
			store.combos(m).get(0).details.get(0).used = 8;
		}
		store.grantCombo(m, "C1");
		store.grantCombo(m, "C3");
		ArrayList<CartType> cart = new ArrayList<>();
		cart.add(cartLine("101", 2));
		cart.add(cartLine("201", 1));
		// The cart holds two of product 101 and one of 201.
		ChoosePackageActivity choose = open(ChoosePackageActivity.class, new Intent().putExtra("cartTypes", cart));
		ExpandableListView ev = choose.findViewById(R.id.package_expandableListView);
		TestEnv.waitFor(() -> ev.getExpandableListAdapter() != null);
		// Two groups are offered, and the first has 8 child units.
		assertEquals(2, ev.getExpandableListAdapter().getGroupCount());
		assertEquals(8, ev.getExpandableListAdapter().getChildrenCount(0));
		// Three units are tapped in group 0, yet the result lists 2, the cart quantity of that
		// product; one unit is tapped in group 1.
		for (int c = 0; c < 3; c++)
			tapChild(ev, 0, c);
		tapChild(ev, 1, 0);
		choose.findViewById(R.id.btnSub).performClick();
		// The picker returns result code 2 with a comboDetailIds list of one entry per group.
		assertEquals(2, shadowOf(choose).getResultCode());
		List<ChoosePackageItemType> got = (List<ChoosePackageItemType>) shadowOf(choose).getResultIntent().getSerializableExtra("comboDetailIds");
		assertEquals(2, got.size());
		assertEquals("衬衫 2", got.get(0).getDetails().get(0).getBrand() + " " + got.get(0).getDetails().get(0).getNumber());
		assertEquals("运动鞋 1", got.get(1).getDetails().get(0).getBrand() + " " + got.get(1).getDetails().get(0).getNumber());
	}

	@Test
	public void myCouponsPageOnPastTen() throws Exception {
		String m = "13900000910";
		TestEnv.login(m);
		// Twelve coupons of one rule; scrolling to the end each poll must bring all twelve into
		// the list.
		for (int i = 0; i < 12; i++)
			store.grantCoupon(m, "R2");
		UserMyCouponActivity mine = open(UserMyCouponActivity.class, null);
		ListView lv = ((PullToRefreshListView) mine.findViewById(R.id.listview)).getRefreshableView();
		TestEnv.waitFor(() -> {
			lv.setSelection(lv.getCount() - 1);
			return lv.getCount() == 12;
		});
	}

	@Test
	public void claimAndVoucherRulesRefuseWhatTheyMust() throws Exception {
		TestEnv.login("13900000911");
		// Rules are checked through Api only, and each refusal comes back as FAIL 500 with the
		// server's message.
		assertEquals("FAIL 500 活动尚未开始", TestEnv.call(api -> api.getCoupons("A3")));
		assertEquals("FAIL 500 活动已结束", TestEnv.call(api -> api.getCoupons("A4")));
		assertEquals("FAIL 500 兑换码无效", TestEnv.call(api -> api.getVoucher("ZZ2024Z999")));
		assertEquals("FAIL 500 兑换码已过期", TestEnv.call(api -> api.getVoucher("EX2020C001")));
		assertEquals("FAIL 500 所选项目不在兑换范围内", TestEnv.call(api -> api.confirmVcode("YH2024B003", "R3")));
		assertEquals("FAIL 500 请选择1项", TestEnv.call(api -> api.confirmVcode("YH2024B003", "R1,R2")));
		// The lowercase code is accepted for a rule it covers, after which the code counts as used
		// and the account holds one coupon.
		assertFalse(TestEnv.call(api -> api.confirmVcode("yh2024b003", "R2")).startsWith("FAIL"));
		assertEquals("FAIL 500 兑换码已使用", TestEnv.call(api -> api.getVoucher("YH2024B003")));
		assertEquals(1, store.coupons("13900000911").size());
	}

	@Test
	public void rechargePayRetriesAfterAnExpiredToken() throws Exception {
		TestEnv.login("13900000912");
		UserChargeActivity charge = open(UserChargeActivity.class, null);
		waitShown(charge, "赠送会员365天");
		((LinearLayout) charge.findViewById(R.id.llayoutList)).getChildAt(0).findViewById(R.id.llayoutGood1).performClick();
		charge.findViewById(R.id.textRecord).performClick();
		UserPayment2Activity pay = open(UserPayment2Activity.class, shadowOf(charge).getNextStartedActivity());
		String old = MainApplication.getInstance().getToken();
		// Only the access token is expired, so the Alipay request is retried after the refresh and
		// a new token is stored.
		store.expireToken(old);
		pay.findViewById(R.id.llayoutZhifu).performClick();
		Store.PayRequest before = store.lastPayRequest();
		pay.findViewById(R.id.btnSub).performClick();
		TestEnv.waitFor(() -> store.lastPayRequest() != before);
		assertEquals("alipay recharge P1", store.lastPayRequest().provider + " " + store.lastPayRequest().kind + " " + store.lastPayRequest().targetId);
		assertFalse(old.equals(MainApplication.getInstance().getToken()));
	}

	@Test
	public void payScreensDropTheLoadingWhenThePayRequestIsRefused() throws Exception {
		TestEnv.login("13900000913");
		// P9 is a package the server does not have, so the request is refused and the overlay must
		// close.
		PayTpye gone = new PayTpye();
		gone.id = "P9";
		gone.price = "300";
		gone.vipDay = "0";
		UserPayment2Activity pay = open(UserPayment2Activity.class, new Intent().putExtra("payTpye", gone));
		pay.findViewById(R.id.btnSub).performClick();
		waitToast("充值套餐不存在");
		assertFalse(pay.findViewById(R.id.llayoutOverView).isShown());
		// The combo screen does the same for C9, an unknown combo.
		UserComboPayActivity combo = open(UserComboPayActivity.class, new Intent().putExtra("comboId", "C9").putExtra("comboPrice", "9"));
		combo.findViewById(R.id.btnSub).performClick();
		waitToast("套餐不存在或已下架");
		assertFalse(combo.findViewById(R.id.llayoutOverView).isShown());

		// the bank card sends nothing; a refused token refresh ends the WeChat request
		pay.findViewById(R.id.llayoutBank).performClick();
		pay.findViewById(R.id.btnSub).performClick();
		assertFalse(pay.findViewById(R.id.llayoutOverView).isShown());
		// A refused refresh then ends the WeChat request with the session toast and no overlay
		// left.
		MainApplication.getInstance().setPreference("local.solnomex.REFRESHTOKEN", "bad");
		store.expireToken(MainApplication.getInstance().getToken());
		pay.findViewById(R.id.llayoutWeixin).performClick();
		pay.findViewById(R.id.btnSub).performClick();
		waitToast("登录状态失效，需重新登录");
		assertFalse(pay.findViewById(R.id.llayoutOverView).isShown());
	}

	@Test
	public void rechargeScreenShowsItselfWhenItsPackagesFailToLoad() throws Exception {
		TestEnv.login("13900000914");
		// Nothing is expected to listen on port 1, so the package request fails, yet the screen
		// hides its overlay and shows its content; TestEnv.server() then points Client back at the
		// server.
		Client.setBaseUrl("http://127.0.0.1:1/");
		UserChargeActivity charge = open(UserChargeActivity.class, null);
		TestEnv.waitFor(() -> !charge.findViewById(R.id.llayoutOverView).isShown());
		assertTrue(charge.findViewById(R.id.vip_ScrollView).isShown());
		TestEnv.server();
	}

	@Test
	public void comboChoiceTurnsBackWhenTheServerRefusesIt() throws Exception {
		TestEnv.login("13900000915");
		// One combo option built from JSON; the randomNum value gone is unknown to the server, so
		// the choice is refused.
		ArrayList<PreOrderType.ComboOptions> options = new Gson().fromJson("[{\"selectId\":\"U1\",\"groupId\":\"G1\","
				+ "\"selectInfo\":\"衬衫X8\",\"selectStatus\":\"0\",\"startTime\":\"2026-12-01 00:00\","
				+ "\"endTime\":\"2027-01-01 00:00\",\"details\":{\"comboName\":\"衬衫月卡\"}}]",
				new TypeToken<ArrayList<PreOrderType.ComboOptions>>() {}.getType());
		ChooseComboActivity combo = open(ChooseComboActivity.class,
				new Intent().putExtra("comboArr", options).putExtra("randomNum", "gone"));
		View check = combo.findViewById(R.id.package_child_check);
		combo.findViewById(R.id.choosePakcage_child_item).performClick();
		// The check shows at once on tap and is cleared when the refusal arrives.
		assertTrue(check.isSelected());
		TestEnv.waitFor(() -> !combo.findViewById(R.id.package_child_check).isSelected());
	}

	@Test
	public void comboDetailThatIsGoneFreesTheScreenAndBuysNothing() throws Exception {
		TestEnv.login("13900000960");
		// For the unknown combo C9 the overlay closes with a toast, and Buy now starts nothing.
		OrderPackageDetailActivity detail = open(OrderPackageDetailActivity.class, new Intent().putExtra("comboId", "C9"));
		TestEnv.waitFor(() -> !detail.findViewById(R.id.llayoutOverView).isShown());
		assertEquals("套餐不存在", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.btnBuyNow).performClick();
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void comboPayRetriesAfterAnExpiredTokenAndTheBankRowSendsNothing() throws Exception {
		TestEnv.login("13900000961");
		// The bank row sends no request and leaves no overlay; then an expired access token makes
		// the WeChat request go through a refresh and retry.
		UserComboPayActivity pay = open(UserComboPayActivity.class, new Intent().putExtra("comboId", "C1").putExtra("comboPrice", "99"));
		pay.findViewById(R.id.llayoutBank).performClick();
		pay.findViewById(R.id.btnSub).performClick();
		assertFalse(pay.findViewById(R.id.llayoutOverView).isShown());
		String old = MainApplication.getInstance().getToken();
		store.expireToken(old);
		pay.findViewById(R.id.llayoutWeixin).performClick();
		Store.PayRequest before = store.lastPayRequest();
		pay.findViewById(R.id.btnSub).performClick();
		TestEnv.waitFor(() -> store.lastPayRequest() != before);
		assertEquals("wechat combo C1", store.lastPayRequest().provider + " " + store.lastPayRequest().kind + " " + store.lastPayRequest().targetId);
		assertFalse(old.equals(MainApplication.getInstance().getToken()));
	}

	@Test
	public void walletListsEndTheSessionWhenTheTokenRefreshFails() throws Exception {
		MainApplication app = MainApplication.getInstance();
		// Each of the five screens, opened with a refused refresh, must start login and hide its
		// overlay; login is repeated for each because each run spends the session.
		for (Class<? extends Activity> c : Arrays.asList(UserPayment1Activity.class, UserCouponCenterActivity.class,
				UserMyCouponActivity.class, UserMyPackageActivity.class, UserRecordActivity.class)) {
			TestEnv.login("13900000914");
			app.setPreference("local.solnomex.REFRESHTOKEN", "bad");
			store.expireToken(app.getToken());
			Activity a = open(c, new Intent().putExtra("type", "0").putExtra("charge", "0"));
			TestEnv.started(UserLoginActivity.class);
			assertFalse(c.getSimpleName(), a.findViewById(R.id.llayoutOverView).isShown());
		}
	}

	@Test
	public void couponCenterRowReusedForAClaimableCouponCanClaim() {
		// Adapter-level check with a plain Activity, no server or login needed.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Gson reads this single-quoted JSON with unquoted keys because fromJson parses leniently.
		List<CouponCenterType.CouponCenterData> coupons = new Gson().fromJson("["
				+ "{id:'A4',name:'ended',imgurl:'',start_time:'2020-01-01 00:00:00',end_time:'2020-02-01 00:00:00',total_number:'9',grantable:'1'},"
				+ "{id:'A1',name:'open',imgurl:'',start_time:'2020-01-01 00:00:00',end_time:'2099-01-01 00:00:00',total_number:'9',grantable:'1'}]",
				new TypeToken<List<CouponCenterType.CouponCenterData>>() {}.getType());
		CouponCenterAdapter adapter = new CouponCenterAdapter(coupons, a);
		ListView parent = new ListView(a);
		View row = adapter.getView(0, null, parent);
		// Row 0 is an ended event, so its button is disabled.
		assertFalse(row.findViewById(R.id.getButton).isEnabled());
		// Reusing that row view for the open event must enable the button again and reset its
		// text.
		row = adapter.getView(1, row, parent);
		assertEquals("立即领取", ((Button) row.findViewById(R.id.getButton)).getText().toString());
		assertTrue(row.findViewById(R.id.getButton).isEnabled());
	}

	/**
	 * Only productId and quantity are set; the other CartType fields keep their defaults.
	 */
	static CartType cartLine(String productId, int qty) {
		CartType c = new CartType();
		c.productId = productId;
		c.quantity = qty;
		return c;
	}

	/**
	 * Builds the child view from the adapter with no convertView and taps its item, so the group
	 * need not be expanded or on screen.
	 */
	static void tapChild(ExpandableListView ev, int group, int child) {
		View v = ev.getExpandableListAdapter().getChildView(group, child, false, null, ev);
		v.findViewById(R.id.choosePakcage_child_item).performClick();
	}
}
