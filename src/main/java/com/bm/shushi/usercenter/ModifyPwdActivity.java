/*
 * Lets a signed-in user change their login password from three fields: the old password, the new
 * password and a repeat of the new one. isOk checks the fields locally and shows a toast for the
 * first rule that fails. Only when every check passes does updatepassRequest POST the stored user
 * id with MD5 hashes of the old and new passwords, after EncryptionMap has processed the map. On
 * success the new plaintext password is put on the starting intent as "pwd" and returned with
 * RESULT_OK, and the screen closes showing the server's message.
 */
package com.bm.shushi.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.shushi.BaseActivity;
import com.bm.shushi.R;
import com.bm.shushi.ShuShiApplication;
import com.bm.shushi.bean.BaseData;
import com.bm.shushi.http.HttpVolleyRequest;
import com.bm.shushi.utils.EncryptionMap;
import com.bm.shushi.utils.MD5Tools;

import java.util.HashMap;

/**
 * 修改密码
 *
 */
public class ModifyPwdActivity extends BaseActivity{
	private ImageView back;
	private EditText pwd1,pwd2,pwd3;
	private TextView commit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_modify_pwd);
		initTitleBar("登录密码");
		init();
	}

	private void init(){
		back = (ImageView) findViewById(R.id.ibt_top_back);
		pwd1 = (EditText) findViewById(R.id.et_pwd1);
		pwd2 = (EditText) findViewById(R.id.et_pwd2);
		pwd3 = (EditText) findViewById(R.id.et_pwd3);
		commit = (TextView) findViewById(R.id.tv_commit);
		back.setOnClickListener(this);
		commit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ibt_top_back:
			//返回
			finish();
			break;
		case R.id.tv_commit:
			// Validation gates the request, so no network call is made while any field breaks a
			// rule.
			if (isOk()) {
				updatepassRequest();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 判断密码是否正确
	 */
	private boolean isOk(){
		boolean isok = false;
		String old_pwd =pwd1.getText().toString().trim();
		String new_pwd =pwd2.getText().toString().trim();
		String again_pwd =pwd3.getText().toString().trim();
		// Length is measured after trim, so surrounding spaces do not count; for example "abc12"
		// (5 chars) stops here with the old-password toast.
		if (TextUtils.isEmpty(old_pwd)||old_pwd.length()<6||old_pwd.length()>16) {
			Toast.makeText(this, "请输入6-16位原始密码", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(new_pwd)||new_pwd.length()<6||new_pwd.length()>16){
			Toast.makeText(this, "请输入6-16位新密码", Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(again_pwd)){
			Toast.makeText(this, "请再次输入6-12位新密码", Toast.LENGTH_SHORT).show();
		}else if (!new_pwd.equals(again_pwd)) {
			Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
		}else {
			isok = true;
		}
		return isok;
	}
	//修改密码
	private void updatepassRequest(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userid", ShuShiApplication.getInstance().userid);
		// Only MD5 hashes of the trimmed text go into the map; the plaintext passwords are never
		// put into the request parameters.
		map.put("old_password",MD5Tools.encodeByMD5(pwd1.getText().toString().trim()));
		map.put("new_password",MD5Tools.encodeByMD5(pwd2.getText().toString().trim()));
		
		// The map is replaced by what encryptMaps returns, so every field has to be added before
		// this call.
		map= EncryptionMap.getInstance().encryptMaps(map, false);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		// Only a success listener is supplied, and the response is parsed as a plain BaseData with
		// no item type.
		request.HttpVolleyRequestPost("http://server.example/service/account.asmx/update_password", map, BaseData.class,
				null, successListener(), null);
	}
	private Response.Listener<BaseData> successListener(){
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData result) {
				// The new password is read from the field again at response time and attached to
				// the starting intent, so the caller receives it in the result data.
				getIntent().putExtra("pwd", pwd2.getText().toString().trim());
				setResult(RESULT_OK, getIntent());
				// The screen is closed first; the toast still uses this activity as context to
				// show the server's msg.
				onBackPressed();
				Toast.makeText(ModifyPwdActivity.this, result.msg, Toast.LENGTH_SHORT).show();
			}
		};
	}

}
