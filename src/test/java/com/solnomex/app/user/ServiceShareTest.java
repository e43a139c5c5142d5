/*
 * Covers the user-service screens under Robolectric against the test server: the service hub's
 * entries and its call dialog, the FAQ and compensation lists, feedback submission, and the share
 * screen with its platform panel. setUp makes the server available before each test. Tests log in
 * with separate numbers, read feedback and shares back from the Store, and idle the main looper
 * where a dialog or a delayed finish must run before checking.
 */
package com.solnomex.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solnomex.app.MainApplication;
import com.solnomex.app.R;
import com.solnomex.app.TestEnv;
import com.solnomex.app.WebviewActivity;
import com.solnomex.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** V1–V4: service hub, FAQ and compensation, feedback, share. */
@RunWith(RobolectricTestRunner.class)
public class ServiceShareTest {

	@Before
	public void setUp() {
		// The tests read the TestEnv.server field directly, so server() is called first in each
		// test.
		TestEnv.server();
	}

	@Test
	public void serviceHubOpensEachEntryAndCalls() throws Exception {
		TestEnv.login("13900001001");
		// This number is what the call dialog displays and then dials.
		MainApplication.getInstance().setPreference("solnomex_kf_number", "400-800-1234");
		UserServiceActivity a = Robolectric.buildActivity(UserServiceActivity.class).setup().get();
		a.findViewById(R.id.llayoutSaid).performClick();
		assertEquals(UserWordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.llayoutQuestion).performClick();
		// Type 2 is the compensation list, as the next test's table shows.
		assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("type", 0));
		a.findViewById(R.id.llayoutAccountSafe).performClick();
		assertEquals(UserNumberSafeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.llayoutService).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").startsWith("http"));
		// The in-layout call dialog: nothing in the code shows it; its buttons still work.
		assertEquals("400-800-1234", ((TextView) a.findViewById(R.id.textllDesc)).getText().toString());
		a.findViewById(R.id.btnllSure).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Confirming dials the configured number as a tel: URI with ACTION_CALL.
		assertEquals("tel:400-800-1234", call.getDataString());
	}

	@Test
	public void faqAndCompensationListEveryEntry() {
		// Each row holds the type extra, a title expected on screen, the expected entry count, and
		// the first entry's title.
		String[][] want = { { "1", "常见问题", "4", "如何使用云柜下单？" }, { "2", "赔付标准", "3", "衣物损坏如何赔付？" } };
		for (String[] w : want) {
			Intent i = new Intent().putExtra("type", Integer.parseInt(w[0]));
			UserServiceInfoActivity a = Robolectric.buildActivity(UserServiceInfoActivity.class, i).setup().get();
			ListView list = a.listview.getRefreshableView();
			// The list fills from the server asynchronously, so the counts are checked only once
			// an entry exists.
			TestEnv.waitFor(() -> list.getAdapter().getCount() > 0);
			assertTrue(TestEnv.texts(a.getWindow().getDecorView()).contains(w[1]));
			assertFalse(TestEnv.texts(a.getWindow().getDecorView()).contains("努力加载中"));
			assertEquals(Integer.parseInt(w[2]), list.getAdapter().getCount());
			View row0 = list.getAdapter().getView(0, null, list);
			assertEquals(w[3], ((TextView) row0.findViewById(R.id.textTitle)).getText().toString());
			// The test expects the divider to be shown on the first row and hidden on the second.
			assertEquals(View.VISIBLE, row0.findViewById(R.id.viewLine).getVisibility());
			assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.viewLine).getVisibility());
			if (w[0].equals("1"))
				assertTrue(((TextView) row0.findViewById(R.id.textContent)).getText().toString().contains("格口即可。\n清洗完成后"));
		}
	}

	@Test
	public void feedbackIsStoredAndAnEmptyOneRefused() throws Exception {
		TestEnv.login("13900001002");
		Store store = TestEnv.server.store();
		int before = store.feedback().size();
		// The whitespace-only message must be refused on the device, so only the other two reach
		// the Store.
		for (String msg : new String[] { "   ", "柜门有点难开", "希望增加洗鞋柜" }) {
			UserWordActivity a = Robolectric.buildActivity(UserWordActivity.class).setup().get();
			((TextView) a.findViewById(R.id.editWord)).setText(msg);
			a.getRight().performClick();
			if (msg.trim().isEmpty()) {
				assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
				continue;
			}
			// The submit button is enabled again once the request ends.
			TestEnv.waitFor(() -> a.getRight().isEnabled());
			assertEquals("提交成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cubage_des)).getText().toString());
			// Idling two seconds lets the delayed close after the success dialog run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertTrue(a.isFinishing());
		}
		List<Store.Feedback> got = store.feedback();
		// Exactly the two non-blank messages are stored, in submission order, after whatever was
		// there before.
		assertEquals(before + 2, got.size());
		assertEquals("柜门有点难开", got.get(before).msg);
		assertEquals("希望增加洗鞋柜", got.get(before + 1).msg);
	}

	@Test
	public void failedFeedbackLeavesTheScreenUsable() throws Exception {
		TestEnv.login("13900001003");
		// With the token expired, the submission fails on the server.
		TestEnv.server.store().expireToken(MainApplication.getInstance().getToken());
		UserWordActivity a = Robolectric.buildActivity(UserWordActivity.class).setup().get();
		((TextView) a.findViewById(R.id.editWord)).setText("再试一次");
		a.getRight().performClick();
		TestEnv.waitFor(() -> a.getRight().isEnabled());
		// After the failure the progress text is gone and the screen stays open for another try.
		assertFalse(TestEnv.texts(a.getWindow().getDecorView()).contains("正在提交"));
		assertFalse(a.isFinishing());
	}

	@Test
	public void shareShowsInviteAndTheServerCountsEachShare() throws Exception {
		TestEnv.login("13900001004");
		String id = TestEnv.server.store().member("13900001004").id;
		UserShareActivity a = Robolectric.buildActivity(UserShareActivity.class).setup().get();
		// The invite link loads asynchronously; url stays null until it arrives.
		TestEnv.waitFor(() -> a.url != null);
		assertEquals("邀请好友一起洗衣", ((TextView) a.findViewById(R.id.textInfo)).getText().toString());
		assertTrue(a.url, a.url.startsWith("http") && a.url.endsWith("referee=" + id));
		// Items 0 and 3 of the panel are 微信好友 and QQ空间.
		for (int platform : new int[] { 0, 3 }) {
			a.findViewById(R.id.btnSub).performClick();
			AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
			shadowOf(panel).clickOnItem(platform);
			// The count is cumulative: 1 after the first share, 2 after the second.
			int n = platform == 0 ? 1 : 2;
			TestEnv.waitFor(() -> countShares(id) == n);
			assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		}
		// Closing the panel shares nothing.
		a.findViewById(R.id.btnSub).performClick();
		// The negative button only closes the panel, so the count stays at 2.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, countShares(id));
	}

	/**
	 * Counts the Store's share records whose first field is this member's id.
	 */
	private static int countShares(String memberId) {
		int n = 0;
		for (String[] s : TestEnv.server.store().shares())
			if (s[0].equals(memberId))
				n++;
		return n;
	}
}
