/*
 * Exercises the home page and its pop-up ad, the web screen, product browsing, the product screen,
 * the cart sheet and the checkout rules against the test server. The member helper logs in and
 * seeds the cart through the API. home opens the main screen and waits for content. cartTab
 * switches to the Cart tab and waits for products. sheet opens the cart dialog and row builds one
 * of its rows. Screen text is compared as the pipe-joined string from TestEnv.texts. Cart contents
 * are read back from the server's Store by product id.
 */
package com.solnomex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solnomex.app.category.CategoryViewActivity;
import com.solnomex.app.category.PruductDescripeActivity;
import com.solnomex.app.fragment.CartFragment;
import com.solnomex.app.order.CurtainActivity;
import com.solnomex.app.order.OrderPackageListActivity;
import com.solnomex.app.order.OrderSubActivity;
import com.solnomex.app.type.CartType;
import com.solnomex.app.user.OpenVIPActivity;
import com.solnomex.app.user.UserLoginActivity;
import com.solnomex.server.Store;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: home page and pop-up ad, web page, browsing, product screen, cart and the checkout gate. */
@RunWith(RobolectricTestRunner.class)
public class CatalogCartTest {

	@Before
	public void setUp() {
		TestEnv.server();
		// Clears sticky EventBus events, so a sticky event left by one test does not reach the
		// screens of the next.
		EventBus.getDefault().removeAllStickyEvents();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static Map<String, Integer> cart(String mobile) {
		// Product id mapped to quantity, as the server holds this member's cart.
		return TestEnv.server.store().cart(mobile);
	}

	/** Logs in with the VIP flag the login screen stores, and puts one of each product in the cart. */
	private static void member(String mobile, String... products) throws Exception {
		TestEnv.login(mobile);
		MainApplication.getInstance().setPreference("local.solnomex.isvip", "0");
		for (String p : products)
			TestEnv.call(api -> api.addToShopCart(p, "1", "1"));
	}

	private static MainActivity home() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Besides the home content, waits for the maxVolume preference to be filled; the checkout
		// tests expect the over-volume dialog, which depends on it.
		TestEnv.waitFor(() -> TestEnv.texts(main.getWindow().getDecorView()).contains("洗鞋")
				&& !MainApplication.getInstance().getPreference("maxVolume").isEmpty());
		return main;
	}

	/** Opens the Cart tab and waits for the first sub-category's products (and the badge, if any). */
	private static View cartTab(MainActivity main, String badge) {
		main.findViewById(R.id.ly_cart).performClick();
		View root = main.getWindow().getDecorView();
		// A null badge skips the badge check; otherwise textNum must equal the badge text exactly.
		TestEnv.waitFor(() -> TestEnv.texts(root).contains("衬衫") && (badge == null || text(root, R.id.textNum).equals(badge)));
		return root;
	}

	private static View sheet(View root, int cartButton) {
		root.findViewById(cartButton).performClick();
		// The cart sheet is a dialog, so its decor view is returned and later ids are looked up in
		// the dialog, not in the activity.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	private static View row(View sheet, int i) {
		ListView lv = sheet.findViewById(R.id.cart_listview);
		// Builds row i through the adapter's getView with no recycled view; the tests press
		// buttons on the view it returns.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static Intent started(Activity a) {
		// Peeks until a start is recorded, then consumes it, so the next call sees the following
		// start.
		TestEnv.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void popUpAdNeedsLoginThenOpensItsLink() throws Exception {
		MainActivity guest = home();
		TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog pop = ShadowDialog.getLatestDialog();
		// As a guest, tapping the ad leads to the login screen and the pop-up stays open.
		pop.findViewById(R.id.image_tanchuang).performClick();
		assertEquals(UserLoginActivity.class.getName(), started(guest).getComponent().getClassName());
		assertTrue(pop.isShowing());

		member("13900000501");
		MainActivity main = home();
		// The latest dialog is still the guest's pop-up until the new home page shows its own, so
		// this waits for a different one.
		TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != pop);
		Dialog pop2 = ShadowDialog.getLatestDialog();
		pop2.findViewById(R.id.image_tanchuang).performClick();
		assertEquals(OrderPackageListActivity.class.getName(), started(main).getComponent().getClassName());
		// For a member, the ad opens its target screen and the pop-up is dismissed.
		assertFalse(pop2.isShowing());
	}

	@Test
	public void webPageLoadsItsUrl() {
		Intent shop = new Intent(MainApplication.getInstance(), WebviewActivity.class)
				.putExtra("url", "http://www.shop.example/xiyi/").putExtra("type", 1);
		WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, shop).setup().get();
		assertEquals("http://www.shop.example/xiyi/", shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void homePageLinksOpenTheirTargetsAndACategoryOpensTheCartTab() {
		MainActivity main = home();
		View root = main.getWindow().getDecorView();
		root.findViewById(R.id.bottom_icon1).performClick();
		// The first bottom icon starts the web screen with the tips URL as its extra.
		assertEquals("http://www.shop.example/xiyi/tips", started(main).getStringExtra("url"));
		root.findViewById(R.id.imgBanner).performClick();
		assertEquals(UserLoginActivity.class.getName(), started(main).getComponent().getClassName());

		RecyclerView grid = root.findViewById(R.id.home_recycler);
		// The grid item at adapter position 2 switches to the Cart tab and shows the category
		// whose products include 被套.
		grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_recycler).performClick();
		TestEnv.waitFor(() -> main.currentFragment instanceof CartFragment && TestEnv.texts(root).contains("被套"));
		assertTrue(TestEnv.texts(root).contains("床品"));
	}

	@Test
	public void homePageShowsRetryWhenTheServerIsDown() throws Exception {
		// Binding port 0 takes a free port, and closing the socket at the end of the try leaves
		// the base URL pointing at a port nothing listens on, so home page requests fail.
		try (ServerSocket s = new ServerSocket(0)) {
			com.solnomex.app.api.Client.setBaseUrl("http://127.0.0.1:" + s.getLocalPort() + "/");
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View retry = main.findViewById(R.id.includeLL);
		TestEnv.waitFor(() -> retry.isShown());
		// Calling TestEnv.server() again makes the next requests reach the test server, so the
		// retry button can load the page.
		TestEnv.server();
		main.findViewById(R.id.btnRefresh).performClick();
		TestEnv.waitFor(() -> TestEnv.texts(main.getWindow().getDecorView()).contains("洗鞋"));
		assertFalse(retry.isShown());
	}

	@Test
	public void browseShowsMemberAndVipPricesToGuestsAndFirstOrderPricesToMembers() throws Exception {
		MainActivity guest = home();
		View root = cartTab(guest, null);
		// The text is passed as the assertion message so a mismatch prints what the screen showed.
		assertTrue(TestEnv.texts(root), TestEnv.texts(root).contains("衬衫|￥18|￥15|T恤|￥13|￥10"));
		((ViewGroup) root.findViewById(R.id.llayoutBtnSort2)).getChildAt(1).findViewById(R.id.btnSort).performClick();
		TestEnv.waitFor(() -> TestEnv.texts(root).contains("西裤|￥18|￥15|牛仔裤|￥22|￥18"));
		// As a guest the cart icon gives a login toast, while the add button goes to the login
		// screen.
		root.findViewById(R.id.imageCart).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		root.findViewById(R.id.id_button_gouwu1).performClick();
		assertEquals(UserLoginActivity.class.getName(), started(guest).getComponent().getClassName());

		member("13900000502");
		View first = cartTab(home(), null);
		assertTrue(TestEnv.texts(first), TestEnv.texts(first).contains("衬衫|￥9|￥20|T恤|￥9|￥15"));
		String token = MainApplication.getInstance().getToken();
		// With the token expired on the server, adding a product must still reach the cart and
		// leave a new token stored.
		TestEnv.server.store().expireToken(token);
		first.findViewById(R.id.id_button_gouwu1).performClick();
		TestEnv.waitFor(() -> cart("13900000502").containsKey("101"));
		assertFalse(token.equals(MainApplication.getInstance().getToken()));

		MainActivity main = home();
		// The token is expired again before the tab loads, so the cart load must recover as well
		// and show badge 1.
		TestEnv.server.store().expireToken(MainApplication.getInstance().getToken());
		View again = cartTab(main, "1");
		assertTrue(TestEnv.texts(again), TestEnv.texts(again).contains("衬衫|￥9|￥20"));
	}

	@Test
	public void productScreenAddsAndRemovesOneAndShowsTheCounts() throws Exception {
		String m = "13900000503";
		Intent in = new Intent(MainApplication.getInstance(), PruductDescripeActivity.class).putExtra("pruductid", "101");
		PruductDescripeActivity p = Robolectric.buildActivity(PruductDescripeActivity.class, in).setup().get();
		View root = p.getWindow().getDecorView();
		TestEnv.waitFor(() -> TestEnv.texts(root).contains("衬衫"));
		// As a guest the product screen shows both prices, a count of 0 and the open-VIP link;
		// adding is then refused with a login toast.
		assertTrue(TestEnv.texts(root), TestEnv.texts(root).contains("¥ 18|－|0|＋|¥ 15|立即开通>|清洗详情|干洗或水洗"));
		root.findViewById(R.id.pruduct_detail_pruduct_btn_add).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		// The member has 102 in the cart but none of this product, so deleting is refused on the
		// device.
		member(m, "102");
		root.findViewById(R.id.pruduct_detail_pruduct_btn_delete).performClick();
		assertEquals("您还没有添加该商品", ShadowToast.getTextOfLatestToast());
		root.findViewById(R.id.pruduct_detail_pruduct_btn_add).performClick();
		TestEnv.waitFor(() -> text(root, R.id.pruduct_detail_pruduct_number).equals("1"));
		root.findViewById(R.id.pruduct_detail_pruduct_btn_add).performClick();
		TestEnv.waitFor(() -> text(root, R.id.pruduct_detail_pruduct_number).equals("2"));
		root.findViewById(R.id.pruduct_detail_pruduct_btn_delete).performClick();
		TestEnv.waitFor(() -> text(root, R.id.pruduct_detail_pruduct_number).equals("1"));
		// The bottom count covers the whole cart: one 101 plus one 102 gives 2.
		assertEquals("2", text(root, R.id.pruduct_detail_bottm_txt_number));
		assertEquals(Integer.valueOf(1), cart(m).get("101"));
		root.findViewById(R.id.openVipBtn).performClick();
		assertEquals(OpenVIPActivity.class.getName(), started(p).getComponent().getClassName());
	}

	@Test
	public void cartSheetTotalsSelectsChangesQuantityDeletesAndClears() throws Exception {
		String m = "13900000504";
		member(m, "101", "102");
		View root = cartTab(home(), "2");
		View s = sheet(root, R.id.imageCart);
		// Both rows start checked. Unchecking row 1 leaves ￥18.0, so row 0 costs 18 and row 1
		// costs 13. Adding one to row 0 then gives 2 × 18 = 36.
		assertEquals("￥31.0", text(s, R.id.text_total_price));
		row(s, 1).findViewById(R.id.btn_check).performClick();
		assertEquals("￥18.0", text(s, R.id.text_total_price));
		row(s, 0).findViewById(R.id.cart_btnAdd).performClick();
		assertEquals("￥36.0", text(s, R.id.text_total_price));
		TestEnv.waitFor(() -> cart(m).get("101") == 2);
		row(s, 0).findViewById(R.id.cart_btnDelete).performClick();
		assertEquals("￥18.0", text(s, R.id.text_total_price));
		TestEnv.waitFor(() -> cart(m).get("101") == 1);
		// With row 1 unchecked, clean removes only the checked product, so the cart keeps {102=1}
		// and the badge drops to 1.
		s.findViewById(R.id.cart_clean).performClick();
		TestEnv.waitFor(() -> cart(m).toString().equals("{102=1}"));
		TestEnv.waitFor(() -> text(root, R.id.textNum).equals("1"));

		// A fresh sheet starts with every row checked; clean then asks for confirmation before
		// emptying the cart, and the badge hides once it is empty.
		sheet(root, R.id.imageCart).findViewById(R.id.cart_clean).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(TestEnv.texts(confirm.getWindow().getDecorView()).contains("确认要清空购物车?"));
		confirm.findViewById(R.id.btnllSure).performClick();
		TestEnv.waitFor(() -> !root.findViewById(R.id.textNum).isShown());
		assertTrue(cart(m).isEmpty());
	}

	@Test
	public void checkoutRefusesMixedKindsAndOverVolumeAndSendsServiceItemsToTheirScreen() throws Exception {
		String m = "13900000505";
		member(m, "501", "101");
		MainActivity main = home();
		View root = cartTab(main, "2");
		View s = sheet(root, R.id.imageCart);
		// Row 0 holds service product 501 and row 1 holds 101. Checking out both together is
		// refused.
		s.findViewById(R.id.cart_btnSub).performClick();
		assertEquals("服务类商品只能单独下单", ShadowToast.getTextOfLatestToast());
		// With only 501 checked, checkout goes to the service screen with 501 in cartTypes.
		row(s, 1).findViewById(R.id.btn_check).performClick();
		s.findViewById(R.id.cart_btnSub).performClick();
		Intent service = started(main);
		assertEquals(CurtainActivity.class.getName(), service.getComponent().getClassName());
		assertEquals("501", ((ArrayList<CartType>) service.getSerializableExtra("cartTypes")).get(0).productId);

		s = sheet(root, R.id.imageCart);
		// With only 101 checked, checkout goes to the order screen with an empty allType, and the
		// server records a pre-order for 101 alone.
		row(s, 0).findViewById(R.id.btn_check).performClick();
		s.findViewById(R.id.cart_btnSub).performClick();
		Intent order = started(main);
		assertEquals(OrderSubActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("", order.getStringExtra("allType"));
		assertEquals("[101]", preOrderProducts(m));

		for (int i = 0; i < 8; i++)
			TestEnv.call(api -> api.addToShopCart("121", "1", "52"));
		android.support.v4.content.LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("solnomex.user.info.CART_UPDATE"));
		TestEnv.waitFor(() -> text(root, R.id.textNum).equals("10"));
		s = sheet(root, R.id.imageCart);
		// Unchecking 501 leaves 101 and the eight 121s, and checkout stops at the over-volume
		// dialog; cancel closes it.
		row(s, 0).findViewById(R.id.btn_check).performClick();
		s.findViewById(R.id.cart_btnSub).performClick();
		Dialog full = ShadowDialog.getLatestDialog();
		assertTrue(TestEnv.texts(full.getWindow().getDecorView()).contains("已超出云柜最大容量"));
		full.findViewById(R.id.cubage_btnllCancal).performClick();
		assertFalse(full.isShowing());
	}

	/** The products of the member's pre-orders on the server, as the checkout sent them. */
	@SuppressWarnings("unchecked")
	private static String preOrderProducts(String mobile) throws Exception {
		// Reads the store's private preOrders map by reflection, since the test needs the lines
		// the checkout sent.
		java.lang.reflect.Field f = Store.class.getDeclaredField("preOrders");
		f.setAccessible(true);
		ArrayList<String> ids = new ArrayList<String>();
		Store store = TestEnv.server.store();
		// Walks the map while holding the store's monitor.
		synchronized (store) {
			for (Store.PreOrder po : ((Map<String, Store.PreOrder>) f.get(store)).values())
				if (po.memberId.equals(store.member(mobile).id))
					for (Store.Line l : po.lines)
						ids.add(l.productId);
		}
		return ids.toString();
	}

	@Test
	public void productSheetSendsAPlantOnlyOrderAsSuch() throws Exception {
		member("13900000506", "401", "101");
		// The volume limit is lowered to 5 before the product screen opens, so checkout of both
		// products hits the over-volume dialog.
		MainApplication.getInstance().setPreference("maxVolume", "5");
		Intent in = new Intent(MainApplication.getInstance(), PruductDescripeActivity.class).putExtra("pruductid", "401");
		PruductDescripeActivity p = Robolectric.buildActivity(PruductDescripeActivity.class, in).setup().get();
		View root = p.getWindow().getDecorView();
		TestEnv.waitFor(() -> text(root, R.id.pruduct_detail_bottm_txt_number).equals("2"));
		View s = sheet(root, R.id.pruduct_detail_bottm_shopimage);
		s.findViewById(R.id.cart_btnSub).performClick();
		Dialog full = ShadowDialog.getLatestDialog();
		assertTrue(TestEnv.texts(full.getWindow().getDecorView()).contains("已超出云柜最大容量"));
		full.findViewById(R.id.cubage_btnllCancal).performClick();
		assertFalse(full.isShowing());
		// Unchecking row 1 leaves the plant product alone. It goes to the order screen with
		// allType "lvzhi" and one cart line.
		row(s, 1).findViewById(R.id.btn_check).performClick();
		s.findViewById(R.id.cart_btnSub).performClick();
		Intent order = started(p);
		assertEquals(OrderSubActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("lvzhi", order.getStringExtra("allType"));
		assertEquals(1, ((ArrayList<?>) order.getSerializableExtra("cartTypes")).size());
	}

	@Test
	public void olderCategoryScreenListsAddsAndGoesToTheCart() throws Exception {
		String m = "13900000507";
		member(m, "101");
		CategoryViewActivity c = Robolectric.buildActivity(CategoryViewActivity.class, new Intent()).setup().get();
		View root = c.getWindow().getDecorView();
		// The older screen must show the member prices and a badge of 1 for the single product in
		// the cart.
		TestEnv.waitFor(() -> TestEnv.texts(root).contains("衬衫|￥9|￥20") && text(root, R.id.textNum).equals("1"));
		root.findViewById(R.id.id_button_gouwu2).performClick();
		TestEnv.waitFor(() -> cart(m).containsKey("102"));
		// Advances the main looper clock by one second so delayed work posted after the add can
		// run before the badge is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TestEnv.waitFor(() -> text(root, R.id.textNum).equals("2"));
		assertEquals("￥18.00", text(root, R.id.textPrice));
		// Submitting starts a screen with type "cart" and finishes this one.
		root.findViewById(R.id.btnSub).performClick();
		Intent cartTab = started(c);
		assertEquals("cart", cartTab.getStringExtra("type"));
		assertTrue(c.isFinishing());
	}
}
