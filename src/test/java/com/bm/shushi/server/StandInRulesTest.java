/*
 * Checks the server's business rules end to end. The post helper sends form fields through the
 * app's HttpVolleyRequest and runs the main looper until the success or failure listener fires.
 * Each test then checks the decoded answer and the server's in-memory data. setUp brings
 * TestServer back to its seed data before every test, so users, scores, nodes and image marks
 * start from known values. The score helper and the node edit in the progress test take the server
 * object's monitor while they touch its data.
 */
package com.bm.shushi.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.volley.Response;
import com.bm.shushi.TestServer;
import com.bm.shushi.bean.BaseData;
import com.bm.shushi.bean.ImageBean;
import com.bm.shushi.bean.LableBean;
import com.bm.shushi.bean.Project;
import com.bm.shushi.bean.ProjectDetail;
import com.bm.shushi.bean.User;
import com.bm.shushi.http.HttpVolleyRequest;
import com.bm.shushi.http.RequestManager;
import com.bm.shushi.utils.EncryptionMap;
import com.bm.shushi.utils.MD5Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's own rules that the jobs rest on, asked through the app's HttpVolleyRequest (through
 * the proxy setting, with the hosts the app names) and checked on the answers and on the server state.
 * Account: 13800000001 / 123456 (data file stubs/server/resources/standin/data.json).
 */
@RunWith(RobolectricTestRunner.class)
public class StandInRulesTest {
	/**
	 * Every request path is appended to this base, so callers pass only the service-relative path
	 * such as account.asmx/login.
	 */
	private static final String HOST = "http://oa.service-host.example/service/";
	private Activity activity;
	private StandInServer server;

	@Before
	public void setUp() {
		TestServer.start();
		// Returns the data to its seeded state, so counts like users.size() and the user's score
		// are the same at the start of every test.
		TestServer.reset();
		server = TestServer.server();
		// A real Robolectric activity serves as the context both for RequestManager.init and for
		// each HttpVolleyRequest built in post.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		RequestManager.init(activity);
	}

	/** Answer of one request: the BaseData on status "0", else the refusal's msg. */
	private static class Answer {
		BaseData<?> ok;
		String refused;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Answer post(String path, Class<?> itemType, Object... kv) throws InterruptedException {
		HashMap<String, Object> fields = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) fields.put((String) kv[i], kv[i + 1]);
		final Answer answer = new Answer();
		// A one-element array, so the anonymous listeners can set the flag that the polling loop
		// below reads.
		final boolean[] done = { false };
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(activity);
		request.HttpVolleyRequestPost(HOST + path, EncryptionMap.getInstance().encryptMaps_GSON(fields), BaseData.class, itemType,
				new Response.Listener<BaseData>() {
					@Override
					public void onResponse(BaseData result) {
						answer.ok = result;
						done[0] = true;
					}
				}, null);
		request.setOnResposeListener(new HttpVolleyRequest.OnResposeListener() {
			@Override
			public void OnFailData(String msg) {
				answer.refused = msg;
				done[0] = true;
			}

			@Override
			public void OnEmptyData() {
				done[0] = true;
			}
		});
		// Polls for up to ten seconds. Each pass runs pending main-looper tasks, where Volley
		// delivers its callbacks, then sleeps 10 ms.
		long end = System.currentTimeMillis() + 10000;
		while (!done[0] && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Fails with the path in the message when no listener fired before the deadline, instead
		// of returning an empty Answer.
		assertEquals("answer of " + path, true, done[0]);
		return answer;
	}

	/**
	 * Builds one diclist entry from alternating key and value strings; the rating test posts a
	 * list of these maps.
	 */
	private static Map<String, String> map(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	/**
	 * Reads the live score under the server's lock, so the read does not interleave with a request
	 * being handled.
	 */
	private int score(String userid) {
		synchronized (server) {
			return server.data().user(userid).score;
		}
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		// A wrong MD5 password gets only the refusal message. The right one returns user 1 with
		// contract 101 and stores the regid sent with that login.
		Answer wrong = post("account.asmx/login", User.class, "mobile", "13800000001", "password", MD5Tools.encodeByMD5("654321"), "regid", "");
		assertNull(wrong.ok);
		assertEquals("密码错误", wrong.refused);
		Answer right = post("account.asmx/login", User.class, "mobile", "13800000001", "password", MD5Tools.encodeByMD5("123456"), "regid", "r1");
		assertEquals("1", right.ok.data.userid);
		assertEquals("101", right.ok.data.contractid);
		assertEquals("r1", server.data().user("1").regid);
	}

	@Test
	public void registeringAKnownPhoneIsRefused() throws Exception {
		int users = server.data().users.size();
		// Registering an existing mobile is refused and leaves the user count unchanged.
		Answer known = post("account.asmx/register", User.class, "userid", "0", "mobile", "13800000001", "regid", "");
		assertEquals("该手机号已注册", known.refused);
		assertEquals(users, server.data().users.size());

		// A new mobile adds exactly one user with 10 points and returns a one-item list holding
		// the contract code. Registering it again is refused, here without a regid field.
		Answer fresh = post("account.asmx/register", User.class, "userid", "0", "mobile", "13800000002", "regid", "");
		assertEquals(1, fresh.ok.data.list.size());
		assertEquals("SS-2016-0333", ((User) fresh.ok.data.list.get(0)).contractcode);
		assertEquals(users + 1, server.data().users.size());
		assertEquals(10, server.data().userByMobile("13800000002").score);
		assertEquals("该手机号已注册", post("account.asmx/register", User.class, "userid", "0", "mobile", "13800000002").refused);
	}

	@Test
	public void progressIsFinishedNodesOverNodes() throws Exception {
		// Progress of each project must equal the nodes with status "2" divided by all its nodes,
		// within 0.005; for example, 3 finished of 4 gives 0.75.
		List<?> projects = post("project.asmx/get_project_inst", Project.class, "contractid", "101", "userid", "1").ok.data.list;
		assertEquals(4, projects.size());
		List<String> progress = new ArrayList<String>();
		for (Object o : projects) {
			Project p = (Project) o;
			List<?> nodes = post("project.asmx/get_inst_detail", ProjectDetail.class, "contractid", "101", "dicid", p.dicid).ok.data.list;
			int finished = 0;
			for (Object n : nodes) if ("2".equals(((ProjectDetail) n).status)) finished++;
			assertEquals(p.dicname, (double) finished / nodes.size(), Double.parseDouble(p.progress), 0.005);
			progress.add(p.progress);
		}
		// The four projects in list order are 3 of 4, 2 of 5, none and all finished; zero and one
		// are printed without decimals.
		assertEquals("[0.75, 0.4, 0, 1]", progress.toString());

		synchronized (server) { // the site finishes 地面回填: 3 of 5
			((Data.Node) server.data().node("1403")[2]).status = "2";
		}
		// The floor project is the second in the list. With node index 2 of 1403 now finished, it
		// reports 3 of 5 = 0.6.
		Project floor = (Project) post("project.asmx/get_project_inst", Project.class, "contractid", "101", "userid", "1").ok.data.list.get(1);
		assertEquals("0.6", floor.progress);
	}

	@Test
	public void aRatingChangesTheLabelsAndTheUsersScore() throws Exception {
		// Before node 1402 is accepted, every label of category 14 scores 0.
		for (Object o : post("project.asmx/get_project_score", LableBean.class, "projectid", "201", "dicid", "14", "inodeid", "1402").ok.data.list)
			assertEquals("0", ((LableBean) o).score);
		List<Map<String, String>> stars = new ArrayList<Map<String, String>>();
		stars.add(map("dicid", "311", "score", "4"));
		stars.add(map("dicid", "312", "score", "2"));
		stars.add(map("dicid", "313", "score", "5"));
		stars.add(map("dicid", "314", "score", "3"));
		// The same field array is posted twice, refused first and accepted after the node check.
		// diclist carries one star score per label dicid.
		Object[] rating = { "userid", "1", "projectid", "201", "dicid", "14", "showid", "0", "isbind", "0", "inodeid", "1402", "comment", "打压合格", "diclist", stars };

		assertEquals("节点未验收,不能点评", post("project.asmx/exec_project_comment", null, rating).refused);
		assertEquals("验收成功", post("project.asmx/update_node_check", null, "inodeid", "1402").ok.msg);
		int before = score("1");
		assertEquals("点评成功,+10分", post("project.asmx/exec_project_comment", null, rating).ok.msg);

		List<String> labels = new ArrayList<String>();
		for (Object o : post("project.asmx/get_project_score", LableBean.class, "projectid", "201", "dicid", "14", "inodeid", "1402").ok.data.list)
			labels.add(((LableBean) o).score);
		assertEquals("[4, 2, 5, 3]", labels.toString());
		assertEquals(before + 10, score("1"));
		assertEquals(String.valueOf(before + 10), post("account.asmx/get_userinfo", String.class, "userid", "1").ok.data.score);
		// Node 1402 is the second row of category 14. Its sumscore 14 is 4+2+5+3 from the four
		// stars, and comcount counts the one accepted comment.
		ProjectDetail node = (ProjectDetail) post("project.asmx/get_inst_detail", ProjectDetail.class, "contractid", "101", "dicid", "14").ok.data.list.get(1);
		assertEquals("14", node.sumscore);
		assertEquals("1", node.comcount);
	}

	@Test
	public void collectAndPraiseCountOncePerUser() throws Exception {
		int before = score("1");
		// type 1 is collect and type 0 is praise; isnum 1 adds a mark. A second add of the same
		// kind by the same user is refused, while user 2's collect is accepted.
		assertEquals("收藏成功,+2分!", post("project.asmx/update_img_num", null, "imgid", "5007", "userid", "1", "isnum", "1", "type", "1").ok.msg);
		assertEquals("您已收藏过了", post("project.asmx/update_img_num", null, "imgid", "5007", "userid", "1", "isnum", "1", "type", "1").refused);
		assertNotNull(post("project.asmx/update_img_num", null, "imgid", "5007", "userid", "2", "isnum", "1", "type", "1").ok);
		assertNotNull(post("project.asmx/update_img_num", null, "imgid", "5007", "userid", "1", "isnum", "1", "type", "0").ok);
		assertEquals("您已点赞过了", post("project.asmx/update_img_num", null, "imgid", "5007", "userid", "1", "isnum", "1", "type", "0").refused);

		ImageBean img = (ImageBean) post("project.asmx/get_img_list", ImageBean.class, "projectid", "201", "showid", "6001", "dicid", "17",
				"isbind", "1", "inodeid", "0", "userid", "1").ok.data.list.get(1);
		assertEquals("5007", img.imgid);
		// collect counts users 1 and 2, and iscollect and ispraise are from user 1's view. Collect
		// and praise gave 2 points each, so the score rose by 4.
		assertEquals("2", img.collect);
		assertEquals("1", img.praise);
		assertEquals("1", img.iscollect);
		assertEquals("1", img.ispraise);
		assertEquals(before + 4, score("1"));
		assertEquals(2, server.data().marks("5007", "1"));

		// isnum 0 removes only the collect mark and takes back its 2 points. The praise mark
		// stays, leaving one mark and before + 2.
		assertEquals("取消收藏,-2分!", post("project.asmx/update_img_num", null, "imgid", "5007", "userid", "1", "isnum", "0", "type", "1").ok.msg);
		assertEquals("您还没有收藏", post("project.asmx/update_img_num", null, "imgid", "5007", "userid", "1", "isnum", "0", "type", "1").refused);
		assertEquals(1, server.data().marks("5007", "1"));
		assertEquals(before + 2, score("1"));
	}
}
