/*
 * Drives the user-centre screens under Robolectric against the test server, reusing
 * ShareJobsTest's static helpers for login, navigation, lists, toasts, pulls and JPEG files. Most
 * navigation checks read the next started intent through opened, which also keeps it in the static
 * last so a test can inspect its extras. result hands a finished child's result code and intent
 * back to its parent, as Android would. After each action, the tests compare the screen with the
 * server data reached through d(), which setUp resets before each test.
 */
package com.bm.shushi.usercenter;

import static com.bm.shushi.Ui.text;
import static com.bm.shushi.Ui.tap;
import static com.bm.shushi.Ui.type;
import static com.bm.shushi.share.ShareJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.database.*;
import android.graphics.Bitmap;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import com.bm.shushi.*;
import com.bm.shushi.campaign.CampaignActivity;
import com.bm.shushi.server.*;
import com.bm.shushi.utils.*;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The user-centre jobs (user centre, profile, messages, collections, settings, about/campaign/key points), then their rules. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreJobsTest {
	private StandInServer server;

	private Data d() {
		return server.data();
	}

	@Before
	public void setUp() {
		TestServer.reset();
		server = TestServer.server();
	}

	private static UserInfoActivity centre() {
		UserInfoActivity centre = go(login(), R.id.main_face, UserInfoActivity.class);
		// Waits for the nickname to load, so later reads see the filled fields.
		Ui.waitUntil(() -> "张先生".equals(text(centre, R.id.tv_nickname)));
		return centre;
	}

	/** child finished: Android hands its result back to from. */
	private static void result(Activity from, Activity child) {
		assertTrue(child.isFinishing());
		// The child's own starting intent is passed as the request intent, so the parent's result
		// handling sees the child's code and data.
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/**
	 * Static, so it keeps the intent from the latest opened call within a test; only opened sets
	 * it.
	 */
	private static Intent last;

	/** Taps the view; the screen started (kept in last): class, "from", title and url of a web page. */
	private static String opened(View v, Activity screen) {
		v.performClick();
		Intent i = last = shadowOf(screen).getNextStartedActivity();
		// Builds, for example, "RegisterActivity 1005" from the short class name and the int
		// "from" extra, or adds the flag and url when a url extra is present. The regex strips the
		// package prefix.
		return i.getComponent().getShortClassName().replaceAll(".*\\.", "") + (i.hasExtra("from") ? " " + i.getIntExtra("from", 0) : "")
				+ (i.hasExtra("url") ? " " + i.getStringExtra("flag") + " " + i.getStringExtra("url") : "");
	}

	private static String opened(Activity a, int id) {
		return opened(a.findViewById(id), a);
	}

	private static int art(Drawable d) {
		// The resource id Robolectric recorded for the drawable, used to check which image a view
		// shows.
		return shadowOf(d).getCreatedFromResId();
	}

	/** The switch's art, and the push client's state. */
	private static String push(View button) {
		return button.getResources().getResourceEntryName(art(button.getBackground()))
				+ (RuntimeEnvironment.getApplication().getSharedPreferences("jpush_stand_in", 0).getBoolean("push_stopped", false) ? " stopped" : " on");
	}

	@Test
	public void userCentre() {
		UserInfoActivity centre = centre();
		assertEquals("积分:126 4 3", text(centre, R.id.tv_score) + " " + text(centre, R.id.msg_sum) + " " + text(centre, R.id.pay_sum)); // 2+2 unread, 3 unpaid
		Ui.waitUntil(() -> centre.findViewById(R.id.change).getVisibility() == View.VISIBLE); // two contracts
		String opened = "";
		// Each tap consumes one started intent, so the order of ids must match the order of the
		// expected names.
		for (int id : new int[] { R.id.ll_collect, R.id.iv_touxiang, R.id.ll_share, R.id.pay, R.id.my_question, R.id.rl_msg, R.id.rl_about,
				R.id.rl_set, R.id.change, R.id.tv_right })
			opened += opened(centre, id) + ",";
		assertEquals("MycollectActivity,ModifyActivity,SharepictureActivity 1,QueryPayActivity,MyOnlineActivity,MsgActivity,AboutActivity,"
				+ "SetActivity,ContractActivity,RegisterActivity 1005,", opened);
	}

	@Test
	public void profile() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UserInfoActivity centre = centre();
		ModifyActivity modify = go(centre, R.id.iv_touxiang, ModifyActivity.class);
		assertEquals("张先生 男 13800000001", text(modify, R.id.tv_nickname) + " " + text(modify, R.id.tv_sex) + " " + text(modify, R.id.tv_phone));
		NicknameActivity nick = go(modify, R.id.rl_nickname, NicknameActivity.class);
		type(nick, R.id.et_nickname, "张三丰");
		tap(nick, R.id.nick_commit);
		toast("修改成功");
		// Each edit screen finishes itself, and its result is handed back so ModifyActivity shows
		// the new value.
		result(modify, nick);
		SexActivity sex = go(modify, R.id.rl_sex, SexActivity.class);
		tap(sex, R.id.rl_women);
		toast("修改成功");
		result(modify, sex);
		ModifyPwdActivity pwd = go(modify, R.id.rl_psw, ModifyPwdActivity.class);
		type(pwd, R.id.et_pwd1, "123456");
		type(pwd, R.id.et_pwd2, "654321");
		type(pwd, R.id.et_pwd3, "654321");
		tap(pwd, R.id.tv_commit);
		toast("密码修改成功");
		result(modify, pwd);
		assertEquals("张三丰 女 654321", text(modify, R.id.tv_nickname) + " " + text(modify, R.id.tv_sex) + " " + text(modify, R.id.tv_psw));
		assertEquals("654321", ShuShiApplication.getInstance().getSp().getValue("password")); // the login screen offers the new one

		tap(modify, R.id.rl_touxiang);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_camera).performClick();
		Intent camera = shadowOf(modify).getNextStartedActivity();
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes an 800x600 photo where the camera intent asked and returns RESULT_OK.
		// The screen then starts the crop on that same Uri.
		jpeg(photo.getPath(), 800);
		shadowOf(modify).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(modify).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP " + photo, crop.getAction() + " " + crop.getData());
		jpeg(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 300); // the crop writes over the photo
		shadowOf(modify).receiveResult(crop, Activity.RESULT_OK, null);
		toast("头像上传成功");
		Bitmap shown = ((BitmapDrawable) ((ImageView) modify.findViewById(R.id.iv_touxiang)).getDrawable()).getBitmap();
		assertEquals("225x225", shown.getWidth() + "x" + shown.getHeight()); // the 300x225 crop, cut round
		for (String path : new String[] { null, jpeg(modify.getCacheDir() + "/g.jpg", 640) }) { // the gallery's row missing, then there
			MatrixCursor row = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			if (path != null) row.addRow(new Object[] { path });
			// The media provider answers every query with this pass's cursor: empty on the first
			// pass, holding the file path on the second.
			ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
				public boolean onCreate() { return true; }
				public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return row; }
				public String getType(Uri u) { return null; }
				public Uri insert(Uri u, ContentValues v) { return null; }
				public int delete(Uri u, String s, String[] a) { return 0; }
				public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
			});
			tap(modify, R.id.rl_touxiang);
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_gallery).performClick();
			shadowOf(modify).receiveResult(shadowOf(modify).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
			// In both passes the screen still goes on to the crop, whose 300-pixel output is what
			// gets uploaded.
			crop = shadowOf(modify).getNextStartedActivity();
			jpeg(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 300);
			shadowOf(modify).receiveResult(crop, Activity.RESULT_OK, null);
			toast("头像上传成功");
		}
		assertEquals(225, ((BitmapDrawable) ((ImageView) modify.findViewById(R.id.iv_touxiang)).getDrawable()).getBitmap().getWidth()); // not the 640x480 original

		modify.onBackPressed();
		result(centre, modify);
		Ui.waitUntil(() -> "张三丰".equals(text(centre, R.id.tv_nickname)));
		Data.User u = d().user("1");
		assertEquals("张三丰 1 " + MD5Tools.encodeByMD5("654321"), u.nickname + " " + u.sex + " " + u.password);
		// The uploaded bytes are the crop as written, 300 wide, not the 225-pixel round copy shown
		// on screen.
		assertEquals(300, javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(d().uploads.get(u.img))).getWidth());
	}

	@Test
	public void messages() {
		UserInfoActivity centre = centre();
		MsgActivity msg = go(centre, R.id.rl_msg, MsgActivity.class);
		// Two unread comments show on the comment tab's label.
		assertEquals("评论(2)", text(msg, R.id.tv_pinglun));
		ListView list = list(msg, R.id.lv_msg);
		rows(list, 4);
		assertEquals("地暖中期款6000元待支付", text(list.getChildAt(0), R.id.tv_content));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_red_dot).getVisibility());
		// Loading the system tab has marked all of the user's messages read on the server.
		assertEquals(0, d().unreadMessages(d().user("1")));

		tap(msg, R.id.tv_pinglun);
		rows(list, 4); // newest first: 地暖 node, the share twice, 中央空调氟机 node
		View share = list.getAdapter().getView(2, null, list), node = list.getAdapter().getView(3, null, list);
		assertEquals("李女士 拍得真清楚 中央空调氟机", text(share, R.id.tv_nick_name) + " " + text(share, R.id.tv_content) + " " + text(node, R.id.tv_title));
		// Opening the share comment passes showid 6001 with from 0; the node comment opens
		// ProgressCommentActivity with from 2, the node id and its title.
		assertEquals("ShareDetailActivity 0", opened(share, msg));
		assertEquals("6001", last.getStringExtra("showid"));
		assertEquals("ProgressCommentActivity 2", opened(node, msg));
		assertEquals("1103 调试验收", last.getStringExtra("inodeid") + " " + last.getStringExtra("title"));
		assertEquals(0, d().unreadComments(d().user("1")));
		msg.onBackPressed(); // all read: the centre drops its badge
		result(centre, msg);
		Ui.waitUntil(() -> centre.findViewById(R.id.msg_sum).getVisibility() == View.INVISIBLE);
	}

	@Test
	public void collections() {
		// An extra collect mark for image 5006, newer than the seeded one, makes two collections
		// with 5006 first.
		d().marks.add(new Gson().fromJson("{imgid:5006,userid:1,type:1,addtime:'2016-05-04 10:00'}", Data.Mark.class));
		UserInfoActivity centre = centre();
		MycollectActivity collect = go(centre, R.id.ll_collect, MycollectActivity.class);
		ListView list = list(collect, R.id.lv_mycollect);
		rows(list, 2);
		View row = list.getChildAt(1);
		assertEquals("中央空调氟机 李女士 2016-04-18 15:20", text(row, R.id.tv_dic) + " " + text(row, R.id.tv_nick_name) + " " + text(row, R.id.tv_time));

		tap(list.getChildAt(0), R.id.iv_delete);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("是否删除?", text(confirm, R.id.tv_title));
		tap(confirm, R.id.btn_right);
		toast("删除成功");
		rows(list, 1);
		assertEquals(null, d().mark("5006", "1", "1"));

		// The remaining row is image 5008. Deleting it from the picture screen finishes that
		// screen.
		tap(list.getChildAt(0), R.id.iv_content);
		MyCollectPicActivity pic = Ui.next(collect, MyCollectPicActivity.class);
		tap(pic, R.id.iv_right);
		toast("删除成功");
		assertTrue(pic.isFinishing());
		assertEquals(null, d().mark("5008", "1", "1"));
		Ui.back(collect);
		rows(list, 0);
		assertEquals(View.VISIBLE, collect.findViewById(R.id.ll_no_data).getVisibility());
		Ui.back(centre);
		// Each removed collect costs 2 points, so the two deletions take 126 down to 122.
		Ui.waitUntil(() -> "积分:122".equals(text(centre, R.id.tv_score)));
	}

	@Test
	public void settings() {
		SetActivity set = go(centre(), R.id.rl_set, SetActivity.class);
		View push = set.findViewById(R.id.iv_change);
		// Each tap flips both the button art and the stored push state.
		assertEquals("change on", push(push));
		push.performClick();
		assertEquals("un_change stopped", push(push));
		push.performClick();
		assertEquals("change on", push(push));

		tap(set, R.id.rl_gengxin);
		Ui.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("发现新版本 1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		d().versions.remove(1); // the newest is the installed one
		tap(set, R.id.rl_gengxin);
		Ui.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof OneBtnDialog);
		assertEquals("当前版本已为最新", text(ShadowDialog.getLatestDialog(), R.id.tv_content));
		d().versions.clear(); // no answer
		tap(set, R.id.rl_gengxin);
		// With no versions at all, the update check ends in the timeout toast.
		toast("连接超时,请检查网络状态");
		assertEquals("WebViewActivity 关于我们 http://oa.company.example/about/about.html", opened(set, R.id.rl_about_us));
	}

	@Test
	public void aboutCampaignAndKeyPointsPages() {
		AboutActivity about = go(centre(), R.id.rl_about, AboutActivity.class);
		String pages = text(about, R.id.tv_center);
		// The title text is followed by each web page's flag and file name, with the activity name
		// and the base url stripped.
		for (int id : new int[] { R.id.rl_agreement, R.id.rl_yinsi, R.id.rl_gongneng, R.id.rl_banquan })
			pages += "," + opened(about, id).replace("WebViewActivity ", "").replace("http://portal.example/about/", "");
		assertEquals("关于软件,注册协议 regist.html,隐私政策 policy.html,功能简介 intro.html,版权声明 copyright.html", pages);

		CampaignActivity campaign = Ui.open(CampaignActivity.class, new Intent());
		ListView rows = (ListView) campaign.findViewById(R.id.lv_campaign);
		// Two campaign rows. The second uses the activity1 art, and tapping it starts the detail
		// page with its flag and url.
		assertEquals(2, rows.getChildCount());
		assertEquals(R.drawable.activity1, art(((ImageView) rows.getChildAt(1).findViewById(R.id.iv_image)).getDrawable()));
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Intent event = shadowOf(campaign).getNextStartedActivity();
		assertEquals("活动详情 http://203.0.113.10:20069/activity/list.html", event.getStringExtra("flag") + " " + event.getStringExtra("url"));

		// With flag 6, the screen shows the given HTML as plain text under the key-points title.
		AgreeActivity agree = Ui.open(AgreeActivity.class, new Intent().putExtra("flag", 6).putExtra("content", "<p>打压<b>0.8MPa</b>保压</p>"));
		assertEquals("节点要点 打压0.8MPa保压", text(agree, R.id.tv_center) + " " + text(agree, R.id.tv_content).trim());
	}

	@Test
	public void profileFieldsAreChecked() {
		login();
		NicknameActivity nick = Ui.open(NicknameActivity.class, new Intent().putExtra("nickname", "张先生"));
		type(nick, R.id.et_nickname, "张"); // more than 8 cannot be typed
		tap(nick, R.id.nick_commit);
		toast("请输入2-8位字符");
		ModifyPwdActivity pwd = Ui.open(ModifyPwdActivity.class, new Intent());
		// The cases are a too-short old password, new passwords that differ, and a wrong old
		// password.
		String[][] cases = { { "12345", "654321", "654321", "请输入6-16位原始密码" }, { "123456", "654321", "654320", "两次密码不一致" },
				{ "111111", "654321", "654321", "原密码错误" } }; // old, new, new again
		for (String[] c : cases) {
			type(pwd, R.id.et_pwd1, c[0]);
			type(pwd, R.id.et_pwd2, c[1]);
			type(pwd, R.id.et_pwd3, c[2]);
			tap(pwd, R.id.tv_commit);
			toast(c[3]);
		}
		// No failed check finished a screen or changed the stored nickname or password.
		assertTrue(!pwd.isFinishing() && !nick.isFinishing());
		Data.User u = d().user("1");
		assertEquals("张先生 " + MD5Tools.encodeByMD5("123456"), u.nickname + " " + u.password);
	}

	/**
	 * Joins the no-data view's visibility and the row count, for example "8 10" with GONE as 8 and
	 * VISIBLE as 0.
	 */
	private static String state(Activity a, int id) {
		return a.findViewById(R.id.ll_no_data).getVisibility() + " " + list(a, id).getAdapter().getCount();
	}

	/** Pulled lists end the refresh on an empty answer: an empty next page keeps the rows, an empty first page drops them. */
	@Test
	public void pulledListsEndOnEmptyAnswers() {
		// Twelve more messages, images and collect marks give each of these lists a second page.
		for (int i = 10; i < 22; i++) {
			d().messages.add(new Gson().fromJson("{id:81" + i + ",userid:1,content:通知" + i + ",addtime:'2016-06-01 10:" + i + "'}", Data.Msg.class));
			d().images.add(new Gson().fromJson("{imgid:51" + i + ",src:'/upload/show/5006.jpg',projectid:201,dicid:17,userid:2}", Data.Image.class));
			d().marks.add(new Gson().fromJson("{imgid:51" + i + ",userid:1,type:1,addtime:'2016-06-01 10:" + i + "'}", Data.Mark.class));
		}
		UserInfoActivity centre = centre();
		MsgActivity msg = go(centre, R.id.rl_msg, MsgActivity.class);
		rows(list(msg, R.id.lv_msg), 10);
		// Removing the added messages makes the next-page request empty while 10 rows are shown.
		d().messages.removeIf(m -> m.content.startsWith("通知"));
		pull(msg, R.id.lv_msg, true);
		assertEquals(View.GONE + " 10", state(msg, R.id.lv_msg));
		tap(msg, R.id.tv_pinglun);
		rows(list(msg, R.id.lv_msg), 4);
		d().comments.clear();
		pull(msg, R.id.lv_msg, false);
		assertEquals(View.VISIBLE + " 0", state(msg, R.id.lv_msg));

		MycollectActivity collect = go(centre, R.id.ll_collect, MycollectActivity.class);
		ListView list = list(collect, R.id.lv_mycollect);
		rows(list, 10);
		// 13 collections: the seeded 5008 plus the 12 added.
		Ui.pullUntil(collect.findViewById(R.id.lv_mycollect), true, () -> list.getAdapter().getCount() == 13);
		tap(list.getChildAt(0), R.id.iv_delete);
		tap(ShadowDialog.getLatestDialog(), R.id.btn_right);
		toast("删除成功");
		rows(list, 12); // both pages again, once
		d().marks.clear();
		pull(collect, R.id.lv_mycollect, false);
		assertEquals(View.VISIBLE + " 0", state(collect, R.id.lv_mycollect));

		MyOnlineActivity online = go(centre, R.id.my_question, MyOnlineActivity.class);
		rows(list(online, R.id.online_list), 3);
		d().consults.clear();
		pull(online, R.id.online_list, false);
	}

	@Test
	public void messageTabsKeepTheLoadedPages() {
		for (int i = 10; i < 22; i++)
			d().messages.add(new Gson().fromJson("{id:81" + i + ",userid:1,content:通知" + i + ",addtime:'2016-06-01 10:" + i + "'}", Data.Msg.class));
		login();
		MsgActivity msg = Ui.open(MsgActivity.class, new Intent().putExtra("commsg", "2"));
		PullToRefreshListView pull = (PullToRefreshListView) msg.findViewById(R.id.lv_msg);
		ListView list = pull.getRefreshableView();
		rows(list, 10);
		Ui.pullUntil(pull, true, () -> list.getAdapter().getCount() == 16); // pulled up: the next page
		tap(msg, R.id.tv_pinglun);
		rows(list, 4);
		tap(msg, R.id.tv_xitong);
		rows(list, 16); // both pages again, in one request
		// The newest message comes first.
		assertEquals("通知21", text(list.getChildAt(0), R.id.tv_content));
	}
}
