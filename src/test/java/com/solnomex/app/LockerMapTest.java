/*
 * Drives the locker screens: the near-me list, the single-locker map, and the two full maps with
 * lockers and another marker mode. The host's location is faked through Robolectric's location
 * manager shadow, and lockers come from the test server. The chosen locker travels through app
 * preferences (SELECT_ID, SELECT_TYPE, SELECT_branchNo), which the tests read back. Map markers
 * are read from the map's overlays and tapped through screen projection, and every test runs on a
 * 360 × 1000 dp screen.
 */
package com.solnomex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.solnomex.app.category.CategoryViewActivity;
import com.solnomex.app.category.SelectForYunGuiActivity;
import com.solnomex.app.fragment.CartFragment;
import com.solnomex.app.order.CloudSelectActivity;
import com.solnomex.app.order.OrderSubActivity;
import com.solnomex.app.type.CartType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** L1-L4: lockers near me, one locker on the map, and the two older map screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class LockerMapTest {

	MainApplication app;

	@Before
	public void setUp() {
		TestEnv.server();
		app = MainApplication.getInstance();
	}

	/** The host's location, with the permission granted (as the callers check before opening). */
	void locate(double lat, double lon) {
		// Grants both location permissions, then sets a GPS last-known fix stamped with the
		// current time.
		Application a = RuntimeEnvironment.getApplication();
		shadowOf(a).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	static String shown(Activity a) {
		return TestEnv.texts(a.getWindow().getDecorView());
	}

	static List<Marker> markers(MapView map) {
		List<Marker> out = new ArrayList<Marker>();
		// Keeps only Marker overlays, so a route Polyline is not counted as a locker.
		for (Overlay o : map.getMap().getOverlays())
			if (o instanceof Marker)
				out.add((Marker) o);
		return out;
	}

	/** A finger tap on the marker, as the map view takes it. */
	static void tap(MapView map, Marker m) {
		// Projects the marker's position to screen pixels, then sends a down and an up 50 ms
		// apart, 4 px above that point.
		Point p = map.getMap().getProjection().toScreenLocation(m.getPosition());
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 4, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 4, 0));
	}

	/** As the home page opens it (type 0). */
	SelectForYunGuiActivity openNearMe() {
		return Robolectric.buildActivity(SelectForYunGuiActivity.class,
				new Intent(app, SelectForYunGuiActivity.class).putExtra("type", 0)).setup().get();
	}

	static String rows(Activity a) {
		// Limits the text to the result list, so the search box and other labels are not compared.
		return TestEnv.texts(a.findViewById(R.id.select_recyclerview));
	}

	@Test
	public void nearMeListsLockersByDistanceFindsAPlaceAndCalls() {
		locate(31.3000, 120.6000);
		app.setPreference("solnomex_kf_number", "400-820-6688");
		SelectForYunGuiActivity a = openNearMe();
		TestEnv.waitFor(() -> rows(a).contains("南门"));
		String r = rows(a);
		// Rows must come nearest first in this order; 星湖街 is not listed from this fix, and the
		// first row shows 673 m.
		assertTrue(r, r.indexOf("人民路1001号") < r.indexOf("石路") && r.indexOf("石路") < r.indexOf("观前街")
				&& r.indexOf("观前街") < r.indexOf("南门路"));
		assertFalse(r.contains("星湖街"));
		assertTrue(r, r.contains("人民路1001号1号门|距 673 米|"));
		// The fix's latitude is stored as the preference "31.3".
		assertEquals("31.3", app.getPreference("local.solnomex.LAT"));

		((EditText) a.findViewById(R.id.search_et_input)).setText("金鸡湖");
		// Typing a place fills the tips list with one entry; choosing it re-centres the list
		// there, bringing in 星湖街 and dropping 人民路.
		ListView tips = (ListView) a.findViewById(R.id.search_lv_tips);
		TestEnv.waitFor(() -> tips.getAdapter() != null && tips.getAdapter().getCount() == 1);
		shadowOf(tips).performItemClick(0);
		TestEnv.waitFor(() -> rows(a).contains("星湖街"));
		assertFalse(rows(a).contains("人民路"));

		// The help button's dialog shows the service number from the preference set above, and
		// confirming starts ACTION_CALL with a tel: URI.
		a.findViewById(R.id.pruduct_detail_call_help).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(TestEnv.texts(dialog).contains("400-820-6688"));
		dialog.findViewById(R.id.btnllSure).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-820-6688", call.getDataString());
	}

	@Test
	public void nearMeWithoutAFixOrAPlaceShowsWhy() {
		// With no permission and no fix, the screen shows the location error toast.
		SelectForYunGuiActivity a = openNearMe();
		TestEnv.waitFor(() -> "请求定位出错,请检查设置".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) a.findViewById(R.id.search_et_input)).setText("观前街停车场");
		ListView tips = (ListView) a.findViewById(R.id.search_lv_tips);
		TestEnv.waitFor(() -> tips.getAdapter() != null);
		// Choosing a place with no lockers near it shows the no_info view.
		shadowOf(tips).performItemClick(0);
		assertTrue(a.findViewById(R.id.no_info).isShown());
		((EditText) a.findViewById(R.id.search_et_input)).setText("无此地点");
		// A query with no matches shows select_noinfo_text and hides the tips list.
		TestEnv.waitFor(() -> a.findViewById(R.id.select_noinfo_text).isShown());
		assertFalse(tips.isShown());
	}

	@Test
	public void oneLockerFromCheckoutShowsRouteAndReturnsTheChoice() throws Exception {
		locate(31.3000, 120.6000);
		TestEnv.login("13900000601");
		app.setPreference("local.solnomex.isvip", "0");
		// One line of product 101, quantity 2, is passed to the order screen with allType "1".
		CartType shirt = new CartType();
		shirt.productId = "101";
		shirt.quantity = 2;
		shirt.price = "20";
		shirt.memberPrice = "18";
		ArrayList<CartType> cart = new ArrayList<CartType>();
		cart.add(shirt);
		OrderSubActivity sub = Robolectric.buildActivity(OrderSubActivity.class,
				new Intent(app, OrderSubActivity.class).putExtra("cartTypes", cart).putExtra("allType", "1")).setup().get();
		sub.findViewById(R.id.rlayoutCloudSelect).performClick();
		SelectForYunGuiActivity list = Robolectric.buildActivity(SelectForYunGuiActivity.class,
				shadowOf(sub).getNextStartedActivity()).setup().get();
		TestEnv.waitFor(() -> rows(list).contains("石路"));
		((RecyclerView) list.findViewById(R.id.select_recyclerview)).findViewHolderForAdapterPosition(2).itemView.performClick();
		assertTrue(list.isFinishing());

		com.solnomex.app.map.CloudViewActivity map = Robolectric.buildActivity(com.solnomex.app.map.CloudViewActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		assertTrue(shown(map), shown(map).contains("石路云柜|地址:苏州市姑苏区石路步行街12号|店长:石路洗衣店|电话:0512-65550003"));
		MapView mv = (MapView) map.findViewById(R.id.mapView);
		// The route arrives as the first overlay; it ends at latitude 31.295 while the shown
		// location stays at the 31.3 fix.
		TestEnv.waitFor(() -> mv.getMap().getOverlays().size() > 0 && mv.getMap().getOverlays().get(0) instanceof Polyline);
		assertEquals(31.3, mv.getMap().getLocationData().latitude, 1e-9);
		List<LatLng> line = ((Polyline) mv.getMap().getOverlays().get(0)).getPoints();
		assertEquals(31.295, line.get(line.size() - 1).latitude, 1e-9);

		// Opened from checkout, choosing the locker starts nothing and finishes. The order screen
		// then shows the locker's name, and the preferences hold type "1" and branch SZ0003.
		map.findViewById(R.id.yungui_xiadan).performClick();
		assertNull(shadowOf(map).getNextStartedActivity());
		assertTrue(map.isFinishing());
		TextView boxName = (TextView) sub.findViewById(R.id.box_name);
		TestEnv.waitFor(() -> "石路云柜".equals(boxName.getText().toString()));
		assertEquals("1", app.getPreference("local.solnomex.SELECT_TYPE"));
		assertEquals("SZ0003", app.getPreference("local.solnomex.SELECT_branchNo"));
	}

	@Test
	public void oneLockerFromHomeGoesShopping() {
		locate(31.3000, 120.6000);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestEnv.waitFor(() -> main.findViewById(R.id.home_loc_liner) != null);
		main.findViewById(R.id.home_loc_liner).performClick();
		SelectForYunGuiActivity list = Robolectric.buildActivity(SelectForYunGuiActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		TestEnv.waitFor(() -> rows(list).contains("南门"));
		((RecyclerView) list.findViewById(R.id.select_recyclerview)).findViewHolderForAdapterPosition(1).itemView.performClick();
		com.solnomex.app.map.CloudViewActivity map = Robolectric.buildActivity(com.solnomex.app.map.CloudViewActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		map.findViewById(R.id.yungui_xiadan).performClick();
		assertEquals("0", app.getPreference("local.solnomex.SELECT_TYPE"));
		assertEquals("B001", app.getPreference("local.solnomex.SELECT_ID"));
		TestEnv.waitFor(() -> main.currentFragment instanceof CartFragment && main.currentFragment.isVisible());
	}

	@Test
	public void rootMapShowsMarkersModesDetailAndOrders() {
		locate(31.2950, 120.5900);
		CloudViewActivity a = Robolectric.buildActivity(CloudViewActivity.class).setup().get();
		MapView mv = (MapView) a.findViewById(R.id.mapView);
		// From this fix 4 lockers are within 3 km. The order button and phone label stay hidden
		// until a marker is tapped, and SELECT_ID is set to B003 without any tap.
		TestEnv.waitFor(() -> shown(a).contains("您3公里范围内有4个云柜") && shown(a).contains("配送10元"));
		assertEquals(4, markers(mv).size());
		assertFalse(a.findViewById(R.id.btnSub).isShown() || a.findViewById(R.id.textLocation).isShown());
		TestEnv.waitFor(() -> "B003".equals(app.getPreference("local.solnomex.SELECT_ID")));

		tap(mv, markers(mv).get(0));
		TestEnv.waitFor(() -> shown(a).contains("石路云柜|我们的口号：就近存取，省时省心|地址：苏州市姑苏区石路步行街12号|店长：石路洗衣店"));
		a.findViewById(R.id.textLocation).performClick();
		// The phone label opens a call dialog; confirming starts a tel: intent with the locker's
		// number.
		assertTrue(shown(a).contains("0512-65550003|取消|确定"));
		a.findViewById(R.id.btnllSure).performClick();
		assertEquals("tel:0512-65550003", shadowOf(a).getNextStartedActivity().getDataString());

		// llayoutHome switches to the other marker mode, where 2 markers show and the locker count
		// hides.
		a.findViewById(R.id.llayoutHome).performClick();
		TestEnv.waitFor(() -> markers(mv).size() == 2);
		assertFalse(a.findViewById(R.id.textNum).isShown());

		// With the selection cleared, the order button stores B003 again before opening the
		// category screen.
		app.setPreference("local.solnomex.SELECT_ID", "");
		a.findViewById(R.id.btnSub).performClick();
		assertEquals("B003", app.getPreference("local.solnomex.SELECT_ID"));
		assertEquals(CategoryViewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cloudSelectShowsMarkersDetailAndSelects() {
		locate(31.3120, 120.5960);
		final List<String> got = new ArrayList<String>();
		// Records SELECT_ID when each CLOUD_SELECT broadcast arrives, so the check shows the id is
		// stored before the broadcast is sent.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				got.add(app.getPreference("local.solnomex.SELECT_ID"));
			}
		}, new IntentFilter("solnomex.user.CLOUD_SELECT"));
		CloudSelectActivity a = Robolectric.buildActivity(CloudSelectActivity.class).setup().get();
		MapView mv = (MapView) a.findViewById(R.id.mapView);
		TestEnv.waitFor(() -> shown(a).contains("个云柜"));
		// The locker count is kept so the check after switching back to locker mode can compare
		// it.
		int lockers = markers(mv).size();
		tap(mv, markers(mv).get(0));
		TestEnv.waitFor(() -> shown(a).contains("观前街云柜|我们的口号：逛街顺手存衣"));
		a.findViewById(R.id.llayoutHome).performClick();
		TestEnv.waitFor(() -> !a.findViewById(R.id.textNum).isShown());
		a.findViewById(R.id.llayoutCloud).performClick();
		TestEnv.waitFor(() -> shown(a).contains("您3公里范围内有" + lockers + "个云柜"));
		// Confirming sends exactly one broadcast carrying B002, stores branch SZ0002 and finishes
		// the screen.
		a.findViewById(R.id.btnSub).performClick();
		TestEnv.waitFor(() -> !got.isEmpty());
		assertEquals("[B002]", got.toString());
		assertEquals("SZ0002", app.getPreference("local.solnomex.SELECT_branchNo"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void mapsKeepDeliverersWhenTheMapMoves() {
		locate(31.3120, 120.5960);
		CloudSelectActivity a = Robolectric.buildActivity(CloudSelectActivity.class).setup().get();
		MapView mv = (MapView) a.findViewById(R.id.mapView);
		TestEnv.waitFor(() -> shown(a).contains("个云柜"));
		a.findViewById(R.id.llayoutHome).performClick();
		TestEnv.waitFor(() -> !a.findViewById(R.id.textNum).isShown() && markers(mv).size() == 2);
		// to the lake: 湖东云柜 (31.320) and 王师傅 (31.321) are near there
		mv.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(31.3205, 120.709)));
		TestEnv.waitFor(() -> markers(mv).size() == 1 && Math.abs(markers(mv).get(0).getPosition().latitude - 31.321) < 1e-9);

		CloudViewActivity root = Robolectric.buildActivity(CloudViewActivity.class).setup().get();
		MapView rv = (MapView) root.findViewById(R.id.mapView);
		TestEnv.waitFor(() -> shown(root).contains("个云柜"));
		root.findViewById(R.id.llayoutHome).performClick();
		TestEnv.waitFor(() -> !root.findViewById(R.id.textNum).isShown() && markers(rv).size() == 2);
		rv.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(31.3205, 120.709)));
		TestEnv.waitFor(() -> markers(rv).size() == 1 && Math.abs(markers(rv).get(0).getPosition().latitude - 31.321) < 1e-9);
	}

	@Test
	public void mapsFarFromAnyLockerShowNone() {
		locate(31.2304, 121.4737);
		CloudViewActivity a = Robolectric.buildActivity(CloudViewActivity.class).setup().get();
		// Waits for the nearest-locker list to be loaded, so the empty SELECT_ID is checked after
		// the screen has had its chance to fill it.
		TestEnv.waitFor(() -> shown(a).contains("您3公里范围内有0个云柜") && a.nearestCloudViewTypes != null);
		assertEquals("", app.getPreference("local.solnomex.SELECT_ID"));
		a.findViewById(R.id.image1).performClick();
		// The selection screen, opened on its own from the same far fix, also reports 0 lockers
		// and draws no markers.
		CloudSelectActivity b = Robolectric.buildActivity(CloudSelectActivity.class).setup().get();
		TestEnv.waitFor(() -> shown(b).contains("您3公里范围内有0个云柜"));
		assertTrue(markers((MapView) b.findViewById(R.id.mapView)).isEmpty());
	}
}
