package com.bm.shushi.pay;

import static com.bm.shushi.Ui.text;
import static com.bm.shushi.Ui.tap;
import static com.bm.shushi.Ui.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bm.shushi.R;
import com.bm.shushi.ShuShiApplication;
import com.bm.shushi.TestServer;
import com.bm.shushi.Ui;
import com.bm.shushi.bean.Money;
import com.bm.shushi.frist.BindyActivity;
import com.bm.shushi.home.MainActivity;
import com.bm.shushi.project.progress.CheckstandActivity;
import com.bm.shushi.project.progress.ProgressActivity;
import com.bm.shushi.server.Data;
import com.bm.shushi.usercenter.QueryPayActivity;
import com.bm.shushi.usercenter.UserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Paying an item (WeChat, Alipay, the payment-failed screen) and the payment query, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

	/**
	 * Each test starts from the same server data, because tests here change item states (3005 to
	 * 3007 are set paid) and later tests must not see those changes.
	 */
	@Before
	public void setUp() {
		TestServer.reset();
	}

	@After
	public void tearDown() {
		// Only the Alipay test sets a PayTask result, and clearing it stops "9000" from carrying
		// into the next test.
		PayTask.setTestResult(null);
	}

	/** The user centre's payment query, opened as the user does after logging in; its list has arrived. */
	private static QueryPayActivity query() {
		MainActivity main = Ui.login("13800000001", "123456");
		tap(main, R.id.main_face);
		UserInfoActivity user = Ui.next(main, UserInfoActivity.class);
		Ui.waitUntil(() -> text(user, R.id.tv_score).startsWith("积分:")); // the user's counts have come
		tap(user, R.id.pay);
		return shown(Ui.next(user, QueryPayActivity.class), "中央空调氟机");
	}

	/** Waits until the query's first group is dicname. */
	private static QueryPayActivity shown(QueryPayActivity query, String dicname) {
		ExpandableListView list = (ExpandableListView) query.findViewById(R.id.lv_query_pay);
		// Matching the first group's title, not just a non-empty list, tells one tab's answer from
		// the other's rows that may still be drawn: 中央空调氟机 heads the first tab, 地暖 the unpaid one.
		Ui.waitUntil(() -> list.getChildCount() > 0 && dicname.equals(text(list.getChildAt(0), R.id.tv_title)));
		return query;
	}


	/** The texts of the views of that id shown on the screen (or in the view), in order. */
	private static List<String> shownTexts(Object in, int id) {
		// The walk only goes down through shown views, so rows in a GONE or hidden subtree add
		// nothing.
		View v = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
		List<String> texts = new ArrayList<String>();
		// Every shown view with this id must be a TextView, or the cast throws.
		if (v.isShown() && v.getId() == id) texts.add(((TextView) v).getText().toString());
		if (v.isShown() && v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts.addAll(shownTexts(((ViewGroup) v).getChildAt(i), id));
		return texts;
	}

	/** Taps the 支付 link of the item with that code and returns the checkout it opened. */
	private static CheckstandActivity pay(QueryPayActivity query, String subcode) {
		ArrayList<View> found = new ArrayList<View>();
		// This search matches any text containing the code, so the matches are filtered below by
		// id and by being shown.
		query.getWindow().getDecorView().findViewsWithText(found, subcode, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) // the code's row (item_pay) holds its 支付 link
			if (v.getId() == R.id.tv_bianhao && v.isShown()) tap(v.getParent().getParent().getParent(), R.id.zhifu1);
		return Ui.next(query, CheckstandActivity.class);
	}

	/**
	 * The next screen starts only after the order request has been answered, so the wait comes
	 * before Ui.next.
	 */
	private static BindyActivity paid(CheckstandActivity checkout) {
		tap(checkout, R.id.check_pay);
		Ui.waitUntil(() -> shadowOf(checkout).peekNextStartedActivity() != null);
		return Ui.next(checkout, BindyActivity.class);
	}

	private static int mark(Activity a, int id) {
		// This compares resource ids, so the check mark is judged by which drawable was set, not
		// by its pixels.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Returns null when no item has that subid. Callers read .state straight away.
	 */
	private static Data.Item item(String subid) {
		for (Data.Contract c : TestServer.server().data().contracts) for (Data.Category k : c.categories) for (Data.Node n : k.nodes)
			for (Data.Item i : n.moneylist) if (i.subid.equals(subid)) return i;
		return null;
	}

	@Test
	public void payingAnItemWithEitherWayLandsOnThePaymentFailedScreen() {
		QueryPayActivity query = query();
		tap(query, R.id.ll_daizhifu);
		shown(query, "地暖");
		CheckstandActivity checkout = pay(query, "ZF2016010105");
		assertEquals("收银台", text(checkout, R.id.tv_center));
		assertEquals("总价: 6000元", text(checkout, R.id.check_count));
		assertEquals("地暖打压测试", checkout.getIntent().getStringExtra("nodename"));
		assertEquals(R.drawable.checkon, mark(checkout, R.id.check_rel_pay_check));

		BindyActivity failed = paid(checkout); // WeChat: the prepay order comes, but no WeChat here
		assertEquals("支付", text(failed, R.id.tv_center));
		assertEquals("很抱歉，支付失败", text(failed, R.id.bindy_tip));
		assertEquals("查看订单", text(failed, R.id.bindy_rest));
		tap(failed, R.id.bindy_rest);
		assertTrue(failed.isFinishing());
		QueryPayActivity again = shown(Ui.next(failed, QueryPayActivity.class), "中央空调氟机");
		tap(again, R.id.ll_daizhifu);
		shown(again, "地暖");

		ExpandableListView list = (ExpandableListView) again.findViewById(R.id.lv_query_pay);
		list.setSelection(list.getCount() - 1); // scrolled down: 新风系统 is drawn below 地面回填
		// Lays out the list after the jump, so the rows below exist before their texts are read.
		ShadowLooper.idleMainLooper();
		assertTrue(shownTexts(again, R.id.tv_title).contains("新风系统"));
		checkout = pay(again, "ZF2016010106");
		assertEquals("地暖地面回填", checkout.getIntent().getStringExtra("nodename")); // the row's own category
		tap(checkout, R.id.check_lay_pay);
		assertEquals(R.drawable.checkon, mark(checkout, R.id.check_lay_pay_check));
		assertEquals(R.drawable.checkoff, mark(checkout, R.id.check_rel_pay_check));
		failed = paid(checkout); // Alipay: the order comes from alipay.ashx, the stand-in answers unpaid
		assertEquals("查看工程进度", text(failed, R.id.bindy_commit));
		tap(failed, R.id.bindy_commit);
		Ui.next(failed, ProgressActivity.class);
		// Neither failed payment changes the server: both items stay unpaid ("0").
		assertEquals("0", item("3005").state);
		assertEquals("0", item("3006").state);
	}

	@Test
	public void thePaymentQueryListsEachTabsItemsPerCategoryAndNode() {
		QueryPayActivity query = query();
		assertEquals("3", text(query, R.id.iv_daizhifu));
		assertEquals(View.GONE, view(query, R.id.ll_no_data).getVisibility());
		assertEquals("[方案设计, 主机安装][ZF2016010101, ZF2016010102][已完成, 已完成]",
				"" + shownTexts(query, R.id.tv_pr_title) + shownTexts(query, R.id.tv_bianhao) + shownTexts(query, R.id.tv_status));

		tap(query, R.id.ll_daizhifu);
		shown(query, "地暖");
		assertEquals("[打压测试, 地面回填][6000元, 3000元][未完成, 未完成][支付, 支付]", "" + shownTexts(query, R.id.tv_pr_title)
				+ shownTexts(query, R.id.tv_pay1) + shownTexts(query, R.id.tv_status) + shownTexts(query, R.id.zhifu1));
		assertEquals("3", text(query, R.id.iv_daizhifu));

		tap(query, R.id.ll_end);
		shown(query, "中央空调氟机");
		assertEquals("[][2016-03-02, 2016-04-10]", "" + shownTexts(query, R.id.zhifu1) + shownTexts(query, R.id.tv_time1));
	}

	/** The query rests on the state it asks for: nothing unpaid gives the empty view and no count. */
	@Test
	public void withNothingLeftToPayTheUnpaidTabIsEmpty() {
		// The server data is changed while holding the server's monitor, the same lock the waits
		// in ProgressJobsTest hold when they read it.
		synchronized (TestServer.server()) {
			// These are the three items counted on the unpaid tab ("3" in the previous test).
			// Marking all three paid leaves that tab empty.
			for (String id : new String[] { "3005", "3006", "3007" }) item(id).state = "1";
		}
		QueryPayActivity query = query();
		assertEquals(View.GONE, view(query, R.id.iv_daizhifu).getVisibility());
		tap(query, R.id.ll_daizhifu);
		Ui.waitUntil(() -> view(query, R.id.ll_no_data).getVisibility() == View.VISIBLE);
		// Lets the list redraw after the empty answer, so rows left from the first tab no longer
		// count as shown.
		ShadowLooper.idleMainLooper();
		assertEquals("[]", shownTexts(query, R.id.tv_title).toString()); // the 全部 tab's rows are gone
		assertEquals(0, ((ExpandableListView) query.findViewById(R.id.lv_query_pay)).getCount());
	}

	/** Only a paid answer keeps the user on the checkout; an item paid meanwhile is refused by alipay.ashx. */
	@Test
	public void alipayAnswersPaidOrRefusesAPaidItem() {
		// Opening the checkout directly skips the pay link, so the subcode and amount are set here
		// by hand.
		Money money = ShuShiApplication.getInstance().money; // as the pay links set it
		money.subcode = "ZF2016010107";
		money.amount = "5000";
		// PayTask will report "9000", which this test expects to show as 支付成功.
		PayTask.setTestResult("9000");
		CheckstandActivity checkout = Ui.open(CheckstandActivity.class, new Intent().putExtra("money", "5000").putExtra("nodename", "新风系统风管安装"));
		tap(checkout, R.id.check_lay_pay);
		tap(checkout, R.id.check_pay);
		assertEquals("支付成功", Ui.toast());
		// A successful payment stays on the checkout and starts no screen.
		assertNull(shadowOf(checkout).getNextStartedActivity());

		synchronized (TestServer.server()) {
			// Item 3007 carries ZF2016010107, the code being paid. It is now paid on the server
			// while the checkout is still open.
			item("3007").state = "1";
		}
		// Clears the earlier 支付成功 toast so it cannot be the one read next.
		ShadowToast.reset();
		tap(checkout, R.id.check_pay);
		assertEquals("该款项已支付", Ui.toast());
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(checkout).getNextStartedActivity());
		assertFalse(checkout.isFinishing());
	}
}
