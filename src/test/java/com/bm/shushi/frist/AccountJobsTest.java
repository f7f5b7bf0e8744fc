/*
 * Drives the login, registration, SMS-code login, binding, contract-switching and logout flows
 * through the real screens under Robolectric, then checks what the screens show and what
 * TestServer's Data holds afterwards. Each test starts from TestServer.reset(), and the Data
 * reference is taken after that reset. Screens are chained by clicking, waiting until the screen
 * has queued its next activity, and letting Ui.next open it. sendCode reads the SMS code from
 * Data.codes, so the test types what a user would have received. Users are read while holding the
 * TestServer.server() monitor, the same lock tests hold when they change a user.
 */
package com.bm.shushi.frist;

import static com.bm.shushi.Ui.tap;
import static com.bm.shushi.Ui.text;
import static com.bm.shushi.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.shushi.R;
import com.bm.shushi.ShuShiApplication;
import com.bm.shushi.TestServer;
import com.bm.shushi.Ui;
import com.bm.shushi.home.MainActivity;
import com.bm.shushi.project.progress.ProgressActivity;
import com.bm.shushi.server.Data;
import com.bm.shushi.usercenter.ContractActivity;
import com.bm.shushi.usercenter.SetActivity;
import com.bm.shushi.usercenter.UserInfoActivity;
import com.bm.shushi.utils.MD5Tools;
import com.bm.shushi.utils.SharedPreferencesHelper;
import com.dd.processbutton.iml.ActionProcessButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/**
 * The account jobs, each run from its screen as a user runs it, against the server
 * stand-in (registered account 13800000001 / 123456, customer phone of contracts 101 and 102;
 * 13800000002 is the customer phone of contract 103 and has no account).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Filled in setUp after the reset; tests read codes and users straight from it.
	 */
	private Data data;

	@Before
	public void setUp() {
		// The reset must come first so that data below is the state this test starts from, not
		// what an earlier test left.
		TestServer.reset();
		data = TestServer.server().data();
	}

	/** Clicks and waits until the screen has started another one. */
	private static void clickToNext(final Activity a, int id) {
		// The click only queues the next screen's intent; the wait lets any request behind the
		// click finish first.
		a.findViewById(id).performClick();
		// peekNextStartedActivity leaves the intent queued, so Ui.next can still take it
		// afterwards.
		Ui.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
	}

	/** Types the phone, sends the SMS code (the button counts down) and types the code received. */
	private String sendCode(final RegisterActivity r, String phone) {
		type(r, R.id.regist_phone, phone);
		r.findViewById(R.id.regist_send).performClick();
		// The label turns into a countdown once sending has gone through; either 60秒 or 59秒 is
		// accepted, since one tick may already have run when the wait checks it.
		Ui.waitUntil(() -> text(r, R.id.regist_send).matches("(59|60)秒"));
		// While the countdown runs, the button must refuse another send.
		assertFalse(r.findViewById(R.id.regist_send).isClickable());
		// Data.codes holds the code issued for this phone, keyed by phone number.
		String code = data.codes.get(phone);
		type(r, R.id.regist_code, code);
		return code;
	}

	private Data.User user(String mobile) {
		// Reads under the same monitor the tests hold when they change a user, so a lookup cannot
		// interleave with such a change.
		synchronized (TestServer.server()) {
			return data.userByMobile(mobile);
		}
	}

	@Test
	public void passwordLogin() {
		final LoginActivity login = Ui.open(LoginActivity.class, new Intent());
		type(login, R.id.login_name, "13800000001");
		type(login, R.id.login_pass, "654321");
		login.findViewById(R.id.login_commit).performClick();
		// A wrong password shows the server's message as a toast, resets the button's progress to
		// 0 and starts no screen.
		assertEquals("密码错误", Ui.toast());
		assertEquals(0, ((ActionProcessButton) login.findViewById(R.id.login_commit)).getProgress());
		assertNull(shadowOf(login).peekNextStartedActivity());

		type(login, R.id.login_pass, "123456");
		// The same screen then succeeds with the right password.
		clickToNext(login, R.id.login_commit);
		Ui.next(login, MainActivity.class);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		// Login fills the app-wide user id, contract code and bound flag: user 1 with contract
		// SS-2016-0101.
		ShuShiApplication app = ShuShiApplication.getInstance();
		assertEquals("1", app.userid);
		assertEquals("SS-2016-0101", app.contractcode);
		assertTrue(app.isBindy);

		// the next start (the launcher the manifest names) shows the saved name and password
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher must be LoginActivity, or building it below would not be what a real start
		// runs.
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertEquals("13800000001", text(again, R.id.login_name));
		assertEquals("123456", text(again, R.id.login_pass));
	}

	@Test
	public void registration() {
		LoginActivity login = Ui.open(LoginActivity.class, new Intent());
		login.findViewById(R.id.login_regist).performClick();
		// One RegisterActivity serves several modes; its title tells which one it runs in, here
		// 注册.
		final RegisterActivity r = Ui.next(login, RegisterActivity.class);
		assertEquals("注册", text(r, R.id.tv_center));
		// 13800000002 has no account yet, so this is a new registration.
		String code = sendCode(r, "13800000002");
		// The count lets the refused commits below be shown to add no user.
		int users = data.users.size();

		r.findViewById(R.id.regist_commit).performClick();
		assertEquals("请先同意注册协议", ShadowToast.getTextOfLatestToast());
		r.findViewById(R.id.regist_ll_yes).performClick();
		// Types whichever of 000000 and 111111 differs from the real code, so the check fails
		// every time: a real code of 000000 gets 111111.
		type(r, R.id.regist_code, code.equals("000000") ? "111111" : "000000");
		r.findViewById(R.id.regist_commit).performClick();
		assertEquals("验证码不对，请重新输入", ShadowToast.getTextOfLatestToast());
		assertEquals(users, data.users.size());

		type(r, R.id.regist_code, code);
		clickToNext(r, R.id.regist_commit);
		SetPassActivity set = Ui.next(r, SetPassActivity.class);
		// In registration mode the nickname row is visible; smsCodeLogin checks that it is GONE
		// for an existing account.
		assertEquals(View.VISIBLE, set.findViewById(R.id.ll_setpass_name).getVisibility());
		type(set, R.id.setpass_name, "小李");
		type(set, R.id.setpass_pass, "abc123");
		type(set, R.id.setpass_again, "abc123");
		clickToNext(set, R.id.setpass_commit);
		final BindyActivity bindy = Ui.next(set, BindyActivity.class);
		// The contract code appears only once the bind answer arrives; 13800000002 is the customer
		// phone of contract 103, coded SS-2016-0333.
		Ui.waitUntil(() -> bindy.findViewById(R.id.bindy_tv).getVisibility() == View.VISIBLE);
		assertEquals("SS-2016-0333", text(bindy, R.id.bindy_tv));

		// The new user holds the nickname, the MD5 of the password, contract 103 and a score of
		// 10.
		Data.User u = user("13800000002");
		assertEquals("小李", u.nickname);
		assertEquals(MD5Tools.encodeByMD5("abc123"), u.password);
		assertEquals("103", u.contractid);
		assertEquals(10, u.score);
	}

	@Test
	public void smsCodeLogin() {
		LoginActivity login = Ui.open(LoginActivity.class, new Intent());
		login.findViewById(R.id.login_code).performClick();
		RegisterActivity r = Ui.next(login, RegisterActivity.class);
		// The same screen in code-login mode has its own title and hides the agreement, which
		// stays INVISIBLE rather than GONE.
		assertEquals("验证码登录", text(r, R.id.tv_center));
		assertEquals(View.INVISIBLE, r.findViewById(R.id.regist_agreement).getVisibility());
		// 13800000001 is already registered, so this code logs in instead of creating an account.
		sendCode(r, "13800000001");
		clickToNext(r, R.id.regist_commit);
		SetPassActivity set = Ui.next(r, SetPassActivity.class);
		// The nickname row is GONE, since the existing account keeps its nickname.
		assertEquals(View.GONE, set.findViewById(R.id.ll_setpass_name).getVisibility());
		type(set, R.id.setpass_pass, "888888");
		type(set, R.id.setpass_again, "888888");
		clickToNext(set, R.id.setpass_commit);
		ContractActivity contracts = Ui.next(set, ContractActivity.class);
		// This user is the customer phone of contracts 101 and 102, so a list of two is shown
		// instead of binding at once.
		assertEquals(2, ((ListView) contracts.findViewById(R.id.lv_contract)).getAdapter().getCount());
		// Only the password changed: the MD5 of the new one is stored and the nickname is left as
		// it was.
		assertEquals(MD5Tools.encodeByMD5("888888"), user("13800000001").password);
		assertEquals("张先生", user("13800000001").nickname);
		SharedPreferencesHelper sp = ShuShiApplication.getInstance().getSp();
		// The plain name and password are saved for the login form of the next start.
		assertEquals("13800000001", sp.getValue("name"));
		assertEquals("888888", sp.getValue("password"));
	}

	/** Binding by phone from the home screen's prompt, then (bound) from the user centre's 绑定合同. */
	@Test
	public void bindingByPhone() {
		synchronized (TestServer.server()) {
			// Gives 13900000003 a known password so Ui.login can log in with it.
			data.userByMobile("13900000003").password = MD5Tools.encodeByMD5("333333");
		}
		MainActivity main = Ui.login("13900000003", "333333");
		assertFalse(ShuShiApplication.getInstance().isBindy);

		RegisterActivity r = bind(fromPrompt(main), "13900000009"); // no contract: home, still unbound
		// getNextStartedActivity takes the intent off the queue, so the next bind starts from an
		// empty queue.
		assertEquals(MainActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
		assertEquals("0", user("13900000003").contractid);
		assertFalse(ShuShiApplication.getInstance().isBindy);

		// 13800000002 is the customer phone of exactly one contract, 103, so BindyActivity opens
		// with it bound.
		r = bind(fromPrompt(main), "13800000002"); // one contract: bound at once
		final BindyActivity bindy = Ui.next(r, BindyActivity.class);
		Ui.waitUntil(() -> bindy.findViewById(R.id.bindy_tv).getVisibility() == View.VISIBLE);
		assertEquals("SS-2016-0333", text(bindy, R.id.bindy_tv));
		assertEquals("103", user("13900000003").contractid);
		// Tapping the bound code opens a popup listing the user's contracts: one row,
		// SS-2016-0333.
		bindy.findViewById(R.id.bindy_tv).performClick();
		ListView pop = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_choice);
		assertEquals(1, pop.getAdapter().getCount());
		assertEquals("SS-2016-0333", ((TextView) pop.getAdapter().getView(0, null, pop).findViewById(R.id.textview)).getText().toString());

		main.findViewById(R.id.main_face).performClick(); // several contracts: the user picks one
		UserInfoActivity centre = Ui.next(main, UserInfoActivity.class);
		centre.findViewById(R.id.tv_right).performClick();
		// 13800000001 is the customer phone of 101 and 102, so the contract list follows; its row
		// 1, SS-2016-0215, is contract 102.
		ContractActivity contracts = Ui.next(bind(Ui.next(centre, RegisterActivity.class), "13800000001"), ContractActivity.class);
		pickContract(contracts, 1, "SS-2016-0215");
		assertEquals("102", user("13900000003").contractid);

		r = Ui.open(RegisterActivity.class, new Intent().putExtra("from", 1005)); // 跳过 goes home
		clickToNext(r, R.id.tv_right);
		Ui.next(r, MainActivity.class);
	}

	/**
	 * Taps the home screen's unbound status, confirms the dialog with btn_right and returns the
	 * RegisterActivity that opens.
	 */
	private static RegisterActivity fromPrompt(MainActivity main) {
		main.findViewById(R.id.main_status).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		return Ui.next(main, RegisterActivity.class);
	}

	/**
	 * Checks that the screen is in bind mode, sends and types the code for phone and commits;
	 * callers decide which screen must follow.
	 */
	private RegisterActivity bind(RegisterActivity r, String phone) {
		assertEquals("绑定项目", text(r, R.id.tv_center));
		sendCode(r, phone);
		clickToNext(r, R.id.regist_commit);
		return r;
	}

	/** Taps row i of the contract list; the BindyActivity it opens binds that contract. */
	private static BindyActivity pickContract(ContractActivity contracts, int i, String code) {
		ListView lv = (ListView) contracts.findViewById(R.id.lv_contract);
		// The row comes from the contract list's own adapter, so its click goes to whatever
		// listener the adapter gives it.
		View row = lv.getAdapter().getView(i, null, lv);
		assertEquals(code, ((TextView) row.findViewById(R.id.tv_msg)).getText().toString());
		row.performClick();
		final BindyActivity bindy = Ui.next(contracts, BindyActivity.class);
		// The contract code appears only once binding has finished.
		Ui.waitUntil(() -> bindy.findViewById(R.id.bindy_tv).getVisibility() == View.VISIBLE);
		assertEquals(code, text(bindy, R.id.bindy_tv));
		return bindy;
	}

	@Test
	public void switchingContract() {
		MainActivity main = Ui.login("13800000001", "123456");
		main.findViewById(R.id.main_face).performClick();
		final UserInfoActivity centre = Ui.next(main, UserInfoActivity.class);
		// The change button shows only after the user centre has loaded.
		Ui.waitUntil(() -> centre.findViewById(R.id.change).getVisibility() == View.VISIBLE);
		centre.findViewById(R.id.change).performClick();
		BindyActivity bindy = pickContract(Ui.next(centre, ContractActivity.class), 1, "SS-2016-0215");
		// The server and the app both move to contract 102.
		assertEquals("102", user("13800000001").contractid);
		assertEquals("102", ShuShiApplication.getInstance().contractid);
		tap(bindy, R.id.bindy_commit);
		MainActivity home = Ui.next(bindy, MainActivity.class);
		tap(home, R.id.main_status);
		ProgressActivity progress = Ui.next(home, ProgressActivity.class);
		// The progress screen follows the newly bound contract, 102, not 101.
		assertEquals("工程名称: 阳光花园5号楼302室 舒适系统", text(progress, R.id.progess_projectname));
	}

	@Test
	public void loggingOut() {
		MainActivity main = Ui.login("13800000001", "123456");
		main.findViewById(R.id.main_face).performClick();
		UserInfoActivity centre = Ui.next(main, UserInfoActivity.class);
		centre.findViewById(R.id.rl_set).performClick();
		SetActivity set = Ui.next(centre, SetActivity.class);
		set.findViewById(R.id.quit).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The previous manager is kept so the finally block can restore it.
		SecurityManager before = System.getSecurityManager();
		// The confirm button ends the process; a manager whose checkExit throws turns System.exit
		// into an exception the test can catch.
		System.setSecurityManager(new SecurityManager() {
			// An empty checkPermission allows every other action, so only the exit is stopped.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			confirm.findViewById(R.id.btn_right).performClick();
			// Reached only if the click returned without calling System.exit.
			fail("the process did not exit");
		} catch (SecurityException e) {
			// The message carries the exit status, which must be 0.
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored whatever happens, so later tests run under the previous manager.
			System.setSecurityManager(before);
		}
		SharedPreferencesHelper sp = ShuShiApplication.getInstance().getSp();
		// The saved name and password are emptied before the process exits.
		assertEquals("", sp.getValue("name"));
		assertEquals("", sp.getValue("password"));
		// LoginActivity is queued, and the home screen and user centre are finishing.
		assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertTrue(centre.isFinishing());
	}
}
