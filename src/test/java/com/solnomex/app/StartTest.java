/*
 * Starts MainActivity against the in-process server and checks the first screen and the switching
 * of tabs. Tabs change both when their buttons are tapped and when other screens send local
 * broadcasts. Each switch is confirmed by waiting until the expected fragment is current and
 * visible, since fragment commits run on the main looper. The last step checks that destroying the
 * activity leaves no cart-update receiver registered.
 */
package com.solnomex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnomex.app.fragment.CartFragment;
import com.solnomex.app.fragment.HomeFragment;
import com.solnomex.app.fragment.MyFragment;
import com.solnomex.app.fragment.OrderFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** S1 start and S2 tabs: the launcher activity against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Called for its side effects: it starts the server, points Client at it and drops a stale
	 * LocalBroadcastManager before MainActivity is built.
	 */
	@Before
	public void setUp() {
		TestEnv.server();
	}

	@Test
	public void startShowsTheServersBannersAndCategories() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View root = main.getWindow().getDecorView();
		// One category name that only arrives with the server's reply proves loading is done; the
		// other is then checked at once.
		TestEnv.waitFor(() -> TestEnv.texts(root).contains("洗鞋"));
		assertTrue(TestEnv.texts(root).contains("洗衣"));
		// The maxVolume preference must hold exactly what the API returns for it.
		assertEquals(TestEnv.call(api -> api.getMaxVolume()), MainApplication.getInstance().getPreference("maxVolume"));
	}

	@Test
	public void tabsSwitchByTapAndByBroadcast() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.findViewById(R.id.ly_order).performClick();
		TestEnv.waitFor(() -> main.currentFragment instanceof OrderFragment && main.currentFragment.isVisible());
		assertTrue(main.findViewById(R.id.btnOrder).isSelected());
		main.findViewById(R.id.ly_my).performClick();
		TestEnv.waitFor(() -> main.currentFragment instanceof MyFragment && main.currentFragment.isVisible());
		// Cart_go switches from the My tab to the cart and selects its button.
		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.solnomex.Cart_go"));
		TestEnv.waitFor(() -> main.currentFragment instanceof CartFragment && main.currentFragment.isVisible());
		assertTrue(main.findViewById(R.id.btnCart).isSelected());
		main.findViewById(R.id.ly_home).performClick();
		TestEnv.waitFor(() -> main.currentFragment instanceof HomeFragment && main.currentFragment.isVisible());

		// another screen sends the user home; sign-in shows Home again with the same four tabs
		main.findViewById(R.id.ly_order).performClick();
		// back_home returns from Order to Home, restoring Home's selected button and its tab text
		// colour.
		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.solnomex.back_home"));
		TestEnv.waitFor(() -> main.currentFragment instanceof HomeFragment && main.currentFragment.isVisible());
		assertTrue(main.findViewById(R.id.btnHome).isSelected());
		assertEquals(main.getResources().getColor(R.color.tab_color), ((TextView) main.findViewById(R.id.tv_home)).getCurrentTextColor());
		main.findViewById(R.id.ly_my).performClick();
		// The sign-in broadcast also lands on Home, and content still holds exactly four children,
		// so fragments are not added a second time.
		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("solnomex.city.USERSIGNIN"));
		TestEnv.waitFor(() -> main.currentFragment instanceof HomeFragment && main.currentFragment.isVisible());
		assertEquals(4, ((ViewGroup) main.findViewById(R.id.content)).getChildCount());

		// closing the screen leaves no tab listening for cart updates
		controller.destroy();
		// sendBroadcast returns false when no receiver matches, so nothing is still registered for
		// CART_UPDATE after destroy.
		assertFalse(LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("solnomex.user.info.CART_UPDATE")));
	}
}
