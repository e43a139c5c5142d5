/*
 * Robolectric tests that drive the checkout, service-checkout, item-list and order-placed screens
 * against the test server's Store, then check what the Store recorded. The static helpers set up
 * each test: cart logs in and fills the server cart, open builds a screen from an intent,
 * pickLocker imitates a locker choice, and heard records a local broadcast. Child screens such as
 * the combo and coupon pickers are opened from the intent the parent started. Their result is then
 * handed back by hand with receiveResult. Each test uses its own mobile number, so Store orders
 * and coupons can be read by index.
 */
package com.solnomex.app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solnomex.app.MainActivity;
import com.solnomex.app.MainApplication;
import com.solnomex.app.R;
import com.solnomex.app.TestEnv;
import com.solnomex.app.type.CartType;
import com.solnomex.app.type.PreOrderType;
import com.solnomex.app.user.ChooseComboActivity;
import com.solnomex.app.user.ChooseCouponActivity;
import com.solnomex.server.Store;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** O1–O4: checkout, service checkout, ordered items, order placed. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

	/** Logs in, fills the cart and returns the selection as CartFragment hands it to checkout. */
	static ArrayList<CartType> cart(String mobile, String... idQty) throws Exception {
		// Login comes before any api call, so the cart calls below run under this mobile's
		// session.
		TestEnv.login(mobile);
		MainApplication app = MainApplication.getInstance();
		// Clearing SELECT_ID means checkout starts with no locker chosen; the first test relies on
		// this to get the locker error before pickLocker.
		app.setPreference("local.solnomex.isvip", "0");
		app.setPreference("local.solnomex.SELECT_ID", "");
		// idQty is read in id/quantity pairs, so ("101","2","103","1") adds two cart lines; an odd
		// count throws at idQty[k + 1].
		for (int k = 0; k < idQty.length; k += 2) {
			String id = idQty[k], q = idQty[k + 1];
			TestEnv.call(api -> api.addToShopCart(id, q, "0"));
		}
		// The list is read back from the server rather than built from the arguments, so order,
		// prices and fields are the server's.
		ArrayList<CartType> items = new Gson().fromJson(TestEnv.call(api -> api.listShopCart()),
				new TypeToken<ArrayList<CartType>>() {
				}.getType());
		// Every line is marked as selected, as the cart screen does before handing the list to
		// checkout.
		for (CartType c : items)
			c.flag_shop = true;
		return items;
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		// setClass replaces any component already on the intent, so intents taken from
		// getNextStartedActivity can be reopened; setup() takes the activity through create, start
		// and resume.
		return Robolectric.buildActivity(c, i.setClass(MainApplication.getInstance(), c)).setup().get();
	}

	static String text(Activity a, int id) {
		// Throws ClassCastException if the id is not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** What a locker picker does on choosing: prefs and the local broadcast. */
	static void pickLocker(Activity a, String boxId, String branchNo) {
		MainApplication app = MainApplication.getInstance();
		// The prefs are written before the broadcast, which is the order a receiver reading them
		// on receipt would need.
		app.setPreference("local.solnomex.SELECT_ID", boxId);
		app.setPreference("local.solnomex.SELECT_branchNo", branchNo);
		LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("solnomex.user.CLOUD_SELECT"));
	}

	/** Set once a local broadcast of this action is heard. */
	static boolean[] heard(Activity a, String action) {
		// A one-element array is used because the anonymous receiver cannot assign a captured
		// local; callers poll got[0].
		boolean[] got = new boolean[1];
		LocalBroadcastManager.getInstance(a).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				got[0] = true;
			}
		}, new IntentFilter(action));
		return got;
	}

	@Test
	public void checkoutWithLockerAndComboPlacesTheOrder() throws Exception {
		Store st = TestEnv.server().store();
		String mobile = "13900000701";
		// Three items in all: two of 101 and one of 103, which at the first-order price of 9 each
		// gives the 27 checked below.
		ArrayList<CartType> items = cart(mobile, "101", "2", "103", "1");
		st.grantCombo(mobile, "C1");
		OrderSubActivity sub = open(OrderSubActivity.class, new Intent().putExtra("cartTypes", items).putExtra("allType", ""));
		// Waits until both async loads have filled their fields before reading the totals.
		TestEnv.waitFor(() -> sub.comboArr != null && sub.msgType != null);
		assertEquals("共3件", text(sub, R.id.textShopNum2));
		assertEquals("￥27.00", text(sub, R.id.textTotal));
		// Submitting before a locker is picked only raises a toast; no order is placed.
		sub.findViewById(R.id.btnSub).performClick();
		assertEquals("选择云柜错误，请重新选择", ShadowToast.getTextOfLatestToast());
		pickLocker(sub, "B001", "SZ0001");
		TestEnv.waitFor(() -> text(sub, R.id.box_name).equals("苏州中心云柜"));
		sub.findViewById(R.id.orderSub_mypackage).performClick();
		// The combo picker is not started for real, so its intent is taken and opened by hand, and
		// its result is returned to sub with receiveResult.
		Intent toCombo = shadowOf(sub).getNextStartedActivity();
		ChooseComboActivity combo = open(ChooseComboActivity.class, toCombo);
		combo.findViewById(R.id.choosePakcage_child_item).performClick();
		ExpandableListView list = (ExpandableListView) combo.findViewById(R.id.package_expandableListView);
		// Polls until the first child of the first group reports selectStatus "1" before
		// submitting the picker.
		TestEnv.waitFor(() -> "1".equals(((PreOrderType.ComboOptions) list.getExpandableListAdapter().getChild(0, 0)).selectStatus));
		combo.findViewById(R.id.btnSub).performClick();
		shadowOf(sub).receiveResult(toCombo, shadowOf(combo).getResultCode(), shadowOf(combo).getResultIntent());
		// first order, 9 a piece: 27, less the two shirts the combo covers
		assertEquals("￥9.00", text(sub, R.id.textTotal));
		assertEquals("已选择1件", text(sub, R.id.quiety_and_nopackage_info));
		// The receiver is registered before submitting, so a broadcast sent during the submit is
		// caught.
		boolean[] cartUpdated = heard(sub, "solnomex.user.info.CART_UPDATE");
		sub.findViewById(R.id.btnSub).performClick();
		TestEnv.waitFor(() -> sub.isFinishing());
		assertTrue(cartUpdated[0]);
		Intent done = shadowOf(sub).getNextStartedActivity();
		// Index 0 is this mobile's only order; branchNo must match the "SZ0001" passed to
		// pickLocker, and the cart must be empty afterwards.
		Store.Order o = st.orders(mobile).get(0);
		assertEquals(o.id, done.getStringExtra("orderid"));
		assertEquals(1, o.comboCover.size());
		assertEquals(9.0, o.pricing.total, 0.001);
		assertEquals("SZ0001", o.branchNo);
		// flag is 1 for this locker order, against 0 for the door pick-up order in the next test.
		assertEquals(1, o.flag);
		assertTrue(st.cart(mobile).isEmpty());
	}

	@Test
	public void doorPickupNeedsAnAddressAndACouponLowersThePrice() throws Exception {
		Store st = TestEnv.server().store();
		String mobile = "13900000702";
		TestEnv.login(mobile);
		// an earlier order: no first-order price, and a last locker (B002, no door pick-up)
		TestEnv.call(api -> api.newOrder("[{\"productId\":\"102\",\"productNumber\":1}]", 1, "", "", "", "SZ0002", "",
				new String[0], ""));
		// Two coupons are granted; later the one at Store index 1 must carry the new order's id.
		st.grantCoupon(mobile, "R2");
		st.grantCoupon(mobile, "R1");
		ArrayList<CartType> items = cart(mobile, "101", "3", "103", "2");
		OrderSubActivity sub = open(OrderSubActivity.class, new Intent().putExtra("cartTypes", items).putExtra("allType", ""));
		// member prices 3×18 + 2×26 = 106, less 10 from 100 up
		TestEnv.waitFor(() -> text(sub, R.id.textTotal).equals("￥96.00") && sub.couponArr != null);
		assertEquals("苏州市姑苏区观前街88号", text(sub, R.id.textCloudAddress));
		// Door pick-up stays hidden while the last locker from the earlier order is in use, and
		// appears once B001 is picked.
		assertEquals(View.GONE, sub.findViewById(R.id.orderSub_shangmen).getVisibility());
		pickLocker(sub, "B001", "SZ0001");
		TestEnv.waitFor(() -> sub.findViewById(R.id.orderSub_shangmen).getVisibility() == View.VISIBLE);
		sub.findViewById(R.id.order_wenhao).performClick();
		ListView rules = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.guanjia_shangmen_des);
		assertEquals("上门取衣服务每单收取取送费10元。", rules.getAdapter().getItem(0));
		((SwitchButton) sub.findViewById(R.id.order_switchButton)).setChecked(true);
		// Turning door pick-up on adds the 10 fee: 96 + 10 = 106.
		TestEnv.waitFor(() -> text(sub, R.id.textTotal).equals("￥106.00"));
		sub.findViewById(R.id.btnSub).performClick();
		// With door pick-up on, submitting without a house address only raises a toast.
		assertEquals("请填写门牌地址", ShadowToast.getTextOfLatestToast());

		sub.findViewById(R.id.orderSub_myCoupon).performClick();
		Intent toCoupon = shadowOf(sub).getNextStartedActivity();
		ChooseCouponActivity choose = open(ChooseCouponActivity.class, toCoupon);
		ListView list = (ListView) choose.findViewById(R.id.coupon_listview);
		// 满100减25 is below its threshold (96) and cannot be chosen; 满50减10 can
		assertEquals("-1", ((PreOrderType.CouponOptions) list.getAdapter().getItem(0)).selectStatus);
		// Item 1 is the coupon that can be chosen; the test waits for its selectStatus to turn
		// "1".
		shadowOf(list).performItemClick(1);
		TestEnv.waitFor(() -> "1".equals(((PreOrderType.CouponOptions) list.getAdapter().getItem(1)).selectStatus));
		choose.findViewById(R.id.btnSub).performClick();
		shadowOf(sub).receiveResult(toCoupon, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		// Coupon applied on top of door pick-up: 106 − 10 = 96.
		assertEquals("￥96.00", text(sub, R.id.textTotal));
		// The info line now shows that a combo and a coupon cannot both be used.
		assertEquals("套餐/优惠券只能二选一", text(sub, R.id.quiety_and_nopackage_info));
		((EditText) sub.findViewById(R.id.order_shangmen_address_xiangxi)).setText("人民路1号502室");
		sub.findViewById(R.id.btnSub).performClick();
		TestEnv.waitFor(() -> sub.isFinishing());
		// Index 1, since the order placed at the start of the test is index 0; flag 0 marks door
		// pick-up.
		Store.Order o = st.orders(mobile).get(1);
		assertEquals(0, o.flag);
		assertEquals("人民路1号502室", o.address);
		assertEquals(96.0, o.pricing.total, 0.001);
		assertEquals(o.id, st.coupons(mobile).get(1).orderId);

		// A checkout with allType "lvzhi" and only product 401 is refused, so the Store still
		// holds exactly 2 orders.
		OrderSubActivity plants = open(OrderSubActivity.class, new Intent().putExtra("cartTypes", cart(mobile, "401", "1"))
				.putExtra("allType", "lvzhi"));
		TestEnv.waitFor(() -> plants.couponArr != null && !text(plants, R.id.textCloudAddress).isEmpty());
		plants.findViewById(R.id.btnSub).performClick();
		assertEquals("亲，绿植要和衣物一起下单哦", ShadowToast.getTextOfLatestToast());
		assertEquals(2, st.orders(mobile).size());
	}

	@Test
	public void serviceCheckoutNeedsAnAddress() throws Exception {
		Store st = TestEnv.server().store();
		String mobile = "13900000703";
		// Three of 501 and one of 502 give the 4 items shown; totalPrice 174 is passed in the
		// intent and shows up again on the detail screen.
		ArrayList<CartType> items = cart(mobile, "501", "3", "502", "1");
		CurtainActivity c = open(CurtainActivity.class, new Intent().putExtra("cartTypes", items).putExtra("allType", "")
				.putExtra("totalPrice", 174.0));
		assertEquals("共4件", text(c, R.id.textShopNum2));
		// boxId set means the service point lookup has finished.
		TestEnv.waitFor(() -> c.boxId != null);
		c.findViewById(R.id.btnSub).performClick();
		assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
		((EditText) c.findViewById(R.id.order_shangmen_address_xiangxi)).setText("干将路8号3楼");
		c.findViewById(R.id.btnSub).performClick();
		// peek does not consume the intent, so getNextStartedActivity below still returns it.
		TestEnv.waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
		Store.Order o = st.orders(mobile).get(0);
		assertTrue(o.service);
		assertEquals("干将路8号3楼", o.address);
		Intent ok = shadowOf(c).getNextStartedActivity();
		assertEquals(ServiceSuccessActivity.class.getName(), ok.getComponent().getClassName());
		ServiceSuccessActivity done = open(ServiceSuccessActivity.class, ok);
		assertEquals(o.id, text(done, R.id.textNo));
		done.findViewById(R.id.btnSub).performClick();
		Intent view = shadowOf(done).getNextStartedActivity();
		assertEquals(ServiceOrderViewActivity.class.getName(), view.getComponent().getClassName());
		// fromSuccess "1" marks that the detail screen was opened from the success screen.
		assertEquals("1", view.getStringExtra("fromSuccess"));
		ServiceOrderViewActivity detail = open(ServiceOrderViewActivity.class, view);
		TestEnv.waitFor(() -> "干将路8号3楼".equals(text(detail, R.id.indoorAddress)));
		assertEquals("¥174.00", text(detail, R.id.order_totle_money_now));
	}

	@Test
	public void serviceCheckoutSendsNoOrderWithoutItsServicePoint() throws Exception {
		Store st = TestEnv.server().store();
		String mobile = "13900000761";
		ArrayList<CartType> items = cart(mobile, "501", "1");
		// the service point lookup fails (expired session); the session is renewed afterwards
		st.expireToken(MainApplication.getInstance().getToken());
		CurtainActivity c = open(CurtainActivity.class, new Intent().putExtra("cartTypes", items).putExtra("allType", "")
				.putExtra("totalPrice", 50.0));
		TestEnv.login(mobile);
		((EditText) c.findViewById(R.id.order_shangmen_address_xiangxi)).setText("干将路8号3楼");
		// The first tap ends with boxId set but no order in the Store and the screen still open;
		// only the second tap places an order, on branch SVC001.
		c.findViewById(R.id.btnSub).performClick();
		TestEnv.waitFor(() -> c.boxId != null);
		assertTrue(st.orders(mobile).isEmpty());
		assertFalse(c.isFinishing());
		c.findViewById(R.id.btnSub).performClick();
		TestEnv.waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
		assertEquals("SVC001", st.orders(mobile).get(0).branchNo);
	}

	@Test
	public void doorSwitchAfterAFailedPreorder() throws Exception {
		Store st = TestEnv.server().store();
		String mobile = "13900000760";
		ArrayList<CartType> items = cart(mobile, "101", "2");
		// the preorder fails (expired session); the first-order check refreshes the session
		st.expireToken(MainApplication.getInstance().getToken());
		OrderSubActivity sub = open(OrderSubActivity.class, new Intent().putExtra("cartTypes", items).putExtra("allType", ""));
		TestEnv.waitFor(() -> sub.msgType != null);
		pickLocker(sub, "B001", "SZ0001");
		TestEnv.waitFor(() -> sub.findViewById(R.id.orderSub_shangmen).getVisibility() == View.VISIBLE);
		((SwitchButton) sub.findViewById(R.id.order_switchButton)).setChecked(true);
		// Switching door pick-up on then closes the screen with the expired-order toast instead of
		// updating the price.
		TestEnv.waitFor(() -> sub.isFinishing());
		assertEquals("订单信息已失效，请重新下单", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void orderedItemsShowTheirPrices() throws Exception {
		// Four lines in all: two of 101 and one each of 121, 103 and 111.
		ArrayList<CartType> items = cart("13900000704", "101", "2", "121", "1", "103", "1", "111", "1");
		OrderSubActivity sub = open(OrderSubActivity.class, new Intent().putExtra("cartTypes", items).putExtra("allType", ""));
		TestEnv.waitFor(() -> sub.msgType != null);
		// The checkout preview holds 3 of the 4 lines; the full list opens from llayoutListAll.
		assertEquals(3, ((ViewGroup) sub.findViewById(R.id.llayoutList)).getChildCount());
		sub.findViewById(R.id.llayoutListAll).performClick();
		ShopViewActivity first = open(ShopViewActivity.class, shadowOf(sub).getNextStartedActivity());
		// TestEnv.texts joins the texts with "|"; from checkout every line shows the first-order
		// price of 9.
		assertEquals("衬衫|￥9|X2|羽绒服|￥9|X1|毛衣|￥9|X1|西裤|￥9|X1|", TestEnv.texts(first.findViewById(R.id.llayoutShop)));
		// from the service checkout: no first-order price, member prices
		ShopViewActivity plain = open(ShopViewActivity.class, new Intent().putExtra("cartTypes", items));
		assertEquals("衬衫|￥18|X2|羽绒服|￥52|X1|毛衣|￥26|X1|西裤|￥18|X1|", TestEnv.texts(plain.findViewById(R.id.llayoutShop)));
	}

	@Test
	public void orderPlacedOpensTheOrderOrGoesHome() throws Exception {
		Store st = TestEnv.server().store();
		String mobile = "13900000705";
		cart(mobile, "101", "2");
		// Places an order straight through the api, so the success screen can be given a real
		// order's id and sn.
		TestEnv.call(api -> api.newOrder("[{\"productId\":\"101\",\"productNumber\":2}]", 1, "", "", "", "SZ0001", "",
				new String[0], ""));
		Store.Order o = st.orders(mobile).get(0);
		Intent placed = new Intent().putExtra("orderSn", o.sn).putExtra("money", 18.0).putExtra("orderid", o.id)
				.putExtra("number", 2).putExtra("type", 1).putExtra("lonegstime", 3);
		OrderSuccessActivity done = open(OrderSuccessActivity.class, placed);
		assertEquals(o.id, text(done, R.id.textNo));
		assertEquals("2", text(done, R.id.textNum));
		// The "lonegstime" extra of 3 is shown as the estimated number of days.
		assertEquals("3天左右", text(done, R.id.textPrice));
		done.findViewById(R.id.btnSub).performClick();
		Intent view = shadowOf(done).getNextStartedActivity();
		assertEquals(OrderViewActivity.class.getName(), view.getComponent().getClassName());
		// Opening the order detail also finishes the success screen.
		assertTrue(done.isFinishing());
		OrderViewActivity detail = open(OrderViewActivity.class, view);
		TestEnv.waitFor(() -> TestEnv.texts(detail.getWindow().getDecorView()).contains("订单号：" + o.id));

		// A second instance from the same intent tests the home button; the receiver is registered
		// before the click so the sign-in broadcast is caught.
		OrderSuccessActivity again = open(OrderSuccessActivity.class, placed);
		boolean[] signin = heard(again, "solnomex.city.USERSIGNIN");
		again.findViewById(R.id.btn_back_home).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		// The test polls for the broadcast instead of asserting it at once.
		TestEnv.waitFor(() -> signin[0]);
		assertTrue(again.isFinishing());
	}
}
