/*
 * Lets the user edit their nickname and save it to the server. init fills the field from the
 * "nickname" extra and puts the cursor at its end. Pressing commit runs isOk, and only a trimmed
 * input of 2 to 8 characters is posted. When the reply arrives, the listener shows the server's
 * message, writes the new nickname into the launching intent, returns that intent with RESULT_OK
 * and closes the screen.
 */
package com.bm.shushi.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.shushi.BaseActivity;
import com.bm.shushi.R;
import com.bm.shushi.ShuShiApplication;
import com.bm.shushi.bean.BaseData;
import com.bm.shushi.http.HttpVolleyRequest;
import com.bm.shushi.utils.EncryptionMap;

import java.util.HashMap;


public class NicknameActivity extends BaseActivity {

	private EditText et_nickname;
	private TextView commit;
	private String nickname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_nickname);
		initTitleBar("昵称");
		init();
	}
	private void init() {
		nickname=getIntent().getStringExtra("nickname");
		et_nickname=(EditText) findViewById(R.id.et_nickname);
		if (!TextUtils.isEmpty(nickname)) {
			et_nickname.setText(nickname);
			// The cursor goes to the end so that typing continues after the existing name.
			et_nickname.setSelection(et_nickname.getText().length());
		}
		commit=(TextView) findViewById(R.id.nick_commit);
		commit.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		   case R.id.nick_commit:
			   if (isOk()) {
				nickRequest();
			}			   
			   break;
		   
		}		
	}
	private boolean isOk() {
		boolean isOk = false;
		String input = et_nickname.getText().toString().trim();
		// Length is counted after trimming: "  ab  " passes as 2 characters, while "a" or a
		// 9-character name shows a toast and nothing is sent.
		if (input.length() < 2 || input.length() > 8) {
			Toast.makeText(this, "请输入2-8位字符", Toast.LENGTH_SHORT).show();
		} else {
			isOk = true;
		}
		return isOk;

	}
	private void nickRequest() {
		HashMap<String,String>map=new HashMap<String,String>();
		map.put("userid", ShuShiApplication.getInstance().userid);
		map.put("nickname", et_nickname.getText().toString().trim());
		map=EncryptionMap.getInstance().encryptMaps(map,false);
		HttpVolleyRequest<BaseData>request=new HttpVolleyRequest<BaseData>(this);
		request.HttpVolleyRequestPost("http://server.example/service/account.asmx/update_userinfo", map, BaseData.class, null, successListener(), null);
	}
	private Response.Listener<BaseData> successListener() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData result) {
				Toast.makeText(NicknameActivity.this, result.msg, Toast.LENGTH_SHORT).show();
				// The incoming intent is reused as the result, and its "nickname" extra is
				// overwritten so the caller reads the saved value under the same key.
				getIntent().putExtra("nickname", et_nickname.getText().toString().trim());
				setResult(RESULT_OK, getIntent());
				// The result is set before onBackPressed closes the screen, so the caller receives
				// it.
				onBackPressed();
			}


		};
	}

}
