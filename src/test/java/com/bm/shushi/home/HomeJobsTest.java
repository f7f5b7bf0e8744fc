/*
 * Logs in through Ui.login and checks the home screen's jobs: the four-category banner with its
 * indicator dots and auto-advance, the bind prompt that each entry shows an unbound user, the
 * footer web pages, and the avatar's red dot. Each test starts from TestServer.reset(); the
 * banner's timing is driven by advancing the main looper's clock rather than by waiting.
 */
package com.bm.shushi.home;

import static com.bm.shushi.Ui.text;
import static com.bm.shushi.Ui.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.bm.shushi.*;
import com.bm.shushi.frist.RegisterActivity;
import com.bm.shushi.project.progress.ProgessDetailActivity;
import com.bm.shushi.usercenter.UserInfoActivity;
import com.bm.shushi.utils.MD5Tools;
import com.bm.shushi.view.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The home screen's jobs after login (13800000001: contract 101, four categories). */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	@Before
	public void setUp() {
		TestServer.reset();
	}

	/**
	 * Returns the index of the dot whose drawable was created from dot_focused, or -1 if there is
	 * none; if several match, the last one wins.
	 */
	private static int focusedDot(LinearLayout dots) {
		int focused = -1;
		for (int i = 0; i < dots.getChildCount(); i++)
			if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.dot_focused) focused = i;
		return focused;
	}

	@Test
	public void bannerShowsEachCategoryAdvancesAndOpensItsDetail() {
		var home = Ui.login("13800000001", "123456");
		MyAdGallery gallery = (MyAdGallery) home.findViewById(R.id.adgallery);
		// The banner fills in asynchronously; the wait lasts until all four categories are in the
		// adapter.
		Ui.waitUntil(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 4);
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.ovalLayout);
		assertEquals(4, dots.getChildCount());
		// The first category starts focused and shows its name and percentage.
		assertEquals(0, focusedDot(dots));
		assertEquals("中央空调氟机", text(gallery.getChildAt(0), R.id.gallery_child_name));
		assertEquals("75%", text(gallery.getChildAt(0), R.id.gallery_child_center));
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_red_dot).getVisibility());

		// Five seconds on the main looper's clock move the banner on by one item, and the focused
		// dot follows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(1, gallery.getCurrentItem());
		assertEquals(1, focusedDot(dots));
		// The 地暖 child is clicked wherever it sits in the gallery.
		for (int i = 0; i < gallery.getChildCount(); i++)
			if ("地暖".equals(text(gallery.getChildAt(i), R.id.gallery_child_name))) gallery.getChildAt(i).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(ProgessDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets the category's dicid, 14, and currpage 1, the banner position it
		// was opened from.
		assertEquals("14", detail.getStringExtra("dicid"));
		assertEquals(1, detail.getIntExtra("currpage", -1));
	}

	@Test
	public void unboundUserIsAskedToBindAndYesOpensRegistration() {
		synchronized (TestServer.server()) { // 13900000003 has no contract; a password to log in with
			TestServer.server().data().user("3").password = MD5Tools.encodeByMD5("123456");
		}
		var home = Ui.login("13900000003", "123456");
		assertEquals("您还没有绑定的项目哦!", text(home, R.id.main_status));
		// Entries and the word each prompt uses for them are paired by index.
		int[] entries = { R.id.main_status, R.id.main_seek, R.id.main_share, R.id.main_foot_lay };
		String[] asks = { "工程进度", "在线咨询", "晒图", "活动" };
		for (int i = 0; i < entries.length; i++) {
			home.findViewById(entries[i]).performClick();
			Dialog prompt = ShadowDialog.getLatestDialog();
			assertEquals("您还未绑定项目,无法查看" + asks[i] + "\n是否绑定项目?", text(prompt, R.id.tv_title));
			tap(prompt, R.id.btn_right);
			// Confirming closes the prompt and queues RegisterActivity with from 1005, the mode
			// used for binding.
			assertFalse(prompt.isShowing());
			Intent register = shadowOf(home).getNextStartedActivity();
			assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
			assertEquals(1005, register.getIntExtra("from", -1));
		}
	}

	@Test
	public void footerLinksAndAvatarOpenTheirScreens() {
		var home = Ui.login("13800000001", "123456");
		// Each footer link is paired by index with the title and URL its web page must show.
		int[] links = { R.id.main_foot_line, R.id.main_foot_lay };
		String[][] pages = { { "工程案例", "http://www.homebuild.example/project/" }, { "活动列表", "http://oa.homebuild.example/activity/list.html" } };
		for (int i = 0; i < links.length; i++) {
			home.findViewById(links[i]).performClick();
			WebViewActivity web = Ui.next(home, WebViewActivity.class);
			assertEquals(pages[i][0], text(web, R.id.tv_center));
			assertEquals(pages[i][1], shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		}
		// The red dot appears only after loading, so the wait comes before the avatar is tapped.
		Ui.waitUntil(() -> home.findViewById(R.id.iv_red_dot).getVisibility() == View.VISIBLE);
		tap(home, R.id.main_face);
		// Tapping the avatar hides the red dot and opens the user centre.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.iv_red_dot).getVisibility());
		assertEquals(UserInfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
