/*
 * Sets a password, and during registration also a nickname, after RegisterActivity's registration
 * or code login has filled the application session. The "from" extra chooses which fields are
 * shown and validated. A valid commit posts the session userid and an MD5 hash of the password.
 * The success listener then routes on the contract state left in listNo and contractcode.
 */
package com.bm.shushi.frist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.bm.shushi.BaseActivity;
import com.bm.shushi.R;
import com.bm.shushi.ShuShiApplication;
import com.bm.shushi.bean.BaseData;
import com.bm.shushi.constant.Constant;
import com.bm.shushi.home.MainActivity;
import com.bm.shushi.http.HttpVolleyRequest;
import com.bm.shushi.usercenter.ContractActivity;
import com.bm.shushi.utils.CheckUtils;
import com.bm.shushi.utils.EncryptionMap;
import com.bm.shushi.utils.MD5Tools;
import com.bm.shushi.utils.SharedPreferencesHelper;

import java.util.HashMap;

/**
 * 设置，修改密码
 * 
 */

public class SetPassActivity extends BaseActivity implements View.OnClickListener {
	// 控件
	private ImageView setpass_back;
	private TextView setpass_title, setpass_commit;
	private EditText setpass_name, setpass_pass, setpass_again;
	private LinearLayout ll_setpass_name;
	// 数据
	private int from;
	private Context context;
	private Activity activity;
	private String pass, again, nickName;
	private SharedPreferencesHelper sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShuShiApplication.getInstance().addAcitivity(this);
		setContentView(R.layout.ac_setpass);
		initView();
	}

	private void initView() {
		sp = ShuShiApplication.getInstance().getSp();
		context = this;
		activity = (Activity) context;
		// -1 by default, so a missing extra behaves as registration and keeps the nickname row.
		from = getIntent().getIntExtra("from", -1);
		setpass_back = (ImageView) findViewById(R.id.ibt_top_back);
		setpass_title = (TextView) findViewById(R.id.tv_center);
		setpass_name = (EditText) findViewById(R.id.setpass_name);
		ll_setpass_name = (LinearLayout) findViewById(R.id.ll_setpass_name);
		setpass_pass = (EditText) findViewById(R.id.setpass_pass);
		setpass_again = (EditText) findViewById(R.id.setpass_again);
		setpass_commit = (TextView) findViewById(R.id.setpass_commit);
		// Code login (1004) hides the nickname row; gotoFrom then validates only the two password
		// fields.
		if (from == 1004) {
			ll_setpass_name.setVisibility(View.GONE);
		}
		setpass_title.setText(getResources().getText(R.string.setpass));

		setpass_back.setOnClickListener(this);
		setpass_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		nickName = setpass_name.getText().toString().trim();
		pass = setpass_pass.getText().toString().trim();
		again = setpass_again.getText().toString().trim();
		switch (v.getId()) {
		case R.id.ibt_top_back:
			finish();
			break;
		case R.id.setpass_commit:
			gotoFrom(from);
			break;
		default:
			break;
		}
	}

	private void gotoFrom(int from) {
		// Starts false, so any mode other than -1 or 1004 never sends the request.
		boolean ischeck = false;
		switch (from) {
		case -1:// 注册设置昵称
			ischeck = CheckUtils.isSetPass(nickName, pass, again, this);
			break;
		case 1004:// 验证码登陆
			ischeck = CheckUtils.isSetPass(pass, again, this);
			break;

		default:
			break;
		}
		if (ischeck) {
			SetPassRequest();
		}

	}

	private void gotoOtherActivity(Class<?> cls, int from) {
		Intent it = new Intent(this, cls);
		it.putExtra("from", from);
		startActivity(it);

	}

	// 设置密码请求
	private void SetPassRequest() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userid", ShuShiApplication.getInstance().userid);
		// A nickname is sent only in registration mode; otherwise an empty string is sent, even if
		// the hidden field holds text.
		if (from == -1) {
			map.put("nickname", nickName);
		} else {
			map.put("nickname", "");
		}
		// Only the MD5 hash of the trimmed password goes into the request.
		map.put("password", MD5Tools.encodeByMD5(pass));
		map = EncryptionMap.getInstance().encryptMaps(map, false);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		request.HttpVolleyRequestPost("http://api.example/service/account.asmx/set_password", map, BaseData.class, null, successListenen(), null);

	}

	private Response.Listener<BaseData> successListenen() {
		Response.Listener<BaseData> listener = new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData result) {
				// The response itself is not inspected. Routing follows RegisterActivity's
				// session: several contracts open ContractActivity, a single non-empty
				// contractcode opens BindyActivity, and otherwise the main screen opens.
				if (ShuShiApplication.getInstance().listNo.size() > 1) {
					gotoOtherActivity(ContractActivity.class, -1);
				} else {
					if (!TextUtils.isEmpty(ShuShiApplication.getInstance().contractcode)) {
						gotoOtherActivity(BindyActivity.class, -1);
					} else {
						gotoOtherActivity(MainActivity.class, -1);
					}

				}
				// Stores the entered password text itself, not its hash, under SP_KEY_PWD before
				// this screen closes.
				sp.putValue(Constant.SP_KEY_PWD, pass);
				activity.finish();
			}

		};
		return listener;

	}

}
