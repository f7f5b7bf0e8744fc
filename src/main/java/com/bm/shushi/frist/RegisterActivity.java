/*
 * Runs one phone-and-SMS-code screen in three modes chosen by the "from" intent extra: -1
 * registers, 1004 logs in by code, 1005 binds a contract. The screen is built from that extra, and
 * each click re-reads the phone, code and send-button text into fields. The send button requests a
 * code, stores the code the server returns and starts a 60-second lockout. The commit button
 * validates through CheckUtils and posts the request for the current mode. Success listeners
 * refill the application's listNo and its session ids, then route onward, usually to
 * SetPassActivity with the same "from".
 */
package com.bm.shushi.frist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.shushi.BaseActivity;
import com.bm.shushi.R;
import com.bm.shushi.ShuShiApplication;
import com.bm.shushi.bean.BaseData;
import com.bm.shushi.bean.User;
import com.bm.shushi.constant.Constant;
import com.bm.shushi.home.MainActivity;
import com.bm.shushi.http.HttpVolleyRequest;
import com.bm.shushi.usercenter.ContractActivity;
import com.bm.shushi.utils.CheckUtils;
import com.bm.shushi.utils.EncryptionMap;
import com.bm.shushi.utils.SharedPreferencesHelper;
import com.bm.shushi.view.WebViewActivity;

import java.util.HashMap;

/**
 * 注册,绑定合同，验证码登陆
 * 
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	// 头
	private ImageView back;
	/**
	 * tv_right, which only gets text in bind mode, where it acts as a skip link.
	 */
	private TextView title, right;
	// 控件
	private TextView regist_agreement, regist_policy, regist_send, regist_cont, regist_commit, regist_yi, regist_tip;
	private EditText regist_phone, regist_code;
	private ImageView regist_choice;
	private LinearLayout regist_ll_yes;
	// 数据
	private Context context;
	private Activity activity;
	private boolean ischeck;
	private int from;
	private SharedPreferencesHelper sp;
	/**
	 * sendCode holds the code the user typed, while code holds the code returned by the last
	 * successful send request, so both can be handed to validation.
	 */
	private String sendCode,sendText, phone, code;
	/**
	 * Countdown that locks the send button after a code is sent; kept so onDestroy can cancel it.
	 */
	private TimeCount time;

    /**
     * 数据初始化
     * @param savedInstanceState
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShuShiApplication.getInstance().addAcitivity(this);
		// Clears the application's isChange, isCollect and isShare flags each time this screen is
		// created.
		ShuShiApplication.getInstance().isChange = false;
		ShuShiApplication.getInstance().isCollect = false;
		ShuShiApplication.getInstance().isShare = false;
        this.setContentView(R.layout.ac_regist);
	    initHead();
		initView();
	}

    /**
     * 标题栏初始化
     */
	private void initHead() {
		context = this;
		// Kept so the anonymous response listeners can finish this screen.
		activity = (Activity) context;
		// -1 when the extra is absent, which selects registration mode everywhere the value is
		// switched on.
		from = getIntent().getIntExtra("from", -1);
        back= (ImageView) findViewById(R.id.ibt_top_back);
		title = (TextView) findViewById(R.id.tv_center);
        right = (TextView) findViewById(R.id.tv_right);
        regist_yi= (TextView) findViewById(R.id.regist_yi);
		back.setImageResource(R.drawable.back);
		title.setText(getResources().getText(R.string.registtv));

		back.setOnClickListener(this);
		right.setOnClickListener(this);
	}

    /**
     * 初始化控件
     */
	private void initView() {
		sp = ShuShiApplication.getInstance().getSp();
        regist_tip= (TextView) findViewById(R.id.regist_tip);
		regist_phone = (EditText) findViewById(R.id.regist_phone);
		regist_code = (EditText) findViewById(R.id.regist_code);
		regist_send = (TextView) findViewById(R.id.regist_send);
		regist_choice = (ImageView) findViewById(R.id.regist_choice);
		regist_cont = (TextView) findViewById(R.id.regist_content);
		regist_agreement = (TextView) findViewById(R.id.regist_agreement);
		regist_policy = (TextView) findViewById(R.id.regist_policy);
		regist_commit = (TextView) findViewById(R.id.regist_commit);
		regist_ll_yes = (LinearLayout) findViewById(R.id.regist_ll_yes);


        regist_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        regist_policy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		// Must run after every view is looked up, because it rewrites their text and visibility;
		// -1 and unknown values keep the layout's registration form.
		setByFrom(from);

		regist_send.setOnClickListener(this);
		regist_choice.setOnClickListener(this);
		regist_agreement.setOnClickListener(this);
		regist_policy.setOnClickListener(this);
		regist_commit.setOnClickListener(this);
		regist_ll_yes.setOnClickListener(this);
	}

    /**
     * 根据来源设置界面
     * @param from
     */
	private void setByFrom(int from) {
		switch (from) {
		case 1004:
			setNotRegist();
			break;
		case 1005:
			setNotRegist();
			setBindy();
			break;

		default:
			break;
		}
	}
    /**
     * 非注册界面，隐藏协议相关控件
     */
	private void setNotRegist() {
		title.setText(getResources().getText(R.string.code));
		// INVISIBLE rather than GONE keeps the agreement row's space, so the layout does not
		// shift.
		regist_cont.setVisibility(View.INVISIBLE);
		regist_agreement.setVisibility(View.INVISIBLE);
		regist_policy.setVisibility(View.INVISIBLE);
		regist_choice.setVisibility(View.INVISIBLE);
        regist_yi.setVisibility(View.INVISIBLE);
	}
    /**
     * 绑定
     */
	private void setBindy() {
		title.setText(getResources().getText(R.string.bindy));
		right.setText("跳过");
		regist_commit.setText("开始绑定");
        regist_tip.setVisibility(View.VISIBLE);
        Drawable drawable=getResources().getDrawable(R.drawable.tip1) ;
        // setCompoundDrawables draws nothing without bounds, so an 80x80 pixel box is set before
        // the icon is attached.
        drawable.setBounds(0, 0, 80, 80);
        regist_tip.setCompoundDrawables(drawable,null,null,null);

	}

	@Override
	public void onClick(View v) {
		// All three inputs are re-read on every click, so the validation and request methods below
		// always see what is on screen now.
		phone = regist_phone.getText().toString().trim();
		sendCode = regist_code.getText().toString().trim();
		// The send button's current label is passed to validation along with the codes, so
		// validation can see whether it still reads as a countdown.
		sendText=regist_send.getText().toString().trim();
		switch (v.getId()) {
		case R.id.ibt_top_back:// 返回
			finish();
			break;
		case R.id.regist_send:// 发送
			SendCodeByfrom(from);
			break;
		case R.id.regist_ll_yes:// 选择
			// The agreement checkbox is the whole row; the flag and the on/off image are flipped
			// together so they stay in step.
			ischeck = !ischeck;
			if (ischeck) {
				regist_choice.setImageResource(R.drawable.on);
			} else {
				regist_choice.setImageResource(R.drawable.off);
			}
			break;
		case R.id.regist_agreement:// 协议
		{
			Intent it = new Intent(this, WebViewActivity.class);
			it.putExtra("url", "http://203.0.113.10:20069/about/regist.html");
			it.putExtra("flag", getResources().getString(R.string.agreementtv));
			startActivity(it);
		}
			break;
		case R.id.regist_policy:// 政策
		{
			Intent it = new Intent(this, WebViewActivity.class);
			it.putExtra("url", "http://203.0.113.10:20069/about/policy.html");
			it.putExtra("flag", getResources().getString(R.string.policytv));
			startActivity(it);
		}
			break;
		case R.id.regist_commit:// 确定
			goFrom(from);
			break;
		case R.id.tv_right:// 跳过
			// Opens the main screen and closes this one; the listener is attached in every mode,
			// though the text only appears in bind mode.
			gotoOtherActivity(MainActivity.class);
			this.finish();
			break;
		default:
			break;
		}
	}

    /**
     * 根据来源发送验证码
     * @param from
     */
	private void SendCodeByfrom(int from) {
		// Maps the screen mode to the server's code type: -1 sends 1, 1004 sends 2, 1005 sends 3;
		// any other mode sends nothing.
		switch (from) {
		case -1:// 注册
			sendCode(1);
			break;
		case 1004:// 登陆
			sendCode(2);
			break;
		case 1005:// 绑定
			sendCode(3);
			break;
		default:
			break;
		}
	}

    /**
     * 根据来源校验并提交
     * @param from
     */
	private void goFrom(int from) {
		switch (from) {
		case -1:
			isRegist();
			break;
		case 1004:
			isCodeLogin();
			break;
		case 1005:
			isBindy();
			break;
		default:
			break;
		}
	}
    /**
     * 绑定
     */
	private void isBindy() {
		// Binding uses the validation overload without the agreement flag, the same as code login.
		if (CheckUtils.isRegist(phone, sendCode, code, sendText, this)) {
			bindyRequest();
		}
	}
    /**
     * 注册
     */
	private void isRegist() {
		// Only registration also passes ischeck, so the agreement checkbox state takes part in
		// validation here.
		if (CheckUtils.isRegist(phone, sendCode, code, sendText, ischeck, this)) {
			registRequest();
		}
	}
    /**
     * 验证码登陆
     */
	private void isCodeLogin() {
		if (CheckUtils.isRegist(phone, sendCode, code,sendText, this)) {
			loginByCode();
		}
	}
    /**
     * 发送验证码
     * @param type
     */
	private void sendCode(int type) {
		// Only the phone number is checked before a code is requested.
		if (CheckUtils.isSendCode(phone, this)) {
			codeRequest(type);
		}
	}
    /**
     * 界面跳转
     * @param cls
     * @param from
     */
	private void gotoOtheractivity(Class<?> cls, int from) {
		Intent it = new Intent(this, cls);
		it.putExtra("from", from);
		startActivity(it);
	}
    /**
     * 获取验证码
     * @param type
     */
	private void codeRequest(int type) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile", phone);
		map.put("type", type + "");
		// Parameters pass through EncryptionMap before posting; every request in this class uses
		// the same call with false.
		map = EncryptionMap.getInstance().encryptMaps(map, false);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		request.HttpVolleyRequestPost("http://api.example/service/account.asmx/send_code", map, BaseData.class, null, successListenen(), null);
	}

	private Response.Listener<BaseData> successListenen() {
		Response.Listener<BaseData> listener = new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData result) {
				// A response with null data is ignored silently, so no toast appears even when
				// status is not "0".
				if (result.data != null) {
					if (result.status.equals("0")) {
						// Status "0" means success: the returned telcode is kept for commit-time
						// validation, and a 60000 ms countdown with 1000 ms ticks locks the
						// button.
						code = result.data.telcode;
						// A new timer is created for each successful send; onTick disables the
						// button, so normally only one is running.
						time = new TimeCount(60000, 1000);
						time.start();
					} else {
						Toast.makeText(context, result.msg, Toast.LENGTH_SHORT).show();
					}
				}

			}

		};
		return listener;
	}
    /**
     * 注册
     */
	private void registRequest() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userid", "0");
		map.put("mobile", phone);
		map.put("regid", ShuShiApplication.getInstance().RegistrationID);
		map = EncryptionMap.getInstance().encryptMaps(map, false);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		request.HttpVolleyRequestPost("http://api.example/service/account.asmx/register", map, BaseData.class, User.class,
				successListenenr(), null);
	}

	private Response.Listener<BaseData> successListenenr() {
		Response.Listener<BaseData> listener = new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData result) {
				// The list is cleared before refilling, so listNo holds only the users from this
				// response.
				ShuShiApplication.getInstance().listNo.clear();
				// The first returned user supplies the session ids copied into the application
				// below.
				User user = (User) result.data.list.get(0);
				for (int i = 0; i < result.data.list.size(); i++) {
					User use = (User) result.data.list.get(i);
					ShuShiApplication.getInstance().listNo.add(use);
				}
				ShuShiApplication.getInstance().userid = user.userid;
				ShuShiApplication.getInstance().contractid = user.contractid;
				ShuShiApplication.getInstance().contractcode = user.contractcode;
				ShuShiApplication.getInstance().projectid = user.projectid;
				ShuShiApplication.getInstance().explain = user.explain;
				// Saves the phone under SP_KEY_NAME for later sign-in.
				sp.putValue(Constant.SP_KEY_NAME, phone);

				// Forwards the same mode (-1) so SetPassActivity also asks for a nickname; this
				// screen is finished right after.
				gotoOtheractivity(SetPassActivity.class, from);

				activity.finish();
				Toast.makeText(context, "恭喜您注册成功,获得原始积分10分!", Toast.LENGTH_SHORT).show();
			}

		};

		return listener;
	}

    /**
     * 验证码登陆
     */

	private void loginByCode() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile", phone);
		// Code login sends an empty password string; the server is expected to accept the mobile
		// number alone.
		map.put("password", "");
		map.put("regid", ShuShiApplication.getInstance().RegistrationID);
		map = EncryptionMap.getInstance().encryptMaps(map, false);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		request.HttpVolleyRequestPost("http://api.example/service/account.asmx/login", map, BaseData.class, User.class, successListenenr_code(), null);
	}

	private Response.Listener<BaseData> successListenenr_code() {
		Response.Listener<BaseData> listener = new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData result) {
				ShuShiApplication.getInstance().listNo.clear();
				 // With no list in the reply, one User is built from the top-level fields, so
				 // listNo still ends with exactly one entry.
				 if (result.data.list == null) {
					User user = new User();
					user.contractcode = result.data.contractcode;
					user.contractid = result.data.contractid;
					user.explain = result.data.explain;
					user.projectid = result.data.projectid;
					user.userid = result.data.userid;
					ShuShiApplication.getInstance().listNo.add(user);
				} else {
					for (int i = 0; i < result.data.list.size(); i++) {
						User use = (User) result.data.list.get(i);
						ShuShiApplication.getInstance().listNo.add(use);
					}
				}

				// Session ids always come from the top-level data fields, whether or not a list
				// was returned.
				ShuShiApplication.getInstance().userid = result.data.userid;
				ShuShiApplication.getInstance().contractid = result.data.contractid;
				ShuShiApplication.getInstance().projectid = result.data.projectid;
                ShuShiApplication.getInstance().contractcode=result.data.contractcode;
				ShuShiApplication.getInstance().explain = result.data.explain;
				sp.putValue(Constant.SP_KEY_NAME, phone);

				// Passes 1004 on, so SetPassActivity hides its nickname row.
				gotoOtheractivity(SetPassActivity.class, from);

				activity.finish();

			}

		};
		return listener;
	}
    /**
     * 绑定
     */
	private void bindyRequest() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Binding posts to the same register service as registRequest, but sends the current
		// userid instead of "0".
		map.put("userid", ShuShiApplication.getInstance().userid);
		map.put("mobile", phone);
		map.put("regid", ShuShiApplication.getInstance().RegistrationID);
		map = EncryptionMap.getInstance().encryptMaps(map, false);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		request.HttpVolleyRequestPost("http://api.example/service/account.asmx/register", map, BaseData.class, User.class, successListenenr_bindy(), null);
	}

	private Response.Listener<BaseData> successListenenr_bindy() {
		Response.Listener<BaseData> listener = new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData result) {
				ShuShiApplication.getInstance().listNo.clear();
				for (int i = 0; i < result.data.list.size(); i++) {
					User use = (User) result.data.list.get(i);
					ShuShiApplication.getInstance().listNo.add(use);
				}
				// More than one contract opens ContractActivity to choose one. With exactly one, a
				// non-empty contractcode copies its ids into the session and opens BindyActivity.
				// Otherwise isBindy is cleared and the main screen opens. This screen is not
				// finished on any of these paths.
				if (ShuShiApplication.getInstance().listNo.size() > 1) {
					Intent it = new Intent(context, ContractActivity.class);
					// The phone is read from the field again rather than from the phone field,
					// giving the same trimmed text.
					it.putExtra("phone", regist_phone.getText().toString().trim());
					startActivity(it);
				} else {
					if (!TextUtils.isEmpty(ShuShiApplication.getInstance().listNo.get(0).contractcode)) {
						ShuShiApplication.getInstance().contractid = ShuShiApplication.getInstance().listNo.get(0).contractid;
						ShuShiApplication.getInstance().contractcode = ShuShiApplication.getInstance().listNo.get(0).contractcode;
						ShuShiApplication.getInstance().projectid = ShuShiApplication.getInstance().listNo.get(0).projectid;
						ShuShiApplication.getInstance().explain = ShuShiApplication.getInstance().listNo.get(0).explain;
						gotoOtheractivity(BindyActivity.class, -1);
					} else {
						ShuShiApplication.getInstance().isBindy = false;
						gotoOtheractivity(MainActivity.class, -1);

					}
				}
			}

		};
		return listener;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from updating the send button after the screen is
		// gone.
		if (time != null) {// 离开界面时停止计时
			time.cancel();
		}
	}

	// 验证码计时器
	private class TimeCount extends CountDownTimer {
		/**
		 * Built only with 60000 ms total and 1000 ms ticks, by the code-send listener.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * When time runs out, the button shows the resend label and becomes clickable again.
		 */
		@Override
		public void onFinish() {// 计时完毕时触发
			regist_send.setText(getResources().getString(R.string.recode));
			regist_send.setClickable(true);
		}

		/**
		 * Integer division truncates, so 45999 ms left shows "45秒"; the button stays unclickable
		 * on every tick.
		 */
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			regist_send.setClickable(false);
			regist_send.setText(millisUntilFinished / 1000 + "秒");
		}
	}

}
