/*
 * Covers the rules the account screens rely on: CheckUtils' checks of phone, password, code and
 * nickname, the send-code countdown against the expired-code check, and the server's refusal of an
 * unknown phone. refused() turns a check's boolean into one comparable string, "passed" when the
 * check accepted and otherwise the latest toast, so a single assertEquals checks both the outcome
 * and the message. The countdown test opens RegisterActivity in three modes and runs the minute
 * out by advancing the main looper's clock.
 */
package com.bm.shushi.frist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bm.shushi.R;
import com.bm.shushi.TestServer;
import com.bm.shushi.Ui;
import com.bm.shushi.utils.CheckUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The rules the account jobs rest on: CheckUtils' checks (a refusal is a toast and no request),
 * the send-code label against the expired-code check on the three screens that use it, and the
 * server's refusal of a password login for a phone it does not know.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
	/**
	 * Application context handed to CheckUtils, which shows its refusals as toasts through it.
	 */
	private final Context c = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Fresh codes and users, so the final checks that no user was created start from a known
		// state.
		TestServer.reset();
	}

	/**
	 * A check that passed yields "passed", which never equals an expected message, so an accepted
	 * input fails the assertion just as a wrong toast would.
	 */
	private static void refused(String toast, boolean passed) {
		assertEquals(toast, passed ? "passed" : ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void phoneAndPasswordChecks() {
		refused("手机号码不能为空，请重新输入", CheckUtils.isLogin("", "123456", c));
		// Phones must be 11 digits of a known prefix: 128… is refused, as are 10 and 12 digits,
		// while 138…, 159…, 179… and 147… pass.
		refused("手机号码不正确，请重新输入", CheckUtils.isLogin("12800000001", "123456", c));
		refused("手机号码不正确，请重新输入", CheckUtils.isLogin("1380000000", "123456", c));
		refused("手机号码不正确，请重新输入", CheckUtils.isSendCode("138000000012", c));
		refused("手机号码不能为空，请重新输入", CheckUtils.isSendCode("", c));
		refused("密码不能为空，请重新输入", CheckUtils.isLogin("13800000001", "", c));
		// Passwords are refused at 5 and at 17 characters; 6 (123456) and 16 (1234567890123456)
		// are accepted.
		refused("密码长度不对，请重新输入", CheckUtils.isLogin("13800000001", "12345", c));
		refused("密码长度不对，请重新输入", CheckUtils.isLogin("13800000001", "12345678901234567", c));
		assertTrue(CheckUtils.isLogin("15900000001", "123456", c));
		assertTrue(CheckUtils.isLogin("17900000001", "1234567890123456", c));
		assertTrue(CheckUtils.isSendCode("14700000001", c));
	}

	@Test
	public void codeChecks() {
		// The idle label of the send button, meaning no countdown is running.
		String label = c.getString(R.string.getcode);
		refused("验证码不能为空，请重新输入", CheckUtils.isRegist("13800000001", "", "384756", label, c));
		// The six-argument overload adds the agreement flag; the five-argument one has none.
		refused("验证码不能为空，请重新输入", CheckUtils.isRegist("13800000001", "", "384756", label, true, c));
		refused("验证码不对，请重新输入", CheckUtils.isRegist("13800000001", "384757", "384756", label, c));
		// With no code sent (null), any typed code is refused as wrong.
		refused("验证码不对，请重新输入", CheckUtils.isRegist("13800000001", "123456", null, label, true, c)); // none sent
		// Refused for the agreement even though the codes match.
		refused("请先同意注册协议", CheckUtils.isRegist("13800000001", "384756", "384756", label, false, c));
		// A running countdown label such as 42秒 with a matching code passes both overloads.
		assertTrue(CheckUtils.isRegist("13800000001", "384756", "384756", "42秒", c));
		assertTrue(CheckUtils.isRegist("13800000001", "384756", "384756", "42秒", true, c));
	}

	@Test
	public void nicknameAndNewPasswordChecks() {
		refused("昵称不能为空，请重新输入", CheckUtils.isSetPass("", "abc123", "abc123", c));
		// Nicknames are refused at 1 and at 9 characters and accepted at 8, as the first
		// assertTrue below shows.
		refused("昵称长度不正确，请重新输入", CheckUtils.isSetPass("李", "abc123", "abc123", c));
		refused("昵称长度不正确，请重新输入", CheckUtils.isSetPass("一二三四五六七八九", "abc123", "abc123", c));
		refused("密码不能为空，请重新输入", CheckUtils.isSetPass("小李", "abc123", "", c));
		refused("密码长度不对，请重新输入", CheckUtils.isSetPass("小李", "abc12", "abc12", c));
		refused("两次输入密码不一致，请检查后重新输入", CheckUtils.isSetPass("小李", "abc123", "abc124", c));
		// The three-argument overload checks only the two passwords, with no nickname.
		refused("密码长度不对，请重新输入", CheckUtils.isSetPass("abc123", "12345678901234567", c));
		refused("两次输入密码不一致，请检查后重新输入", CheckUtils.isSetPass("abc123", "abc124", c));
		assertTrue(CheckUtils.isSetPass("一二三四五六七八", "abc123", "abc123", c));
		assertTrue(CheckUtils.isSetPass("abc123", "abc123", c));
	}

	/** Registration, SMS-code login and binding: no code before one was sent, none after its minute. */
	@Test
	public void codeIsRefusedBeforeSendingAndOnceExpired() {
		// Each from value opens the screen in another of its modes; the same code rules must hold
		// in all three.
		for (int from : new int[] { -1, 1004, 1005 }) {
			final RegisterActivity r = Ui.open(RegisterActivity.class, new Intent().putExtra("from", from));
			// Agreeing first keeps the agreement check from hiding the code check.
			r.findViewById(R.id.regist_ll_yes).performClick();
			((EditText) r.findViewById(R.id.regist_phone)).setText("13800000002");
			((EditText) r.findViewById(R.id.regist_code)).setText("123456");
			r.findViewById(R.id.regist_commit).performClick();
			// Before any send, a typed code counts as wrong.
			refused("验证码不对，请重新输入", false);

			final TextView send = (TextView) r.findViewById(R.id.regist_send);
			send.performClick();
			// Waits until the countdown has started.
			Ui.waitUntil(() -> send.getText().toString().endsWith("秒"));
			// Advancing the main looper's clock by 60 seconds runs the whole countdown: the label
			// returns to recode and the button is clickable again.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
			assertEquals(c.getString(R.string.recode), send.getText().toString());
			assertTrue(send.isClickable());
			((EditText) r.findViewById(R.id.regist_code)).setText(TestServer.server().data().codes.get("13800000002"));
			r.findViewById(R.id.regist_commit).performClick();
			// A correct but late code gets the expired message, not the wrong-code one.
			refused("验证码已过期，请重新获取", false);
			// Idling lets anything the refusal queued run before checking that no screen started;
			// the message names the mode that failed.
			shadowOf(Looper.getMainLooper()).idle();
			assertNull("from " + from, shadowOf(r).getNextStartedActivity());
		}
		// None of the three modes registered the phone.
		assertNull(TestServer.server().data().userByMobile("13800000002"));
	}

	@Test
	public void passwordLoginOfAnUnknownPhoneIsRefused() {
		LoginActivity login = Ui.open(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.login_name)).setText("13900000009");
		((EditText) login.findViewById(R.id.login_pass)).setText("123456");
		login.findViewById(R.id.login_commit).performClick();
		// The server's refusal is shown as a toast, no screen starts and no account is created.
		assertEquals("该手机号未注册", Ui.toast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(TestServer.server().data().userByMobile("13900000009"));
	}
}
