/*
 * Robolectric tests that drive the order screens against a local test server and check both what
 * the screens show and what the server's store records afterwards. Each test logs in a fresh phone
 * number through TestEnv, places orders through the API, and moves them between states by writing
 * straight into the Store, so the screen under test starts from a known order state. The static
 * helpers open screens, find list rows, fake touch gestures and photo picks, and read back the
 * next started Intent. Pointing Client at a dead port and expiring tokens in the Store are how the
 * tests force network and session failures.
 */
package com.solnomex.app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.solnomex.app.MainActivity;
import com.solnomex.app.MainApplication;
import com.solnomex.app.R;
import com.solnomex.app.TestEnv;
import com.solnomex.app.api.Client;
import com.solnomex.app.fragment.OrderFragment;
import com.solnomex.app.user.UserLoginActivity;
import com.solnomex.server.Store;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Order jobs R1-R8: the order tab, its actions, details, progress, remarks, re-wash. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

	/**
	 * Two lines, 2 + 1 pieces, so screens that count pieces show 3 (the "x3" and "共3件" checks
	 * below).
	 */
	static final String SHIRTS = "[{\"productId\":\"101\",\"productNumber\":2,\"productPrice\":\"20\"},"
			+ "{\"productId\":\"112\",\"productNumber\":1,\"productPrice\":\"25\"}]";

	/** A locker order placed as OrderSubActivity places it; returns its id. */
	static String order(String items) throws Exception {
		// Places the order through the same newOrder call the app uses and parses only orderId
		// from the JSON reply; no photos are attached.
		return new JSONObject(TestEnv.call(api -> api.newOrder(items, 1, "", "", "", "SZ0001", "", new String[0], "")))
				.getString("orderId");
	}

	/** A door-service order placed as CurtainActivity places it, moved to the given sub-status. */
	static String service(int subStatus) throws Exception {
		// A two-piece door-service line; the confirm screen later shows it as 50.00, that is 2 ×
		// 25.
		String id = new JSONObject(TestEnv.call(api -> api.newServiceOrder(
				"[{\"productId\":\"501\",\"productNumber\":2,\"productPrice\":\"25\"}]", 0, "", "", "", "SVC001", "苏州路1号")))
				.getString("orderId");
		// Status 2 is forced here, so callers choose only the sub-status (230 gives the
		// confirm-visit action, 210 the booked state).
		store().setOrderStatus(id, 2, subStatus);
		return id;
	}

	static <T extends Activity> T open(Class<T> c, String orderId) {
		// Every detail screen reads its order from the orderId extra; fromSuccess is set to "0"
		// for each screen opened here.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("orderId", orderId).putExtra("fromSuccess", "0");
		// setup() runs create, start and resume, so the screen has already sent its first request
		// when this returns.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static Intent next(Activity a, Class<?> c) {
		// getNextStartedActivity removes the Intent from the queue, so each call checks the next
		// start and two calls in a row check two starts.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	static String text(Activity a, int id) {
		// Returns the text as a String so it can be compared with assertEquals.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Store store() {
		return TestEnv.server().store();
	}

	static MainActivity orderTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ly_order).performClick();
		// The fragment switch finishes asynchronously, so the tab is only usable once the current
		// fragment is an OrderFragment and visible.
		TestEnv.waitFor(() -> main.currentFragment instanceof OrderFragment && main.currentFragment.isVisible());
		return main;
	}

	static ListView list(MainActivity main) {
		// The id resolves to the pull-to-refresh wrapper; rows and adapters live on the inner
		// ListView it returns.
		return ((com.handmark.pulltorefresh.library.PullToRefreshListView) main.currentFragment.getView()
				.findViewById(R.id.listview)).getRefreshableView();
	}

	static int rows(ListView lv) {
		// Returns -1 until the adapter is attached, so waitFor conditions can poll before the
		// first load without a null adapter.
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
	}

	/** The row of an order, bound as the list binds it. */
	static View row(ListView lv, String orderId) {
		// Binds each position with a null convertView, so every row is freshly built from current
		// adapter data rather than a recycled view.
		for (int p = 0; p < lv.getAdapter().getCount(); p++) {
			View v = lv.getAdapter().getView(p, null, lv);
			// Rows are matched by their order-number label, which is the fixed prefix followed by
			// the id.
			if (((TextView) v.findViewById(R.id.textNo)).getText().toString().equals("订单号：" + orderId))
				return v;
		}
		// A missing row fails the test directly instead of returning null.
		throw new AssertionError("no row for " + orderId);
	}

	/** A drag down the list from its top, as a finger does. */
	static void pull(View v) {
		// All four events share one down time, so the view treats them as a single gesture.
		long t = android.os.SystemClock.uptimeMillis();
		// Down at y 10, a small move to 60, a long move to 400, then up at 400: a 390-pixel drag
		// from the top, which pulls the list down.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 60 },
				{ MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } })
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
	}

	static void tab(MainActivity main, int i) {
		// The tab strip's child views are the status tabs in display order; i picks one by
		// position.
		ViewGroup tabs = ((com.solnomex.app.MyIndicator.ScrollIndicatorView) main.currentFragment.getView()
				.findViewById(R.id.order_singleTab_scrollIndicatorView)).getFixdIndicatorView();
		tabs.getChildAt(i).performClick();
	}

	/**
	 * Covers the logged-out page, paging, a status tab, pull-to-refresh and retry after a failed
	 * load.
	 */
	@Test
	public void r1OrderTabLoginPagesStatusTabsRefreshAndRetry() throws Exception {
		TestEnv.server();
		// An empty token stands for a logged-out user, so the tab shows the login include instead
		// of the list.
		MainApplication.getInstance().setPreference("local.solnomex.token", "");
		MainActivity out = orderTab();
		assertEquals(View.VISIBLE, out.currentFragment.getView().findViewById(R.id.includeLogin).getVisibility());
		out.currentFragment.getView().findViewById(R.id.btnLogin).performClick();
		// The login button must start UserLoginActivity with type 1.
		assertEquals(1, next(out, UserLoginActivity.class).getIntExtra("type", 0));

		TestEnv.login("13900000801");
		// Eleven orders are one more than the first page holds: the list shows 10, and scrolling
		// to the last row loads the 11th.
		for (int i = 0; i < 11; i++)
			order(SHIRTS);
		String washing = store().orders("13900000801").get(0).id;
		// Status 3 with sub-status 300 puts this order under the tab opened below, so that tab
		// lists exactly one row.
		store().setOrderStatus(washing, 3, 300);
		MainActivity main = orderTab();
		View root = main.currentFragment.getView();
		ListView lv = list(main);
		TestEnv.waitFor(() -> rows(lv) == 10);
		lv.setSelection(9);
		TestEnv.waitFor(() -> rows(lv) == 11);
		assertEquals(View.GONE, root.findViewById(R.id.includeLogin).getVisibility());

		// Tab 2 holds only the order moved to status 3, and its row must show 3 pieces.
		tab(main, 2);
		TestEnv.waitFor(() -> rows(lv) == 1);
		assertEquals("共3件", ((TextView) row(lv, washing).findViewById(R.id.textShopNum2)).getText().toString());
		// A second order is moved while the tab is open; only the pull below makes it appear,
		// taking the count to 2.
		store().setOrderStatus(store().orders("13900000801").get(1).id, 3, 300);
		pull((com.handmark.pulltorefresh.library.PullToRefreshListView) root.findViewById(R.id.listview));
		TestEnv.waitFor(() -> rows(lv) == 2);

		// Nothing listens on port 1, so the next tab load fails and the error layout with its
		// refresh button is shown.
		Client.setBaseUrl("http://127.0.0.1:1/");
		tab(main, 1);
		TestEnv.waitFor(() -> root.findViewById(R.id.includeLL).getVisibility() == View.VISIBLE);
		// TestEnv.server() is called before the retry, and the retry then succeeds.
		TestEnv.server();
		root.findViewById(R.id.btnRefresh).performClick();
		// Nine rows matches the 11 placed minus the 2 now at status 3; the error layout hides
		// again once data arrives.
		TestEnv.waitFor(() -> rows(lv) == 9);
		assertEquals(View.GONE, root.findViewById(R.id.includeLL).getVisibility());
	}

	/**
	 * Each list action button is checked on an order in a state that offers it.
	 */
	@Test
	public void r2ActionsFromTheList() throws Exception {
		TestEnv.login("13900000802");
		String done = order(SHIRTS);
		store().setOrderStatus(done, 5, 500);
		String visit = service(230);
		String stored = order(SHIRTS);
		String picked = order(SHIRTS);
		// addNewOrder creates the order without the locker placement of newOrder, and the list
		// treats it as unpaid, offering payment on its first button.
		String unpaid = new JSONObject(TestEnv.call(api -> api.addNewOrder(SHIRTS, 1, "", "", "", "SZ0001"))).getString("orderId");
		MainActivity main = orderTab();
		View root = main.currentFragment.getView();
		ListView lv = list(main);
		TestEnv.waitFor(() -> rows(lv) == 5);

		row(lv, unpaid).findViewById(R.id.btnAction1).performClick();
		Intent pay = next(main, OrderPayActivity.class);
		assertEquals(unpaid, ((com.solnomex.app.type.OrderSubType) pay.getSerializableExtra("orderSubType")).orderId);
		// The pay screen gets the amount the server priced for the order, not a sum the client
		// works out from the line prices.
		assertEquals(store().order(unpaid).pricing.total, pay.getDoubleExtra("sub_money", 0), 0.001);

		row(lv, stored).findViewById(R.id.btnAction3).performClick();
		assertEquals(stored, next(main, OrderServiceActivity.class).getStringExtra("orderId"));
		// The same third button opens a different screen by state: progress for a stored order,
		// sharing for a finished one.
		row(lv, done).findViewById(R.id.btnAction3).performClick();
		next(main, com.solnomex.app.user.UserShareActivity.class);

		// Cancel does not call the server at once; it shows the in-page confirm layout, and only
		// its confirm button sends the request.
		row(lv, stored).findViewById(R.id.btnAction2).performClick();
		assertEquals("您要取消该订单吗？", ((TextView) root.findViewById(R.id.textllDesc)).getText().toString());
		root.findViewById(R.id.btnllSure).performClick();
		TestEnv.waitFor(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
		// Status 6 in the Store is the cancelled state, and the row text switches once the list
		// reloads.
		assertEquals(6, store().order(stored).status);
		TestEnv.waitFor(() -> ((TextView) row(lv, stored).findViewById(R.id.textOrderType)).getText().toString().equals("已取消"));

		// the shop picked this one up meanwhile: the server refuses and says why
		View stale = row(lv, picked);
		// The row is bound before the status change, so it still offers cancel while the server
		// already sees status 3 and refuses.
		store().setOrderStatus(picked, 3, 300);
		stale.findViewById(R.id.btnAction2).performClick();
		root.findViewById(R.id.btnllSure).performClick();
		TestEnv.waitFor(() -> "订单当前状态不能取消".equals(ShadowToast.getTextOfLatestToast()));

		Button confirm = (Button) row(lv, visit).findViewById(R.id.btnAction2);
		assertEquals("确认上门", confirm.getText().toString());
		confirm.performClick();
		// The confirm-visit start is asynchronous, so the test waits for it before taking the
		// Intent.
		TestEnv.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent sc = next(main, ServiceConfirmActivity.class);
		assertEquals(visit, sc.getStringExtra("orderId"));
		// randomNum is only checked to start with "0.", not for an exact value.
		assertTrue(sc.getStringExtra("randomNum").startsWith("0."));

		// The toolbar's right text button opens a dialog on the order tab.
		root.findViewById(R.id.btnRightWenzi).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Reads a locker order's detail, its links, and the actions offered for cancellable, finished
	 * and unpaid orders.
	 */
	@Test
	public void r3LaundryOrderDetail() throws Exception {
		TestEnv.login("13900000803");
		String id = order(SHIRTS);
		Store.Order o = store().order(id);
		OrderViewActivity v = open(OrderViewActivity.class, id);
		// The scroll view stays hidden until the detail has loaded, which is the signal to start
		// reading fields.
		TestEnv.waitFor(() -> v.findViewById(R.id.mScrollView).getVisibility() == View.VISIBLE);
		assertEquals("订单号：" + id, text(v, R.id.textNo));
		assertEquals("用户存衣", text(v, R.id.textOrderType));
		// Both codes shown on the detail come from the order record held by the Store.
		assertEquals(o.takeInPwd, text(v, R.id.textCloudcode));
		assertEquals(o.takeOutPwd, text(v, R.id.textCloudcode2));
		assertEquals("x3", text(v, R.id.order_number_all));
		assertEquals(2, ((ListView) v.findViewById(R.id.order_pruduct_list)).getAdapter().getCount());
		// The total shown is the server's price for the order, not the 2 × 20 + 25 of the product
		// lines.
		assertEquals("¥27.00", text(v, R.id.order_totle_money_now));
		v.findViewById(R.id.btnViewServiceProcess).performClick();
		assertEquals(id, next(v, OrderServiceActivity.class).getStringExtra("orderId"));
		v.findViewById(R.id.order_remake_more).performClick();
		assertEquals(id, next(v, OrderRemarkActivity.class).getStringExtra("orderId"));
		v.findViewById(R.id.btnAction2).performClick();
		v.findViewById(R.id.btnllSure).performClick();
		TestEnv.waitFor(() -> "已取消".equals(text(v, R.id.textOrderType)));
		// Reads the Store record fetched before the cancel, so it checks that the cancel changed
		// that same record.
		assertEquals(6, o.status);

		String done = order(SHIRTS);
		store().setOrderStatus(done, 5, 500);
		OrderViewActivity d = open(OrderViewActivity.class, done);
		TestEnv.waitFor(() -> "已完成".equals(text(d, R.id.textOrderType)));
		assertEquals("¥27.00", text(d, R.id.order_totle_money_now));
		d.findViewById(R.id.btnAction2).performClick();
		// For a finished order the second button opens the re-wash screen for that order.
		assertEquals(done, next(d, OrderBackwashingActivity.class).getStringExtra("orderId"));
		d.findViewById(R.id.btnAction1).performClick();
		next(d, com.solnomex.app.user.UserShareActivity.class);

		String unpaid = new JSONObject(TestEnv.call(api -> api.addNewOrder(SHIRTS, 1, "", "", "", "SZ0001"))).getString("orderId");
		OrderViewActivity u = open(OrderViewActivity.class, unpaid);
		TestEnv.waitFor(() -> "待付款".equals(text(u, R.id.textOrderType)));
		u.findViewById(R.id.btnAction1).performClick();
		// The unpaid order's pay button passes the server's amount, 58.0 here.
		assertEquals(58.0, next(u, OrderPayActivity.class).getDoubleExtra("sub_money", 0), 0.001);
	}

	/**
	 * Walks a door-service order from confirm-visit with a coupon, to payment, and cancels a
	 * separate booked order.
	 */
	@Test
	public void r4ServiceOrderConfirmWithCouponCancelAndPay() throws Exception {
		TestEnv.login("13900000804");
		// The user is granted one coupon before the order exists, so the coupon picker has exactly
		// one entry.
		store().grantCoupon("13900000804", "R3");
		String visit = service(230);
		ServiceOrderViewActivity v = open(ServiceOrderViewActivity.class, visit);
		TestEnv.waitFor(() -> "师傅上门，客服生成订单".equals(text(v, R.id.textOrderType)));
		assertEquals("苏州路1号", text(v, R.id.indoorAddress));
		assertEquals("待确认", text(v, R.id.indoorTime));
		// 44.00 is the 50.00 wash price minus the 6.00 member reduction shown on the confirm
		// screen.
		assertEquals("¥44.00", text(v, R.id.order_totle_money_now));
		v.findViewById(R.id.btnAction2).performClick();
		TestEnv.waitFor(() -> shadowOf(v).peekNextStartedActivity() != null);
		ServiceConfirmActivity c = Robolectric.buildActivity(ServiceConfirmActivity.class,
				next(v, ServiceConfirmActivity.class)).setup().get();
		TestEnv.waitFor(() -> c.findViewById(R.id.mScrollView).getVisibility() == View.VISIBLE);
		assertEquals("50.00元", text(c, R.id.order_wash_money_now));
		assertEquals("-6.00元", text(c, R.id.order_member_money_now));
		assertEquals("44.00元", text(c, R.id.textTotal));
		assertEquals("未使用", text(c, R.id.quiety_and_nocoupon_info));

		c.findViewById(R.id.orderSub_myCoupon).performClick();
		Intent pick = next(c, com.solnomex.app.user.ChooseCouponActivity.class);
		com.solnomex.app.user.ChooseCouponActivity cc = Robolectric
				.buildActivity(com.solnomex.app.user.ChooseCouponActivity.class, pick).setup().get();
		ListView coupons = (ListView) cc.findViewById(R.id.coupon_listview);
		// The click needs a bound row view, so position 0 is bound first and passed in.
		coupons.performItemClick(coupons.getAdapter().getView(0, null, coupons), 0, 0);
		// Selection is stored on the coupon item as selectStatus "1", which the wait polls for.
		TestEnv.waitFor(() -> ((com.solnomex.app.type.PreOrderType.CouponOptions) coupons.getAdapter().getItem(0)).selectStatus.equals("1"));
		cc.findViewById(R.id.btnSub).performClick();
		// The picker's result is passed back by hand, since Robolectric does not return results
		// between screens.
		shadowOf(c).receiveResult(pick, 4, shadowOf(cc).getResultIntent());
		assertEquals("已选择1张", text(c, R.id.quiety_and_nocoupon_info));
		// With the coupon the total drops from 44.00 to 39.00, so the coupon takes 5.00.
		assertEquals("39.00元", text(c, R.id.textTotal));

		c.findViewById(R.id.btnSub).performClick();
		TestEnv.waitFor(() -> c.isFinishing());
		next(c, MainActivity.class);
		// Submitting moves the order to sub-status 240 and marks the coupon used (status 1) and
		// tied to this order.
		assertEquals(240, store().order(visit).subStatus);
		assertEquals(1, store().coupons("13900000804").get(0).status);
		assertEquals(visit, store().coupons("13900000804").get(0).orderId);

		store().setOrderStatus(visit, 4, 430);
		ServiceOrderViewActivity p = open(ServiceOrderViewActivity.class, visit);
		TestEnv.waitFor(() -> "待自取".equals(text(p, R.id.textOrderType)));
		assertEquals("¥50.00元", text(p, R.id.order_wash_money_now));
		// After status 4/430 the detail keeps the 50.00 wash price but shows 39.00 owed, the price
		// after member and coupon reductions.
		assertEquals("¥39.00", text(p, R.id.order_totle_money_now));
		p.findViewById(R.id.btnAction2).performClick();
		assertEquals(39.0, next(p, OrderPayActivity.class).getDoubleExtra("sub_money", 0), 0.001);

		String booked = service(210);
		ServiceOrderViewActivity b = open(ServiceOrderViewActivity.class, booked);
		TestEnv.waitFor(() -> "已预约".equals(text(b, R.id.textOrderType)));
		b.findViewById(R.id.btnAction2).performClick();
		b.findViewById(R.id.btnllSure).performClick();
		TestEnv.waitFor(() -> "已取消".equals(text(b, R.id.textOrderType)));
		assertEquals(6, store().order(booked).status);
	}

	/**
	 * Unpaid service orders can be cancelled, unknown ids end their loading, and closed screens
	 * drop their listeners.
	 */
	@Test
	public void r4UnpaidServiceOrderCancelRefusedDetailAndClose() throws Exception {
		TestEnv.login("13900000814");
		String unpaid = service(210);
		// Moving to status 1/100 makes the detail treat the order as unpaid, with cancel on the
		// second button.
		store().setOrderStatus(unpaid, 1, 100);
		ActivityController<ServiceOrderViewActivity> uc = Robolectric.buildActivity(ServiceOrderViewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ServiceOrderViewActivity.class).putExtra("orderId", unpaid)).setup();
		ServiceOrderViewActivity u = uc.get();
		TestEnv.waitFor(() -> "待付款".equals(text(u, R.id.textOrderType)));
		assertEquals("取消订单", text(u, R.id.btnAction2));
		u.findViewById(R.id.btnAction2).performClick();
		assertEquals("您要取消该订单吗？", text(u, R.id.textllDesc));
		u.findViewById(R.id.btnllSure).performClick();
		TestEnv.waitFor(() -> "已取消".equals(text(u, R.id.textOrderType)));
		assertEquals(6, store().order(unpaid).status);

		// an order the server does not know: its message, and the loading ends
		ActivityController<ServiceOrderViewActivity> nc = Robolectric.buildActivity(ServiceOrderViewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ServiceOrderViewActivity.class).putExtra("orderId", "nope")).setup();
		// The loading overlay must hide even though the request failed, and the server's message
		// is the toast.
		TestEnv.waitFor(() -> !nc.get().findViewById(R.id.llayoutOverView).isShown());
		assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());

		// closed screens no longer listen for order updates
		uc.pause().stop().destroy();
		nc.pause().stop().destroy();
		// LocalBroadcastManager.sendBroadcast returns false when no receiver matches, so both
		// destroyed screens must have unregistered from this action.
		assertFalse(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
				.sendBroadcast(new Intent("solnomex.user.info.ORDER_UPDATE")));
	}

	/**
	 * Checks the progress steps for a washing order and the wash-time notice.
	 */
	@Test
	public void r5ProgressAndWashTime() throws Exception {
		TestEnv.login("13900000805");
		// Line prices are left out here; only the products and counts are sent.
		String id = order("[{\"productId\":\"101\",\"productNumber\":1},{\"productId\":\"121\",\"productNumber\":1}]");
		store().setOrderStatus(id, 3, 300);
		OrderServiceActivity a = open(OrderServiceActivity.class, id);
		LinearLayout steps = (LinearLayout) a.findViewById(R.id.llayoutList);
		// Both the step rows and the wash-time text arrive from the server, so the wait covers
		// both before any check.
		TestEnv.waitFor(() -> steps.getChildCount() == 4 && text(a, R.id.jindu_qingxi_time).length() > 0);
		assertEquals("清洗时长5天左右时间(清洗时长从云柜存衣起算)", text(a, R.id.jindu_qingxi_time));
		View washing = steps.getChildAt(1);
		assertEquals("衣物清洗中", ((TextView) washing.findViewById(R.id.textContent)).getText().toString());
		// Step 1 is the current one at status 3, so only its marker is visible and it carries a
		// time.
		assertEquals(View.VISIBLE, washing.findViewById(R.id.imageSelect).getVisibility());
		assertTrue(((TextView) washing.findViewById(R.id.textTime)).getText().length() > 0);
		// The last step has not been reached, so its time is empty.
		assertEquals("", ((TextView) steps.getChildAt(3).findViewById(R.id.textTime)).getText().toString());

		// someone else's order: the server's message is shown
		TestEnv.login("13900000855");
		open(OrderServiceActivity.class, id);
		TestEnv.waitFor(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Shop remarks with photos open the photo viewer; no remarks and a bad id show their own
	 * states.
	 */
	@Test
	public void r6RemarksAndPhotos() throws Exception {
		TestEnv.login("13900000806");
		String id = order(SHIRTS);
		// The user remark keeps the default role; the shop one has role 2, shown with its own type
		// label.
		Store.Remark user = new Store.Remark(), shop = new Store.Remark();
		user.comments = "请轻洗";
		user.time = "2024-05-01 10:00:00";
		shop.role = 2;
		shop.comments = "领口有污渍";
		shop.time = "2024-05-02 10:00:00";
		for (int i = 1; i <= 4; i++)
			shop.images.add("http://127.0.0.1:" + TestEnv.server().port() + "/upload/U" + i + ".jpg");
		store().order(id).remarks.add(user);
		store().order(id).remarks.add(shop);
		OrderRemarkActivity a = open(OrderRemarkActivity.class, id);
		ListView lv = ((com.handmark.pulltorefresh.library.PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
		TestEnv.waitFor(() -> rows(lv) == 2);
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("工厂", ((TextView) row.findViewById(R.id.textType)).getText().toString());
		assertEquals("领口有污渍", ((TextView) row.findViewById(R.id.textRemark)).getText().toString());
		ViewGroup images = (ViewGroup) row.findViewById(R.id.llayoutImages);
		// Four images lay out as two child groups in the row.
		assertEquals(2, images.getChildCount());
		((ViewGroup) images.getChildAt(0)).getChildAt(1).performClick();
		Intent photos = next(a, PhotoViewActivity.class);
		// The viewer receives the full list of the remark's images, not only the one clicked.
		assertEquals(shop.images, photos.getSerializableExtra("images"));
		PhotoViewActivity pv = Robolectric.buildActivity(PhotoViewActivity.class, photos).setup().get();
		assertTrue(TestEnv.texts(pv.getWindow().getDecorView()).contains("2/4"));

		OrderRemarkActivity none = open(OrderRemarkActivity.class, order(SHIRTS));
		TestEnv.waitFor(() -> none.findViewById(R.id.includEmpty).getVisibility() == View.VISIBLE);
		OrderRemarkActivity wrong = open(OrderRemarkActivity.class, "nope");
		// The error page's texts, as collected by TestEnv.texts, must contain the failure, the
		// server's message and the retry label.
		TestEnv.waitFor(() -> TestEnv.texts(wrong.getWindow().getDecorView()).contains("连接失败|订单不存在|重试"));
	}

	/**
	 * A re-wash with four large photos is compressed before upload and recorded against the order.
	 */
	@Test
	public void r7RewashWithPhotos() throws Exception {
		TestEnv.login("13900000807");
		String id = order(SHIRTS);
		store().setOrderStatus(id, 5, 500);
		OrderBackwashingActivity a = open(OrderBackwashingActivity.class, id);
		a.getRight().performClick();
		// Sending with no reason is refused with a toast before any photo or request is handled.
		assertEquals("请填写返洗原因", ShadowToast.getTextOfLatestToast());

		RecyclerView grid = (RecyclerView) a.findViewById(R.id.recyclerView);
		// Child 0 is the add tile while no photo is picked; it opens the choice dialog.
		grid.getChildAt(0).performClick();
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvSelectDialog);
		// Position 1 in the choice list is the album, which starts the image picker.
		choices.performItemClick(null, 1, 1);
		Intent picker = next(a, com.lzy.imagepicker.ui.ImageGridActivity.class);
		// The picker limit is the room left, four for an empty grid.
		assertEquals(4, ImagePicker.getInstance().getSelectLimit());
		ArrayList<ImageItem> picked = new ArrayList<ImageItem>();
		for (int i = 0; i < 4; i++) // each over 200 KB, so all four are compressed at once
			picked.add(new ImageItem(photo(a, "large" + i + ".png", 400)));
		shadowOf(a).receiveResult(picker, ImagePicker.RESULT_CODE_ITEMS,
				new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, new ArrayList<ImageItem>(picked.subList(0, 2))));
		// Three grid children are the two photos plus the add tile, which sits last at index 2.
		TestEnv.waitFor(() -> grid.getChildCount() == 3);
		grid.getChildAt(2).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvSelectDialog)).performItemClick(null, 1, 1);
		picker = next(a, com.lzy.imagepicker.ui.ImageGridActivity.class);
		// With two photos in place the limit falls to 2, so at most four photos can be added.
		assertEquals(2, ImagePicker.getInstance().getSelectLimit());
		shadowOf(a).receiveResult(picker, ImagePicker.RESULT_CODE_ITEMS,
				new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, new ArrayList<ImageItem>(picked.subList(2, 4))));

		((EditText) a.findViewById(R.id.editWord)).setText("领口没洗干净");
		a.getRight().performClick();
		// The upload and submit run in the background, so the test waits for the Store to record
		// the re-wash.
		TestEnv.waitFor(() -> !store().rewashes().isEmpty());
		Store.Rewash w = store().rewashes().get(0);
		assertEquals("领口没洗干净", w.note);
		assertEquals(4, w.files.size());
		// The order's washagainId must point at the new re-wash record.
		assertEquals(w.id, store().order(id).washagainId);
		long bytes = 0;
		// Only uploads belonging to this re-wash count, so uploads from other tests do not add to
		// the byte total.
		for (Store.Upload u : store().uploads())
			if (w.files.contains(u.url))
				bytes += u.bytes.length;
		long original = 0;
		for (ImageItem p : picked)
			original += new File(p.path).length();
		// The uploaded bytes must be fewer than the files picked, which shows the photos were
		// compressed.
		assertTrue(bytes < original);
		TestEnv.waitFor(() -> TestEnv.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("提交成功"));
		// Advancing the main looper two seconds lets the success dialog's delayed close finish the
		// screen.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertTrue(a.isFinishing());
	}

	/**
	 * A refused request, a failed upload and a deleted photo each leave the screen ready to send
	 * again.
	 */
	@Test
	public void r7RefusedOrFailedRewashIsSentAgain() throws Exception {
		TestEnv.login("13900000817");
		String id = order(SHIRTS);
		store().setOrderStatus(id, 3, 300);
		OrderBackwashingActivity a = open(OrderBackwashingActivity.class, id);
		// A 60-pixel photo is small, so this path sends it without the large-photo compression.
		pick(a, photo(a, "small.png", 60));
		((EditText) a.findViewById(R.id.editWord)).setText("领口没洗干净");
		View overlay = a.findViewById(R.id.llayoutOverView);
		// still washing: the server refuses, and the request can be sent again
		a.getRight().performClick();
		// At status 3 the server refuses the re-wash; the send button must be re-enabled and the
		// overlay hidden.
		TestEnv.waitFor(() -> "该订单不能申请返洗".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.getRight().isEnabled());
		assertFalse(overlay.isShown());

		// the photo cannot reach the server
		store().setOrderStatus(id, 5, 500);
		// With the base URL on a dead port the photo upload fails, giving the upload toast.
		Client.setBaseUrl("http://127.0.0.1:1/");
		a.getRight().performClick();
		TestEnv.waitFor(() -> a.getRight().isEnabled());
		assertEquals("上传失败,请重新上传", ShadowToast.getTextOfLatestToast());
		assertFalse(overlay.isShown());
		TestEnv.server();
		a.getRight().performClick();
		// washagainId stays "0" until a re-wash is recorded, so a change shows the third send went
		// through.
		TestEnv.waitFor(() -> !"0".equals(store().order(id).washagainId));
		// Any re-wash for this order must carry the single photo once, not copies left from the
		// failed tries.
		for (Store.Rewash w : store().rewashes())
			if (w.orderId.equals(id))
				assertEquals(1, w.files.size());

		// a picked photo that is gone by the time the request is sent
		String done = order(SHIRTS);
		store().setOrderStatus(done, 5, 500);
		OrderBackwashingActivity g = open(OrderBackwashingActivity.class, done);
		File gone = new File(photo(g, "gone.png", 60));
		pick(g, gone.getPath());
		// The file is deleted after it is picked, so the send finds no file to upload.
		assertTrue(gone.delete());
		((EditText) g.findViewById(R.id.editWord)).setText("有污渍");
		g.getRight().performClick();
		TestEnv.waitFor(() -> g.getRight().isEnabled());
		assertFalse(g.findViewById(R.id.llayoutOverView).isShown());
		// No re-wash is recorded for the order, and the screen is ready to send again.
		assertEquals("0", store().order(done).washagainId);
	}

	/** Picks one photo through the add tile, the album choice and the picker. */
	static void pick(OrderBackwashingActivity a, String path) {
		((RecyclerView) a.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvSelectDialog)).performItemClick(null, 1, 1);
		// A single ImageItem built from the path is all the picker result carries here.
		ArrayList<ImageItem> picked = new ArrayList<ImageItem>();
		picked.add(new ImageItem(path));
		// The picker Intent is taken from the started-activity queue and answered with the
		// picker's own result code and extra.
		shadowOf(a).receiveResult(next(a, com.lzy.imagepicker.ui.ImageGridActivity.class), ImagePicker.RESULT_CODE_ITEMS,
				new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, picked));
	}

	/** A real PNG of noise, side x side pixels, in the app's files. */
	static String photo(Activity a, String name, int side) throws Exception {
		// Random RGB pixels barely compress, so the PNG stays close to side × side × 3 bytes; a
		// 400 side is about 480,000 bytes.
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(side, side, java.awt.image.BufferedImage.TYPE_INT_RGB);
		// Seeding with side makes the pixels repeat for the same size, so file sizes are stable
		// across runs.
		java.util.Random r = new java.util.Random(side);
		for (int x = 0; x < side; x++)
			for (int y = 0; y < side; y++)
				img.setRGB(x, y, r.nextInt());
		File f = new File(a.getFilesDir(), name);
		// ImageIO writes on the JVM, so the file is a real PNG in the screen's files directory.
		javax.imageio.ImageIO.write(img, "png", f);
		return f.getPath();
	}

	/**
	 * The older list screen builds seven sort buttons and highlights only the one clicked.
	 */
	@Test
	public void r8OlderOrderListTabs() {
		OrderListActivity a = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		ViewGroup tabs = (ViewGroup) a.findViewById(R.id.llayoutBtnSort);
		assertEquals(7, tabs.getChildCount());
		Button all = (Button) tabs.getChildAt(0).findViewById(R.id.btnSort);
		Button washing = (Button) tabs.getChildAt(3).findViewById(R.id.btnSort);
		assertEquals("清洗中", washing.getText().toString());
		washing.performClick();
		// The clicked button takes the highlight colour and the first button returns to gray.
		assertEquals(a.getResources().getColor(R.color.blue_highlight2), washing.getCurrentTextColor());
		assertEquals(a.getResources().getColor(R.color.gray666), all.getCurrentTextColor());
	}

	/**
	 * An expired token is refreshed transparently for detail load, cancel and list load.
	 */
	@Test
	public void expiredTokenIsRefreshedAndDetailCancelAndListRetried() throws Exception {
		TestEnv.login("13900000809");
		String id = order(SHIRTS);
		MainApplication app = MainApplication.getInstance();
		// Each expireToken call makes the next request meet an expired token, so each of the three
		// requests needs its own refresh.
		store().expireToken(app.getToken());
		OrderViewActivity v = open(OrderViewActivity.class, id);
		TestEnv.waitFor(() -> "用户存衣".equals(text(v, R.id.textOrderType)));
		store().expireToken(app.getToken());
		v.findViewById(R.id.btnAction2).performClick();
		v.findViewById(R.id.btnllSure).performClick();
		TestEnv.waitFor(() -> "已取消".equals(text(v, R.id.textOrderType)));
		assertEquals(6, store().order(id).status);
		store().expireToken(app.getToken());
		ListView lv = list(orderTab());
		// The list still loads its one order, so the refresh worked a third time.
		TestEnv.waitFor(() -> rows(lv) == 1);
	}

	@Test
	public void failedRefreshOrRefusedDetailEndsTheLoading() throws Exception {
		TestEnv.login("13900000810");
		String id = order(SHIRTS);
		// An unknown id must end the loading and show the server's message.
		OrderViewActivity nope = open(OrderViewActivity.class, "nope");
		TestEnv.waitFor(() -> !nope.findViewById(R.id.llayoutOverView).isShown());
		assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());

		MainApplication app = MainApplication.getInstance();
		store().expireToken(app.getToken());
		// A refresh token the server rejects turns the expired token into a failed session for
		// both screens.
		app.setPreference("local.solnomex.REFRESHTOKEN", "x");
		OrderServiceActivity s = open(OrderServiceActivity.class, id);
		OrderViewActivity v = open(OrderViewActivity.class, id);
		// Both screens hit the same failed refresh, and both must hide their loading overlays.
		TestEnv.waitFor(() -> !s.findViewById(R.id.llayoutOverView).isShown() && !v.findViewById(R.id.llayoutOverView).isShown());
		assertEquals("登录状态失效，需重新登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void remarksEndTheSessionWhenTheTokenRefreshFails() throws Exception {
		MainApplication app = MainApplication.getInstance();
		TestEnv.login("13900000811");
		String id = order(SHIRTS);
		// The refresh token "bad" is rejected, so the remarks screen cannot renew its expired
		// token.
		app.setPreference("local.solnomex.REFRESHTOKEN", "bad");
		store().expireToken(app.getToken());
		OrderRemarkActivity remarks = open(OrderRemarkActivity.class, id);
		// A failed refresh on this screen starts the login screen and hides the overlay.
		TestEnv.started(UserLoginActivity.class);
		assertFalse(remarks.findViewById(R.id.llayoutOverView).isShown());
	}
}
