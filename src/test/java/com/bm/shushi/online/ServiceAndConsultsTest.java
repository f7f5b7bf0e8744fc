package com.bm.shushi.online;

import static com.bm.shushi.Ui.text;
import static com.bm.shushi.Ui.tap;
import static com.bm.shushi.Ui.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bm.shushi.R;
import com.bm.shushi.ShuShiApplication;
import com.bm.shushi.TestServer;
import com.bm.shushi.Ui;
import com.bm.shushi.frist.RegisterActivity;
import com.bm.shushi.home.MainActivity;
import com.bm.shushi.server.Data;
import com.bm.shushi.service.ServiceActivity;
import com.bm.shushi.usercenter.MyOnlineActivity;
import com.bm.shushi.usercenter.UserInfoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** After-sales contacts, the consultation list, sending a consultation and my consultations, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceAndConsultsTest {
	@Before
	public void setUp() {
		TestServer.reset();
	}


	private static Data data() {
		return TestServer.server().data();
	}

	/** Adds n consultations of the user in that review state, older than the data file's. */
	private static void consults(int n, String userid, String ishide) {
		synchronized (TestServer.server()) {
			for (int i = 0; i < n; i++) {
				Data.Consult c = new Data.Consult();
				// newId keeps each cid distinct from those in the data file.
				c.cid = data().newId();
				c.userid = userid;
				// 2501 is the type an unchosen send is stored with (咨询).
				c.dicid = "2501";
				c.content = "旧咨询" + i; // 旧咨询9 the oldest
				c.ishide = ishide;
				c.addtime = "2015-01-" + (28 - i) + " 10:00";
				data().consults.add(c);
			}
		}
	}

	/**
	 * Counts the consultations with ishide "0", the only ones the public list shows.
	 */
	private static int approved() {
		return (int) data().consults.stream().filter(c -> "0".equals(c.ishide)).count();
	}

	private static PullToRefreshListView list(Activity a) {
		return (PullToRefreshListView) a.findViewById(R.id.online_list);
	}

	/** Waits until the list holds n rows and no refresh runs (header and footer hidden). */
	private static void rows(Activity a, int n) {
		PullToRefreshListView p = list(a);
		// Children 0 and 2 of the PullToRefreshListView are its header and footer loading views.
		Ui.waitUntil(() -> p.getRefreshableView().getCount() == n && p.getChildAt(0).getVisibility() == View.GONE && p.getChildAt(2).getVisibility() == View.GONE);
	}

	/** The user's drag on the list: down (dy > 0) at its top, or up (dy < 0) after scrolling to its end. */
	private static void pull(Activity a, float dy) {
		PullToRefreshListView p = list(a);
		ListView l = p.getRefreshableView();
		// A pull down works only at the top and a pull up only at the end. The list must lay out
		// at that row before the drag.
		l.setSelection(dy > 0 ? 0 : l.getCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Ui.drag(p, dy);
	}

	/** The question of the first row, or of the last after scrolling to the end. */
	private static String question(Activity a, boolean last) {
		ListView l = list(a).getRefreshableView();
		if (last) {
			l.setSelection(l.getCount() - 1);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		// getChildAt counts only laid-out rows, so after scrolling to the end the last child is
		// the last row.
		return text(l.getChildAt(last ? l.getChildCount() - 1 : 0), R.id.online_question);
	}

	private static OnlineSeekActivity seekList(MainActivity main) {
		tap(main, R.id.main_seek);
		return Ui.next(main, OnlineSeekActivity.class);
	}

	/** The send screen from the list's 添加, its types loaded. */
	private static OnlineSendActivity sendScreen() {
		OnlineSeekActivity seek = seekList(Ui.login("13800000001", "123456"));
		tap(seek, R.id.tv_right);
		OnlineSendActivity send = Ui.next(seek, OnlineSendActivity.class);
		// The screen is ready only once the type dictionary has loaded.
		Ui.waitUntil(() -> ShuShiApplication.getInstance().currdicidname != null);
		return send;
	}

	/** Opens the type dropdown and taps that type. */
	private static void choose(OnlineSendActivity send, String type) {
		tap(send, R.id.rl_choice);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView types = (ListView) OnlineSendActivity.pop.getContentView().findViewById(R.id.lv_choice);
		for (int i = 0; i < types.getChildCount(); i++)
			if (type.equals(text(types.getChildAt(i), R.id.pop_title))) tap(types.getChildAt(i), R.id.pop_title);
		assertEquals(type, text(send, R.id.online_send_sp));
	}

	/** Types email and content, taps 发送; returns the toast of a refusal, or null. */
	private static String send(OnlineSendActivity send, String email, String content) {
		((EditText) send.findViewById(R.id.online_send_et)).setText(email);
		((EditText) send.findViewById(R.id.online_send_content)).setText(content);
		// The reset makes a null result mean that this send showed no toast.
		ShadowToast.reset();
		tap(send, R.id.tv_right);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The closing dialog's title and text after a send; taps its button. */
	private static String closing(OnlineSendActivity send) {
		// The wait looks for a dialog holding btn_sure, because until then the latest dialog can
		// be a different one.
		Ui.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		String shown = text(d, R.id.tv_title) + " " + text(d, R.id.tv_content);
		tap(d, R.id.btn_sure);
		// Tapping the closing dialog's button also closes the send screen.
		assertTrue(send.isFinishing());
		return shown;
	}

	private static Data.Consult stored(String content) {
		// Returns null when no consultation has that content.
		return data().consults.stream().filter(c -> content.equals(c.content)).findFirst().orElse(null);
	}

	@Test
	public void theBoundProjectsContactsAreShownAndDialled() {
		MainActivity main = Ui.login("13800000001", "123456");
		tap(main, R.id.main_service);
		ServiceActivity service = Ui.next(main, ServiceActivity.class);
		Ui.waitUntil(() -> view(service, R.id.service_lay).getVisibility() == View.VISIBLE);
		assertEquals("项目名称: 阳光花园3号楼101室 舒适系统", text(service, R.id.service_projectname));
		assertEquals("合同编号: SS-2016-0101", text(service, R.id.service_projectno));
		assertEquals("销售 (王经理)", text(service, R.id.service_seller));
		int[] rows = { R.id.service_sell, R.id.service_after, R.id.service_all }, numbers = { R.id.service_ray_mbno, R.id.service_ray_phno, R.id.service_ray_telno };
		String[] shown = { "13700000001", "400-800-1002", "400-800-1001" };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(shown[i], text(service, numbers[i]));
			service.findViewById(rows[i]).performClick();
			Intent call = shadowOf(service).getNextStartedActivity();
			// ACTION_CALL dials the number directly, without a dialler step.
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:" + shown[i], call.getDataString());
		}
	}

	@Test
	public void anUnboundUserGetsTheNationalNumberAndTheBindPrompt() {
		synchronized (TestServer.server()) {
			data().user("3").password = "e14fcd72fc01736928c70c08a0328de5"; // 123456: a customer without a contract
		}
		MainActivity main = Ui.login("13900000003", "123456");
		tap(main, R.id.main_service);
		ServiceActivity service = Ui.next(main, ServiceActivity.class);
		assertEquals("全国统一服务", text(service, R.id.service_projectname));
		assertEquals(View.GONE, view(service, R.id.service_lay).getVisibility());
		// The national number is dialled first; the bind prompt comes after it.
		tap(service, R.id.service_relay);
		assertEquals("tel:4001234567", shadowOf(service).getNextStartedActivity().getDataString());

		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("您还未绑定项目,无法查看售后服务电话\n是否现在绑定?", text(prompt, R.id.tv_title));
		tap(prompt, R.id.btn_right);
		Intent bind = shadowOf(service).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals(1005, bind.getIntExtra("from", 0));
	}

	@Test
	public void theApprovedConsultationsPageByPullingUpAndReloadByPullingDown() {
		OnlineSeekActivity seek = seekList(Ui.login("13800000001", "123456"));
		rows(seek, 10);
		assertEquals(View.GONE, view(seek, R.id.ll_no_data).getVisibility());
		// Comparing addtime strings works because "yyyy-MM-dd HH:mm" sorts in date order.
		String newest = data().consults.stream().filter(c -> "0".equals(c.ishide)).max((x, y) -> x.addtime.compareTo(y.addtime)).get().content;
		assertEquals(newest, question(seek, false));

		pull(seek, -400);
		rows(seek, approved()); // 11: page 2 added
		// A pull down reloads page 1 only, so the list drops back to 10 rows.
		pull(seek, 400);
		rows(seek, 10);
		assertEquals(newest, question(seek, false));
		synchronized (TestServer.server()) { // answered while the user was away: coming back reloads page 1
			Data.Consult c = new Data.Consult();
			c.cid = data().newId();
			c.userid = "1";
			c.dicid = "2501";
			c.content = "新咨询";
			c.ishide = "0";
			// Dated later than every other consultation, so it sorts first.
			c.addtime = "2030-01-01 10:00";
			data().consults.add(c);
		}
		Ui.back(seek);
		Ui.waitUntil(() -> "新咨询".equals(question(seek, false)));
		rows(seek, 10);
	}

	@Test
	public void aComplaintWithItsEmailIsStoredUnderReview() {
		OnlineSendActivity send = sendScreen();
		assertEquals(View.GONE, view(send, R.id.ll_email).getVisibility());
		choose(send, "投诉");
		assertEquals(View.VISIBLE, view(send, R.id.ll_email).getVisibility());
		assertNull(send(send, "zhang@mail.example", "上门晚了"));
		assertEquals("发送成功 我们会在48小时内回复到您的邮箱！", closing(send));
		Data.Consult c = stored("上门晚了");
		// Complaints are stored as type 2502 with the email, under review (ishide "1"), and under
		// the sender's userid.
		assertEquals("2502 zhang@mail.example 1 1", c.dicid + " " + c.mail + " " + c.ishide + " " + c.userid); // under review
	}

	@Test
	public void myConsultationsShowTheirReviewStateAndPage() {
		// Ten of user 1's consultations under review, all older than the data file's three, make
		// 13 rows in all.
		consults(10, "1", "1");
		MainActivity main = Ui.login("13800000001", "123456");
		tap(main, R.id.main_face);
		UserInfoActivity user = Ui.next(main, UserInfoActivity.class);
		tap(user, R.id.my_question);
		MyOnlineActivity mine = Ui.next(user, MyOnlineActivity.class);
		rows(mine, 10);
		assertEquals("我的咨询", text(mine, R.id.tv_center));
		ListView l = list(mine).getRefreshableView();
		// The data file's three consultations of this user are the newest: refused, waiting,
		// approved.
		View refused = l.getChildAt(0), waiting = l.getChildAt(1), ok = l.getChildAt(2); // newest first
		assertEquals("测试", text(refused, R.id.online_question));
		assertEquals("审核不通过", text(refused, R.id.online_result_status));
		// A refused consultation shows no answer; an approved one does.
		assertEquals(View.GONE, view(refused, R.id.online_content).getVisibility());
		assertEquals("待审核", text(waiting, R.id.online_result_status));
		assertEquals("审核通过", text(ok, R.id.online_result_status));
		assertEquals("两联供主机可以。", text(ok, R.id.online_content));
		assertEquals(View.VISIBLE, view(ok, R.id.online_content).getVisibility());

		pull(mine, -400);
		rows(mine, 13);
		assertEquals("旧咨询9", question(mine, true));
		// After the last page, a pull up adds nothing and the footer stays hidden.
		pull(mine, -400); // the last page is in: no more pulling up
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.GONE, list(mine).getChildAt(2).getVisibility());
		assertEquals(13, l.getCount());
		pull(mine, 400); // a reload from page 1 lets pulling up reach page 2 again
		rows(mine, 10);
		pull(mine, -400);
		rows(mine, 13);
	}

	/** The app's own checks before anything is sent: the email only for a complaint, the content always. */
	@Test
	public void theEmailIsCheckedForAComplaintAndTheContentAlways() {
		OnlineSendActivity send = sendScreen();
		int before = data().consults.size();
		// Content of whitespace only counts as empty. It is checked before any type is chosen.
		assertEquals("咨询内容不能为空", send(send, "", "  \n "));
		choose(send, "投诉");
		for (String bad : new String[] { "", "  ", "zhang", "zhang@mail", "zhang@", "@mail.example", "zhang@mail.", "zhang@@mail.example", "zhang@mail.c0m", "zh ang@mail.example" })
			assertEquals(bad, bad.trim().isEmpty() ? "邮箱不能为空" : "邮箱格式不正确！", send(send, bad, "上门晚了"));
		// A valid email with spaces around it passes, so this refusal comes from the blank
		// content.
		assertEquals("咨询内容不能为空", send(send, " zhang.san-1@mail.example.cn ", " "));
		// None of the refused sends reached the server.
		assertEquals(before, data().consults.size());

		choose(send, "建议"); // the email row goes, and its text is no longer asked for
		assertEquals(View.GONE, view(send, R.id.ll_email).getVisibility());
		// For 建议 the bad email "zhang" is not checked.
		assertNull(send(send, "zhang", "希望多些照片"));
		assertEquals("发送成功 示例平台感谢您宝贵的建议!", closing(send));
		// A suggestion is stored as 2503 with an empty mail, not null, since null would print as
		// "null".
		assertEquals("2503:", stored("希望多些照片").dicid + ":" + stored("希望多些照片").mail);
	}

	/** The type never chosen is the dictionary's first, 咨询, with its own closing text. */
	@Test
	public void anUnchosenTypeIsSentAsAConsultation() {
		OnlineSendActivity send = sendScreen();
		assertNull(send(send, "", "地暖多久能用?"));
		assertEquals("发送成功 您可以在 个人中心-我的咨询 中查看已提交的内容.我们会尽快审核并给您回复!", closing(send));
		assertEquals("2501", stored("地暖多久能用?").dicid);
	}

	/** Page counting as the list's code does it: ten a page, starting over after the last; none: the empty view. */
	@Test
	public void theListsCountTheirPages() {
		// The data file's 11 approved plus these 10 make 21, that is 10 + 10 + 1.
		consults(10, "2", "0"); // 21 approved: three pages
		OnlineSeekActivity seek = seekList(Ui.login("13800000001", "123456"));
		rows(seek, 10);
		pull(seek, -400);
		rows(seek, 20);
		pull(seek, -400);
		rows(seek, approved());
		assertEquals("旧咨询9", question(seek, true));
		pull(seek, -400); // past the last page: back to page 1
		rows(seek, 10);

		synchronized (TestServer.server()) {
			// Every approved consultation becomes "2"; the others keep their state.
			for (Data.Consult c : data().consults) c.ishide = "0".equals(c.ishide) ? "2" : c.ishide;
		}
		pull(seek, 400); // none approved now
		rows(seek, 0);
		// With no rows, the empty view shows.
		assertEquals(View.VISIBLE, view(seek, R.id.ll_no_data).getVisibility());
	}
}
