/*
 * Robolectric tests check the rules behind the progress jobs, reusing the jobs test's shared
 * helpers to open a page and find its rows. They compare row and button background colours with
 * the app's colour resources, check enabled states and toasts for each node state, and check the
 * checkout rules on the rating screen and the picture limits. Where a rule depends on server data,
 * the test changes the data under the server's lock and then makes the screen load again before
 * waiting for the new state.
 */
package com.bm.shushi.project;

import static com.bm.shushi.Ui.text;
import static com.bm.shushi.Ui.tap;
import static com.bm.shushi.project.ProgressJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.*;

import com.bm.shushi.*;
import com.bm.shushi.project.progress.*;
import com.bm.shushi.server.*;
import com.bm.shushi.share.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

/** The rules the progress jobs rest on: node states, the rating button, the rating counts, nine pictures. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class ProgressRulesTest {
	/**
	 * Kept for changing and checking server data directly.
	 */
	private StandInServer server;

	@Before
	public void setUp() {
		TestServer.reset();
		server = TestServer.server();
	}

	/** The names (R.color) of the background colours of the rows' views ids, joined by spaces. */
	private static String colours(View row, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids) {
			// Each background must be a ColorDrawable; any other kind throws ClassCastException
			// here.
			int c = ((ColorDrawable) row.findViewById(id).getBackground()).getColor();
			// Every resource colour equal to the background adds its name, so an unmatched colour
			// adds nothing and matching colours add several names.
			for (int name : new int[] { R.color.yellow, R.color.red, R.color.huise, R.color.blue })
				if (row.getResources().getColor(name) == c) b.append(b.length() > 0 ? " " : "").append(row.getResources().getResourceEntryName(name));
		}
		return b.toString();
	}

	@Test
	public void nodeStatesShowTheirColourAndWhatTheyAllow() {
		var detail = detail(1); // 地暖: accepted, finished, under way, not started, evaluation
		ListView floor = nodes(detail, 1);
		View done = row(floor, "管道铺设"), open = row(floor, "打压测试"), going = row(floor, "地面回填"), later = row(floor, "分集水器安装");
		assertEquals("yellow huise", colours(done, R.id.parent_iv, R.id.detail_result));
		assertEquals("yellow blue", colours(open, R.id.parent_iv, R.id.detail_result));
		assertEquals("red huise huise", colours(going, R.id.parent_iv) + " " + colours(later, R.id.parent_iv) + " " + colours(floor.getChildAt(4), R.id.item_iv));
		// The visibility is appended as a number, GONE being 8, giving "已完成 8".
		assertEquals("已完成 " + View.GONE, text(done, R.id.detail_lay_count4) + " " + done.findViewById(R.id.detail_lay_pay).getVisibility());
		assertEquals(View.GONE, going.findViewById(R.id.detail_result).getVisibility());
		assertFalse(later.findViewById(R.id.detail_foot_tlack).isEnabled());

		tap(open, R.id.detail_foot_tlack);
		assertEquals("您还未验收哦!", Ui.toast());
		tap(going, R.id.detail_foot_tlack);
		assertEquals("施工正在进行中,完成后才能点评哦!", Ui.toast());
		tap(open, R.id.detail_result); // accepted, but no rating now
		tap(ShadowDialog.getLatestDialog(), R.id.btn_right);
		Ui.waitUntil(() -> "是否进行点评?".equals(text(ShadowDialog.getLatestDialog(), R.id.tv_title)));
		tap(ShadowDialog.getLatestDialog(), R.id.btn_left);
		// Waits until the row is drawn again with the accept button disabled, since the redraw is
		// not immediate.
		Ui.waitUntil(() -> !row(floor, "打压测试").findViewById(R.id.detail_result).isEnabled()); // the row is drawn again
		assertEquals("已验收", text(row(floor, "打压测试"), R.id.detail_result));
		assertNull(shadowOf(detail).peekNextStartedActivity());
	}

	@Test
	public void theRatingButtonNeedsEveryItemPaidAndEveryNodeAccepted() {
		var detail = detail(0); // all paid and accepted, not rated
		// The decor view is searched because detail_commit lies outside the pager's pages.
		View bottom = detail.getWindow().getDecorView();
		assertEquals("去点评 去点评", text(nodes(detail, 0).getChildAt(3), R.id.item_commit) + " " + text(detail, R.id.detail_commit));
		ViewPager pager = (ViewPager) detail.findViewById(R.id.detail_vPager);
		pager.setCurrentItem(1); // unpaid items, nodes not accepted
		assertFalse(nodes(detail, 1).getChildAt(4).findViewById(R.id.item_commit).isEnabled());
		assertFalse(bottom.findViewById(R.id.detail_commit).isEnabled());
		assertEquals("huise", colours(bottom, R.id.detail_commit));
		pager.setCurrentItem(0); // the page shown loads again and sets the button when its answer comes
		Ui.waitUntil(() -> "blue".equals(colours(bottom, R.id.detail_commit)));
		Data.Item item = ((Data.Node) server.data().node("1102")[2]).moneylist.get(0);
		synchronized (server) { // an item unpaid once, then paid: each load sets the button afresh
			item.state = "0";
		}
		Ui.back(detail);
		// Awaited rather than asserted, because the colour changes only when the new load's answer
		// arrives.
		Ui.waitUntil(() -> "huise".equals(colours(bottom, R.id.detail_commit)));
		synchronized (server) {
			item.state = "1";
		}
		Ui.back(detail);
		Ui.waitUntil(() -> "blue".equals(colours(bottom, R.id.detail_commit)));
		pager.setCurrentItem(3); // rated already: share pictures
		nodes(detail, 3);
		assertEquals("去晒图", text(detail, R.id.detail_commit));
		tap(bottom, R.id.detail_commit);
		// The share screen is started with "from" 0.
		assertEquals(0, from(detail, SharepictureActivity.class));
	}

	@Test
	public void aRatingNeedsEveryLabelAndAtMost140Characters() {
		var detail = detail(0);
		tap(row(nodes(detail, 0), "主机安装"), R.id.detail_foot_tlack);
		var node = Ui.next(detail, ProgressCommentActivity.class);
		// Only three of the four labels are rated, so the first send is refused.
		ListView labels = rate(node, 4, 0, 1, 2);
		send(node, "好");
		assertEquals("请进行评价", Ui.toast());
		((RatingBar) labels.getChildAt(0).findViewById(R.id.item_ratingbar_star)).setRating(5); // one label twice: four ratings, three labels
		send(node, "好");
		assertEquals("请对每一项进行评价", Ui.toast());
		assertEquals(0, server.data().sumScore("201", "11", "1102"));
		// 141 characters is one over the 140 limit.
		send(node, String.join("", Collections.nCopies(141, "好")));
		assertEquals("字数不能超过140", Ui.toast());

		// Finished so that the next Ui.next finds the category's rating screen and not this one.
		node.finish();
		tap(nodes(detail, 0).getChildAt(3), R.id.item_commit);
		var category = Ui.next(detail, ProgressCommentActivity.class);
		rate(category, 3, 0, 1);
		send(category, "满意");
		assertEquals("请进行评价", Ui.toast());
		// Rating row 2 completes all three labels; the send then fails only for lack of a picture.
		rate(category, 3, 2);
		send(category, "满意");
		assertEquals("请选择图片", Ui.toast());
		assertEquals(0, server.data().labelScore("201", "11", "0", "301"));
	}

	@Test
	public void atMostNinePicturesGoWithARating() throws Exception {
		var detail = detail(0);
		tap(nodes(detail, 0).getChildAt(3), R.id.item_commit);
		var rating = Ui.next(detail, ProgressCommentActivity.class);
		AdapterView<?> grid = (AdapterView<?>) rating.findViewById(R.id.gv_images);
		// Each pair is pictures returned by the album and pictures then held: 7 gives 7, 3 more
		// would make 10 and are refused so 7 stay, and 2 more give 9.
		for (int[] i : new int[][] { { 7, 7 }, { 3, 7 }, { 2, 9 } }) { // picked in the album, then held
			ArrayList<String> paths = new ArrayList<String>(Collections.nCopies(i[0], "/sdcard/p.jpg"));
			// Request code 2 with a "paths" list, as the album returns its picks.
			shadowOf(rating).callOnActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/p")).putExtra("paths", paths));
			assertEquals(i[1] + 1, grid.getAdapter().getCount()); // the pictures and the add cell
		}
		assertEquals("一次最多只能上传9张,请重新选择", Ui.toast());

		photos(10); // the album itself lets nine be picked
		var album = Ui.open(PhotoAlbumActivity.class, new Intent());
		AdapterView<?> cells = (AdapterView<?>) album.findViewById(R.id.album_gridview);
		// Ten cells are tapped; the tenth is refused, leaving nine picked.
		for (int i = 0; i < 10; i++) cells.performItemClick(null, i, 0);
		assertEquals("最多只能选择9张", Ui.toast());
		assertEquals("确定(9/9)", text(album, R.id.btn_sure));
	}
}
