/*
 * Lets the user pick their sex, posts the choice to the profile-update service and, on success,
 * returns it to the caller as the "sex" extra with RESULT_OK. The current value arrives as the
 * "sexmodify" extra and only decides which checkmark shows at start.
 */
package com.bm.shushi.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.shushi.BaseActivity;
import com.bm.shushi.R;
import com.bm.shushi.ShuShiApplication;
import com.bm.shushi.bean.BaseData;
import com.bm.shushi.http.HttpVolleyRequest;
import com.bm.shushi.utils.EncryptionMap;

import java.util.HashMap;

public class SexActivity extends BaseActivity {
	private RelativeLayout rl_man;
	private RelativeLayout rl_women;
	private ImageView iv_man;
	private ImageView iv_women;
	private String type;
	private String sex_modify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_sex);
		initTitleBar("性别");
		init();
	}

	private void init() {
		sex_modify = getIntent().getStringExtra("sexmodify");
		iv_man = (ImageView) findViewById(R.id.iv_arrow_man);
		iv_women = (ImageView) findViewById(R.id.iv_arrow_women);
		rl_man = (RelativeLayout) findViewById(R.id.rl_man);
		rl_women = (RelativeLayout) findViewById(R.id.rl_women);
		rl_man.setOnClickListener(this);
		rl_women.setOnClickListener(this);
		// TextUtils.equals accepts null, so a missing extra falls to the else branch and shows the
		// women checkmark, as does any value other than the male label.
		if (TextUtils.equals(sex_modify, "男")) {
			iv_man.setVisibility(View.VISIBLE);
			iv_women.setVisibility(View.GONE);
		} else {
			iv_man.setVisibility(View.GONE);
			iv_women.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_man:
			iv_man.setVisibility(View.VISIBLE);
			iv_women.setVisibility(View.GONE);
			// The codes sent are "0" for man and "1" for women; the field keeps the choice for the
			// response handler.
			type = "0";
			setsexRequest(type);
			break;
		case R.id.rl_women:
			iv_man.setVisibility(View.GONE);
			iv_women.setVisibility(View.VISIBLE);
			type = "1";
			setsexRequest(type);
			break;

		default:
			break;
		}
	}

	private void setsexRequest(String type) {
		HashMap<String, String> map = new HashMap<>();
		map.put("userid", ShuShiApplication.getInstance().userid);
		map.put("sex", type);
		// The update carries only userid and sex, passed through EncryptionMap; no item class is
		// given, and the reply is read only for its msg.
		map = EncryptionMap.getInstance().encryptMaps(map, false);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				this);
		request.HttpVolleyRequestPost("http://oa.company.example/service/account.asmx/update_userinfo",
				map, BaseData.class, null, successListener(), null);
	}

	private Response.Listener<BaseData> successListener() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData result) {
				// The chosen code is written into this activity's own launching intent, and that
				// intent is handed back as the result, so the caller reads it as the "sex" extra.
				getIntent().putExtra("sex", type);
				setResult(RESULT_OK, getIntent());
				// Closes the screen through the back handling; the toast after it still shows the
				// server's msg.
				onBackPressed();
				Toast.makeText(SexActivity.this, result.msg, Toast.LENGTH_SHORT).show();
			}

		};
	}
}
