/*
 * Drives the share screens through their UI under Robolectric against the test server. Tests log
 * in, open the list, detail, posting and editing screens, act on views with the Ui helpers, then
 * check both the screen and what reached the server data. The public static helpers are also
 * imported by the user-centre tests, so changing how they wait or reset toasts affects both
 * suites. setUp only resets the server data, so each test starts from the seeded two shares and
 * the user's seeded score.
 */
package com.bm.shushi.share;

import static com.bm.shushi.Ui.text;
import static com.bm.shushi.Ui.tap;
import static com.bm.shushi.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import com.bm.shushi.*;
import com.bm.shushi.bean.*;
import com.bm.shushi.home.MainActivity;
import com.bm.shushi.server.Data;
import com.bm.shushi.server.StandInServer;
import com.bm.shushi.usercenter.UserInfoActivity;
import com.bm.shushi.view.HorizontalListView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The share jobs (share lists, detail, posting and editing), then their rules. Helpers shared with UserCentreJobsTest. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
	private StandInServer server;

	private Data d() {
		return server.data();
	}

	@Before
	public void setUp() {
		// Restores the seed data, so the row counts and the score asserted below hold in every
		// test.
		TestServer.reset();
		server = TestServer.server();
	}

	/** Taps the view and opens the screen it started. */
	public static <T extends Activity> T go(Activity from, int id, Class<T> screen) {
		tap(from, id);
		return Ui.next(from, screen);
	}

	/**
	 * The id names a PullToRefreshListView; its rows live in the inner ListView, so adapters and
	 * children are read from there.
	 */
	public static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/**
	 * Waits for exactly n adapter rows, so an overshooting count never matches; header rows count
	 * too, as in the detail's comment list.
	 */
	public static void rows(AdapterView<?> list, int n) {
		Ui.waitUntil(() -> list.getAdapter().getCount() == n);
	}

	/**
	 * Clears the shadow's toast record after matching. Without this, a later call could match an
	 * earlier toast even when no new one appeared.
	 */
	public static void toast(String expected) {
		assertEquals(expected, Ui.toast());
		ShadowToast.reset();
	}

	/** Logs in as the registered user; the home screen (its toast dropped). */
	public static MainActivity login() {
		MainActivity main = Ui.login("13800000001", "123456");
		// Dropped so that a test's first toast() check is not matched against the login message.
		ShadowToast.reset();
		return main;
	}

	/** Pulls up at the end (down at the top); waits until the answer ends the refresh (正在加载… / 正在刷新… gone). */
	public static void pull(Activity a, int id, boolean up) {
		PullToRefreshListView p = (PullToRefreshListView) a.findViewById(id);
		// The long drag first reaches the end or top; the short drag in the same direction then
		// starts the load or refresh.
		Ui.drag(p, up ? -3000 : 3000);
		Ui.drag(p, up ? -400 : 400);
		// Waits until both child 0 and child 2 are GONE, so the same wait serves either direction
		// of refresh.
		Ui.waitUntil(() -> p.getChildAt(0).getVisibility() == View.GONE && p.getChildAt(2).getVisibility() == View.GONE);
	}

	/** A picture file (side x 3/4 side) as the camera or the gallery leaves it. */
	public static String jpeg(String path, int side) throws Exception {
		new File(path).getParentFile().mkdirs();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(side, side * 3 / 4, 1), "jpg", new File(path));
		return path;
	}

	private static SharepictureActivity homeList() {
		// Opens the list of all shares from the home screen after a fresh login.
		return go(login(), R.id.main_share, SharepictureActivity.class);
	}

	private static SharepictureActivity myShares() {
		// Through the user centre, ll_share opens the same screen limited to the logged-in user's
		// shares.
		return go(go(login(), R.id.main_face, UserInfoActivity.class), R.id.ll_share, SharepictureActivity.class);
	}

	/**
	 * Taps the add cell, then 拍照 (paths null: the camera writes where the screen asked) or 从相册选择
	 * (PhotoAlbumActivity answers as it does: the first picture's Uri and the chosen paths).
	 */
	private static void addPictures(SentActivity sent, ArrayList<String> paths) throws Exception {
		GridView grid = (GridView) sent.findViewById(R.id.gv_images);
		// The add cell is the grid's last item, so its index is count - 1.
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getChildAt(add), add, 0);
		tap(ShadowDialog.getLatestDialog(), paths == null ? R.id.tv_photo_camera : R.id.tv_photo_album);
		Intent asked = shadowOf(sent).getNextStartedActivity(), answer = null;
		if (paths == null) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
			// The test writes a 64-pixel JPEG where the camera intent asked and then returns a
			// null result intent. The album branch instead returns a data Uri plus the paths
			// extra.
			jpeg(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 64);
		} else {
			assertEquals(PhotoAlbumActivity.class.getName(), asked.getComponent().getClassName());
			answer = new Intent().setData(Uri.parse("content://media/external/images/media/7")).putExtra("paths", paths);
		}
		shadowOf(sent).receiveResult(asked, Activity.RESULT_OK, answer);
	}

	private static ListView categories(SentActivity sent) {
		// Reads the choices from the screen's category popup and waits until its single row has
		// loaded.
		ListView choices = (ListView) sent.pop.getContentView().findViewById(R.id.lv_choice);
		rows(choices, 1); // the contract's one finished category
		return choices;
	}

	@Test
	public void shareLists() {
		SharepictureActivity all = homeList();
		ListView list = list(all, R.id.lv_share);
		rows(list, 2);
		View first = list.getChildAt(0);
		// Header, title, author, time and count are compared in one string, so a mismatch shows
		// all fields at once.
		assertEquals("晒图: 净水系统装好了 张先生 2016-05-02 09:30 2", text(all, R.id.tv_center) + ": " + text(first, R.id.tv_title) + " "
				+ text(first, R.id.tv_nick_name) + " " + text(first, R.id.tv_time) + " " + text(first, R.id.tv_sum));

		SharepictureActivity mine = myShares(); // the user's own only: the request names the user
		rows(list(mine, R.id.lv_share), 1);
		assertEquals("我的晒图: 净水系统装好了", text(mine, R.id.tv_center) + ": " + text(list(mine, R.id.lv_share).getChildAt(0), R.id.tv_title));
	}

	@Test
	public void shareDetailAndComment() {
		SharepictureActivity all = homeList();
		rows(list(all, R.id.lv_share), 2);
		list(all, R.id.lv_share).getChildAt(1).performClick();
		ShareDetailActivity detail = Ui.next(all, ShareDetailActivity.class);
		ListView comments = (ListView) detail.findViewById(R.id.lv_pinglun);
		rows(comments, 2); // the header and one comment
		// The second row is share 6002. Its content is compared with the server's copy rather than
		// with a literal.
		assertEquals("李女士 2016-04-18 15:20 (所属类型:中央空调氟机) 空调主机 " + d().share("6002").content + " 评论(1)",
				text(detail, R.id.tv_nick_name) + " " + text(detail, R.id.tv_time) + " " + text(detail, R.id.tv_suoshu) + " "
						+ text(detail, R.id.tv_title) + " " + text(detail, R.id.tv_content) + " " + text(detail, R.id.tv_sum));
		HorizontalListView strip = (HorizontalListView) detail.findViewById(R.id.hlist);

		tap(detail, R.id.tv_sent);
		// An empty comment is refused with a toast. After typing, a successful post adds 5 points
		// and one row.
		toast("发送内容不能为空");
		type(detail, R.id.et_sent_content, "外机很安静");
		tap(detail, R.id.tv_sent);
		toast("评论成功,+5分");
		rows(comments, 3);
		// Index 1 is the new comment, right after the header and before the older one.
		assertEquals("外机很安静 评论(2)", ((CommentBean) comments.getAdapter().getItem(1)).comment + " " + text(detail, R.id.tv_sum));
		Data.Comment c = d().comments.get(d().comments.size() - 1);
		assertEquals("6002 1 外机很安静", c.showid + " " + c.userid + " " + c.comment);

		strip.performItemClick(strip.getChildAt(0), 0, 0);
		assertEquals("1/1", text(Ui.next(detail, HorizonDetailActivity.class), R.id.picsum));
		// With an empty image list in the application, the picture viewer has nothing to act on.
		// Its collect and praise taps must raise no toast.
		ShuShiApplication.getInstance().imglist = new ArrayList<ImageBean>(); // no picture: collect and praise do nothing
		HorizonDetailActivity none = Ui.open(HorizonDetailActivity.class, new Intent());
		tap(none, R.id.ll_collect);
		tap(none, R.id.ll_good);
		assertEquals(null, ShadowToast.getLatestToast());
	}

	@Test
	public void postingAShare() throws Exception {
		SharepictureActivity all = homeList();
		ListView list = list(all, R.id.lv_share);
		rows(list, 2);
		SentActivity sent = go(all, R.id.tv_right, SentActivity.class);
		ListView choices = categories(sent);
		tap(sent, R.id.rl_choice);
		Ui.waitUntil(() -> choices.getChildCount() == 1);
		tap(choices.getChildAt(0), R.id.pop_title);
		assertEquals("净水系统", text(sent, R.id.tv_choice));

		// Two album pictures and then one camera shot give the share three images.
		addPictures(sent, new ArrayList<String>(Arrays.asList(jpeg(sent.getCacheDir() + "/a.jpg", 64), jpeg(sent.getCacheDir() + "/b.jpg", 64))));
		addPictures(sent, null);
		type(sent, R.id.et_title, "新风口");
		type(sent, R.id.et_content, "客厅的出风口");
		tap(sent, R.id.tv_right);
		toast("恭喜您晒图成功,+10分!");
		assertTrue(sent.isFinishing());
		Data.Share s = d().shares.get(d().shares.size() - 1);
		assertEquals("1 17 新风口 客厅的出风口", s.userid + " " + s.dicid + " " + s.title + " " + s.content);
		Data.Image pic = d().imagesOf(s.showid, "0").get(2);
		// The 64x48 JPEGs are stored at 32x24, half in each side.
		assertEquals("3 32x24", d().imagesOf(s.showid, "0").size() + " " + pic.width + "x" + pic.height); // JPEGs, sampled down
		// 136 is the seeded 126 plus the 10 points for this share.
		assertEquals(136, d().user("1").score);

		Ui.back(all);
		// Returning to the list reloads it, and the new share appears first.
		rows(list, 3);
		assertEquals("新风口", text(list.getChildAt(0), R.id.tv_title));
	}

	@Test
	public void editingAShare() {
		SharepictureActivity mine = myShares();
		rows(list(mine, R.id.lv_share), 1);
		list(mine, R.id.lv_share).getChildAt(0).performClick();
		ShareDetailActivity detail = Ui.next(mine, ShareDetailActivity.class);
		rows((ListView) detail.findViewById(R.id.lv_pinglun), 3);
		// On the owner's own share, the comment bar is hidden and the right button offers 修改,
		// which opens the edit screen filled from the share.
		assertEquals(View.GONE, detail.findViewById(R.id.ll_sent).getVisibility());
		assertEquals("修改", text(detail, R.id.tv_right));
		SentActivity edit = go(detail, R.id.tv_right, SentActivity.class);
		assertEquals("净水系统 净水系统装好了", text(edit, R.id.tv_choice) + " " + text(edit, R.id.et_title));
		GridView grid = (GridView) edit.findViewById(R.id.gv_images);
		rows(grid, 3); // two server pictures and the add cell

		// Tapping a picture that is already on the server deletes it there at once, leaving 5007
		// as the only image of share 6001.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		toast("删除成功");
		type(edit, R.id.et_title, "净水机");
		tap(edit, R.id.tv_right);
		Ui.waitUntil(() -> edit.isFinishing());
		assertEquals("净水机 5007", d().share("6001").title + " " + d().imagesOf("6001", "0").get(0).imgid);
		assertEquals(1, d().imagesOf("6001", "0").size());

		Ui.back(detail);
		rows((HorizontalListView) detail.findViewById(R.id.hlist), 1);
		assertEquals("净水机", text(detail, R.id.tv_title));
	}

	@Test
	public void listPagesByPullingAndShowsWhenEmpty() {
		// Twelve more shares (showid 6110 to 6121) make 14 in all: a first page of 10 and a second
		// page of 4.
		for (int i = 10; i < 22; i++)
			d().shares.add(new Gson().fromJson("{showid:61" + i + ",userid:2,projectid:201,dicid:11,title:第" + i + "张,addtime:'2016-06-01 10:" + i + "'}", Data.Share.class));
		SharepictureActivity all = homeList();
		PullToRefreshListView pull = (PullToRefreshListView) all.findViewById(R.id.lv_share);
		ListView list = pull.getRefreshableView();
		rows(list, 10);
		Ui.pullUntil(pull, true, () -> list.getAdapter().getCount() == 14); // pulled up at the end: the next page
		assertEquals("空调主机", ((ShareBean) list.getAdapter().getItem(13)).title);
		Ui.drag(pull, -3000);
		Ui.drag(pull, -400); // the last page is in: nothing is asked (an empty answer would show the no-data view)
		Ui.pullUntil(pull, false, () -> list.getAdapter().getCount() == 10); // pulled down at the top: the first page again
		assertEquals(View.GONE, all.findViewById(R.id.ll_share_no_data).getVisibility());
		// Removing four shares leaves exactly 10, so the request for page two comes back empty.
		d().shares.subList(0, 4).clear();
		pull(all, R.id.lv_share, true); // the next page comes empty: the rows stay, no no-data view
		assertEquals(View.GONE + " 10", all.findViewById(R.id.ll_share_no_data).getVisibility() + " " + list.getAdapter().getCount());

		d().shares.clear();
		pull(all, R.id.lv_share, false); // the first page comes empty: the old rows go
		assertEquals(View.VISIBLE + " 0", all.findViewById(R.id.ll_share_no_data).getVisibility() + " " + list.getAdapter().getCount());
		// A fresh screen opened on empty data shows the no-data view after its first load.
		SharepictureActivity none = homeList();
		Ui.waitUntil(() -> none.findViewById(R.id.ll_share_no_data).getVisibility() == View.VISIBLE);
		assertEquals(0, list(none, R.id.lv_share).getAdapter().getCount());
	}

	@Test
	public void postingChecksItsFieldsAndPictures() throws Exception {
		login();
		// Publishing checks category, title, content and pictures in that order, each with its own
		// toast. No share is added until all checks pass, which is why the new share is at index
		// 2, after the two seeded ones.
		SentActivity sent = Ui.open(SentActivity.class, new Intent().putExtra("flag", 0));
		View publish = sent.findViewById(R.id.tv_right);
		publish.performClick();
		toast("请选择所属类型");
		categories(sent).getAdapter().getView(0, null, null).findViewById(R.id.pop_title).performClick();
		publish.performClick();
		toast("请输入标题");
		type(sent, R.id.et_title, "标题");
		publish.performClick();
		toast("请输入内容");
		type(sent, R.id.et_content, "内容");
		publish.performClick();
		toast("请选择发布图片");

		ArrayList<String> eight = new ArrayList<String>();
		for (int i = 0; i < 8; i++) eight.add(jpeg(sent.getCacheDir() + "/p" + i + ".jpg", 64));
		addPictures(sent, eight);
		// Eight picked plus two more would pass nine, so the second pick is refused. The grid then
		// holds 8 pictures plus the add cell, and the camera shot makes nine.
		addPictures(sent, new ArrayList<String>(eight.subList(0, 2)));
		toast("一次最多只能上传9张,请重新选择");
		GridView grid = (GridView) sent.findViewById(R.id.gv_images);
		assertEquals(9, grid.getAdapter().getCount());
		addPictures(sent, null);
		assertEquals(View.GONE, grid.getAdapter().getView(9, null, grid).findViewById(R.id.iv_image).getVisibility()); // nine: no add cell

		grid.performItemClick(grid.getChildAt(0), 0, 0); // a picture not yet sent is only dropped
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a phone: a file gone decodes to nothing
		new File(eight.get(1)).delete(); // gone since it was picked: refused, no crash
		publish.performClick();
		toast("图片数据无效");
		jpeg(eight.get(1), 64);
		publish.performClick();
		toast("恭喜您晒图成功,+10分!");
		// Nine pictures were picked and one was dropped, so 8 reach the server.
		assertEquals(8, d().imagesOf(d().shares.get(2).showid, "0").size());
	}
}
