/*
 * Robolectric tests drive the progress screens against the local test server. Each test resets the
 * server, logs in, opens the progress detail pager at a category page and waits until that page's
 * node list has drawn every row. It then taps rows and checks texts, dialogs, toasts, the screens
 * started and the server's data. The static helpers are also imported by the rules test, so their
 * waiting and toast clearing matter to both. Server data is read directly, and changes to it are
 * made while holding the server object's lock, because the app's requests may touch it at the same
 * time.
 */
package com.bm.shushi.project;

import static com.bm.shushi.Ui.text;
import static com.bm.shushi.Ui.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.bm.shushi.*;
import com.bm.shushi.home.MainActivity;
import com.bm.shushi.project.progress.*;
import com.bm.shushi.server.*;
import com.bm.shushi.share.*;
import com.bm.shushi.view.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Progress jobs of 13800000001 (pages 中央空调氟机, 地暖, 新风系统, 净水系统); the tall screen shows all rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class ProgressJobsTest {
	/**
	 * Set after each reset; tests read its data to check what the app's requests wrote.
	 */
	StandInServer server;

	@Before
	public void setUp() {
		// Reset comes first so every test starts from the same server data before the field is
		// taken.
		TestServer.reset();
		server = TestServer.server();
	}

	/** Logs in and opens the progress detail at a page, as the progress list does. */
	static ProgessDetailActivity detail(int page) {
		var home = Ui.login("13800000001", "123456");
		// The intent below reads the page's dicid from this list, so it must hold all four
		// categories first; with fewer entries the get could throw.
		Ui.waitUntil(() -> ShuShiApplication.getInstance().listP.size() == 4);
		// Opens the detail directly with the currpage and dicid extras, the same ones the progress
		// list passes.
		var detail = Ui.open(ProgessDetailActivity.class, new Intent(home, ProgessDetailActivity.class)
				.putExtra("currpage", page).putExtra("dicid", ShuShiApplication.getInstance().listP.get(page).dicid));
		// Blocks until the page's rows are drawn, so callers can look rows up at once.
		nodes(detail, page);
		// Drops toasts raised while loading, so a later Ui.toast() reads only what the test's own
		// taps caused.
		ShadowToast.reset();
		return detail;
	}

	/** The node list of the page once all its rows show. */
	static ListView nodes(ProgessDetailActivity detail, int page) {
		// The page is found by the category name its header shows, not by child position in the
		// pager.
		String name = ShuShiApplication.getInstance().listP.get(page).dicname;
		ViewGroup pager = (ViewGroup) detail.findViewById(R.id.detail_vPager);
		// A one-element array lets the lambda store the list it finds.
		ListView[] list = new ListView[1];
		Ui.waitUntil(() -> {
			for (int i = 0; i < pager.getChildCount(); i++)
				if (name.equals(text(pager.getChildAt(i), R.id.detial_lay_name))) list[0] = (ListView) pager.getChildAt(i).findViewById(R.id.detail_list);
			// Ready only when the list has items and each item has a drawn child; the tall screen
			// qualifier is what lets every row become a child.
			return list[0] != null && list[0].getCount() > 0 && list[0].getChildCount() == list[0].getCount();
		});
		return list[0];
	}

	/**
	 * Searches only drawn rows, so it relies on nodes() having waited; an unknown name fails with
	 * that name in the message.
	 */
	static View row(ListView list, String nodename) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (nodename.equals(text(list.getChildAt(i), R.id.detail_name))) return list.getChildAt(i);
		throw new AssertionError("no row " + nodename);
	}

	/** The "from" of the screen that from started (checked). */
	static int from(Activity from, Class<?> screen) {
		// peek leaves the intent queued, so a later Ui.next or getNextStartedActivity can still
		// take it.
		Intent intent = shadowOf(from).peekNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// -1 when the started screen got no "from" extra.
		return intent.getIntExtra("from", -1);
	}

	/** The n label rows of a comment screen; rows stars get 4 stars. */
	static ListView rate(ProgressCommentActivity screen, int n, int... stars) {
		ListView labels = (ListView) screen.findViewById(R.id.comment_nolist);
		// Waits for n items with n drawn rows before touching any rating bar, so getChildAt cannot
		// return null.
		Ui.waitUntil(() -> labels.getCount() == n && labels.getChildCount() == n);
		for (int row : stars) ((RatingBar) labels.getChildAt(row).findViewById(R.id.item_ratingbar_star)).setRating(4);
		return labels;
	}

	static void send(ProgressCommentActivity screen, String text) {
		// Cleared before sending, so the toast read afterwards comes from this send.
		ShadowToast.reset();
		((EditText) screen.findViewById(R.id.et_sent_content)).setText(text);
		tap(screen, R.id.tv_sent);
	}

	/** n pictures taken on the phone: MediaStore rows and their files. */
	static void photos(int n) throws Exception {
		ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
		for (int i = 0; i < n; i++) {
			ContentValues row = new ContentValues();
			row.put(Media.DISPLAY_NAME, "p" + i + ".jpg");
			// Each insert adds a MediaStore row; querying it back gives the DATA path the provider
			// recorded for it.
			Cursor c = media.query(media.insert(Media.EXTERNAL_CONTENT_URI, row), new String[] { Media.DATA }, null, null, null);
			c.moveToFirst();
			File file = new File(c.getString(0));
			// The recorded path's folders may not exist yet, so they are made before the file is
			// written.
			file.getParentFile().mkdirs();
			// A real 40×30 JPEG is written so the album has a decodable file behind each row.
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
		}
	}

	@Test
	public void progressListOpensTheDetailPagerOfEachCategory() {
		var home = Ui.login("13800000001", "123456");
		tap(home, R.id.main_status);
		var progress = Ui.next(home, ProgressActivity.class);
		ListView categories = (ListView) progress.findViewById(R.id.progess_list);
		// Row 1 is the second category; the expected string joins the two ids' texts with a space.
		assertEquals("地暖 40", text(categories.getChildAt(1), R.id.progess_name, R.id.progess_count));
		categories.getChildAt(1).performClick();
		var detail = Ui.next(progress, ProgessDetailActivity.class);
		ListView floor = nodes(detail, 1);
		View test = row(floor, "打压测试");
		assertEquals("6000元 中期款 未完成", text(test, R.id.detail_lay_count1, R.id.detail_lay_count3, R.id.detail_lay_count4));
		tap(test, R.id.detail_lay_pay);
		// nodename joins the category and node names: 地暖 plus 打压测试 gives 地暖打压测试.
		assertEquals("地暖打压测试", shadowOf(detail).getNextStartedActivity().getStringExtra("nodename"));
		View laying = row(floor, "管道铺设"); // pictures, comments, events; the paid item's date
		assertEquals("2 1 2 2016-05-06", text(laying, R.id.detail_foot_photo, R.id.detail_foot_tlack, R.id.detail_foot_save, R.id.detail_lay_count2));
		assertEquals("施工现场", text(floor.getChildAt(4), R.id.tv_one));

		((ViewPager) detail.findViewById(R.id.detail_vPager)).setCurrentItem(3);
		// Moving the pager to page 3 updates the application-wide dicid.
		assertEquals("17", ShuShiApplication.getInstance().dicid);
		ListView water = nodes(detail, 3);
		assertEquals("设备安装", text(water.getChildAt(0), R.id.detail_name));
		assertEquals(4f, ((RatingBar) water.getChildAt(1).findViewById(R.id.sh_bar)).getRating(), 0f);
		assertEquals("净水效果很好", text(water.getChildAt(1), R.id.item_content));
	}

	@Test
	public void acceptingANodeAsksForARating() {
		var detail = detail(1);
		TextView accept = (TextView) row(nodes(detail, 1), "打压测试").findViewById(R.id.detail_result);
		accept.performClick();
		assertEquals("是否确认验收?", text(ShadowDialog.getLatestDialog(), R.id.tv_title));
		tap(ShadowDialog.getLatestDialog(), R.id.btn_right);
		assertEquals("验收成功", Ui.toast());
		assertEquals("已验收", accept.getText().toString());
		// The acceptance is checked where the server stored it, on the node's ischeck field.
		assertEquals("1", ((Data.Node) server.data().node("1402")[2]).ischeck);
		assertEquals("是否进行点评?", text(ShadowDialog.getLatestDialog(), R.id.tv_title));
		tap(ShadowDialog.getLatestDialog(), R.id.btn_right);
		assertEquals(1, from(detail, ProgressCommentActivity.class));
		assertEquals("1402", shadowOf(detail).getNextStartedActivity().getStringExtra("inodeid"));
		// The row is looked up again because the list redraws after acceptance, and the same
		// "from" value shows it is now treated as accepted.
		tap(row(nodes(detail, 1), "打压测试"), R.id.detail_foot_tlack); // the row now counts as accepted
		assertEquals(1, from(detail, ProgressCommentActivity.class));
	}

	@Test
	public void nodePicturesCountPraiseAndCollectOnTheServer() {
		var detail = detail(0);
		ListView air = nodes(detail, 0);
		tap(row(air, "方案设计"), R.id.detail_foot_photo);
		assertEquals("暂无施工图片，请耐心等待工人师傅上传哦~", Ui.toast());
		tap(row(air, "主机安装"), R.id.detail_foot_photo);
		// Waits because the pictures screen starts only after the node's pictures have loaded.
		Ui.waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals(1111, from(detail, HorizonDetailActivity.class));
		var pictures = Ui.next(detail, HorizonDetailActivity.class);
		assertEquals("1/2 中央空调氟机 0 0", text(pictures, R.id.picsum, R.id.tv_center, R.id.tv_good_sum, R.id.tv_collect_sum));
		tap(pictures, R.id.ll_good);
		tap(pictures, R.id.ll_collect);
		assertEquals("1 1", text(pictures, R.id.tv_good_sum, R.id.tv_collect_sum));
		// Praise and collect reach the server asynchronously; the lock keeps the read consistent
		// with the app's concurrent writes.
		Ui.waitUntil(() -> {
			synchronized (server) {
				return server.data().marks("5001", "0") == 1 && server.data().marks("5001", "1") == 1;
			}
		});
		((ViewPager) pictures.findViewById(R.id.viewpager)).setCurrentItem(1);
		// The counts follow the picture shown: the second picture has no praise.
		assertEquals("2/2 0", text(pictures, R.id.picsum, R.id.tv_good_sum));
	}

	@Test
	public void nodeEventsListDoneAndOpen() {
		var detail = detail(1);
		tap(row(nodes(detail, 1), "打压测试"), R.id.detail_foot_save);
		ListView list = (ListView) Ui.next(detail, ProgessCaseActivity.class).findViewById(R.id.case_list);
		// Waits for exactly two event rows: one finished, one open.
		Ui.waitUntil(() -> list.getChildCount() == 2);
		assertEquals("已完成 未完成", text(list.getChildAt(0), R.id.case_lay_status) + " " + text(list.getChildAt(1), R.id.case_lay_status));
		tap(row(nodes(detail, 1), "分集水器安装"), R.id.detail_foot_save);
		assertEquals("暂未添加事件哦~", Ui.toast());
	}

	@Test
	public void nodeKeyPointsOpenItsStandard() {
		var detail = detail(1);
		tap(row(nodes(detail, 1), "打压测试"), R.id.detail_imp);
		var web = Ui.next(detail, WebViewActivity.class);
		assertEquals("节点要点", text(web, R.id.tv_center));
		// The loaded standard page is named after the node id 1402.
		assertEquals("http://oa.example/standard/1402.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void ratingAnAcceptedNodeStoresFourScoresAndTheText() {
		var detail = detail(0);
		tap(row(nodes(detail, 0), "主机安装"), R.id.detail_foot_tlack);
		assertEquals(1, from(detail, ProgressCommentActivity.class));
		var rating = Ui.next(detail, ProgressCommentActivity.class);
		// Read before rating, so the +10 can be checked against it.
		int score = server.data().user("1").score;
		rate(rating, 4, 0, 1, 2, 3);
		send(rating, "主机装得很稳");
		assertEquals("恭喜您点评成功,+10分!", Ui.toast());
		assertTrue(rating.isFinishing());
		// Four labels rated 4 stars each give 16.
		assertEquals(16, server.data().sumScore("201", "11", "1102"));
		assertEquals(score + 10, server.data().user("1").score);
		assertEquals(1, server.data().commentCount("0", "1102"));
	}

	@Test
	public void commentingARatedNodeListsTheComment() {
		synchronized (server) { // a site picture of 主机安装 moves to the rated 调试验收
			server.data().image("5002").inodeid = "1103";
		}
		var detail = detail(0);
		tap(row(nodes(detail, 0), "调试验收"), R.id.detail_foot_tlack);
		// A node already rated opens the comment screen with "from" 2, unlike the rating form's 1.
		assertEquals(2, from(detail, ProgressCommentActivity.class));
		var comments = Ui.next(detail, ProgressCommentActivity.class);
		ListView list = (ListView) comments.findViewById(R.id.lv_pinglun); // a header, then the comments
		HorizontalListView strip = (HorizontalListView) comments.findViewById(R.id.pl_hlist);
		// Three items are the header and two comments; the strip holds the one moved picture.
		Ui.waitUntil(() -> list.getCount() == 3 && strip.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, comments.findViewById(R.id.rl_hlist).getVisibility());
		assertEquals("评论(2)", text(list, R.id.header_count));
		send(comments, "制冷很快");
		assertEquals("恭喜您评论成功,+5分!", Ui.toast());
		Ui.waitUntil(() -> list.getCount() == 4);
		assertEquals("评论(3)", text(list, R.id.header_count));
		assertEquals(3, server.data().commentCount("0", "1103"));
	}

	@Test
	public void ratingACategoryWithAlbumPicturesMakesAShare() throws Exception {
		var detail = detail(0);
		// Child 3 is the category's rating cell, below the three nodes.
		tap(nodes(detail, 0).getChildAt(3), R.id.item_commit);
		var rating = Ui.next(detail, ProgressCommentActivity.class);
		rate(rating, 3, 0, 1, 2);
		tap(rating, R.id.pic_comment);
		AdapterView<?> grid = (AdapterView<?>) rating.findViewById(R.id.gv_images);
		grid.performItemClick(null, 0, 0); // the add cell
		tap(ShadowDialog.getLatestDialog(), R.id.tv_photo_album);
		// The pick intent is kept so the album's result can be delivered back to it.
		Intent pick = shadowOf(rating).peekNextStartedActivityForResult().intent;
		// Pictures are made after the pick but before the album opens, so the album lists them.
		photos(3);
		var album = Ui.next(rating, PhotoAlbumActivity.class);
		AdapterView<?> cells = (AdapterView<?>) album.findViewById(R.id.album_gridview);
		cells.performItemClick(null, 0, 0);
		cells.performItemClick(null, 2, 0);
		tap(album, R.id.btn_sure);
		// Robolectric does not pass results between activities by itself, so the album's result is
		// handed to the rating screen here.
		shadowOf(rating).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		assertEquals(3, grid.getAdapter().getCount()); // two pictures and the add cell

		// The size before sending is the index the new share will take.
		int shares = server.data().shares.size();
		send(rating, "整体很满意");
		assertEquals("恭喜您点评成功,+10分!", Ui.toast());
		Data.Share share = server.data().shares.get(shares);
		assertEquals("整体很满意 2", share.title + " " + server.data().imagesOf(share.showid, "0").size());
		// The one category label recorded 4 stars.
		assertEquals(4, server.data().labelScore("201", "11", "0", "301"));
		assertEquals("2", ((Data.Node) server.data().node("1104")[2]).status);
	}
}
