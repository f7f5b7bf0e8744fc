/*
 * Logs the user in with a phone number and password, and links to the registration screens. Fields
 * are prefilled from shared preferences. Sign-in first validates the input, then puts the button
 * into an endless progress state and posts the phone, an MD5 digest of the password and the
 * application's RegistrationID, after passing them through encryptMaps. On success the returned
 * user fields are copied into the application singleton, the credentials are saved and
 * MainActivity opens. On a network error or a failure reply the button progress goes back to 0.
 */
package com.bm.shushi.frist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.shushi.BaseActivity;
import com.bm.shushi.R;
import com.bm.shushi.ShuShiApplication;
import com.bm.shushi.bean.BaseData;
import com.bm.shushi.bean.User;
import com.bm.shushi.constant.Constant;
import com.bm.shushi.constant.Urls;
import com.bm.shushi.home.MainActivity;
import com.bm.shushi.http.HttpVolleyRequest;
import com.bm.shushi.utils.CheckUtils;
import com.bm.shushi.utils.DESUtils;
import com.bm.shushi.utils.EncryptionMap;
import com.bm.shushi.utils.Logger;
import com.bm.shushi.utils.MD5Tools;
import com.bm.shushi.utils.SharedPreferencesHelper;
import com.dd.processbutton.iml.ActionProcessButton;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
	private EditText login_name,login_pass;
	private TextView login_regist,login_gocode;
	private Context context;
	private String phone,pass;
	private SharedPreferencesHelper sp;
	ActionProcessButton btnSignIn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShuShiApplication.getInstance().addAcitivity(this);
		setContentView(R.layout.ac_login);
		initView();
	}

	private void initView() {
		// Cleared on every entry and set again only when a login returns a usable contract id, so
		// a binding from an earlier session does not carry over.
		ShuShiApplication.getInstance().isBindy = false;
		context = this;
		login_name = (EditText)findViewById(R.id.login_name);
		login_pass = (EditText)findViewById(R.id.login_pass);
		btnSignIn = (ActionProcessButton) findViewById(R.id.login_commit);
		btnSignIn.setMode(ActionProcessButton.Mode.ENDLESS);
		login_regist = (TextView)findViewById(R.id.login_regist);
		login_gocode = (TextView)findViewById(R.id.login_code);
		btnSignIn.setOnClickListener(this);
		login_regist.setOnClickListener(this);
		login_gocode.setOnClickListener(this);
		sp = ShuShiApplication.getInstance().getSp();
		// These are the values the success callback stored at the last successful login.
		login_name.setText(sp.getValue(Constant.SP_KEY_NAME));
		login_pass.setText(sp.getValue(Constant.SP_KEY_PWD));
	}
	@Override
	public void onClick(View v) {
		// Both fields are read and trimmed on every click, including the register links. The phone
		// and pass fields used by the request and its success callback therefore hold the input
		// from the latest click.
		phone = login_name.getText().toString().trim();
		pass = login_pass.getText().toString().trim();
		switch (v.getId()) {
		case R.id.login_commit:
			loginByPass(phone,pass);
			break;
		case R.id.login_regist:
			gotoOtherActivity(RegisterActivity.class, -1);
			break;
		case R.id.login_code:
			// Both links open RegisterActivity and tell it the mode through "from": -1 from the
			// register link and 1004 from the code link. BindyActivity uses 1005 for the same
			// screen.
			gotoOtherActivity(RegisterActivity.class, 1004);
			break;
		default:
			break;
		}
	}
	private void login() {
		String json = "{'username':'demo_user','password':'YOUR_PASSWORD'}";
		String encrypt = DESUtils.encodeDefault(json);
		Logger.e("dfsdfs", encrypt);
	}
	private void loginByPass(String phone,String pass) {
		// The button moves to 50, its in-progress state, and the request starts only if
		// CheckUtils.isLogin accepts the input.
		if(CheckUtils.isLogin(phone, pass, this)){
			btnSignIn.setProgress(50);
			LoginRequest();
		}
	}
	private void gotoOtherActivity(Class<?> cls,int from) {
		Intent intent = new Intent(this,cls);
		intent.putExtra("from", from);
		startActivity(intent);
	}
	
	private void LoginRequest() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile", phone);
		// The server receives the MD5 digest rather than the typed password.
		map.put("password", MD5Tools.encodeByMD5(pass));
		map.put("regid", ShuShiApplication.getInstance().RegistrationID);
		map = EncryptionMap.getInstance().encryptMaps(map, false);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		// User.class is given as the nested data type, which the success callback reads as
		// result.data.
		request.HttpVolleyRequestPost(Urls.LOGIN, map, BaseData.class, User.class, successListenen(), new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Network errors and failure replies both reset the button to 0 so the user can
				// retry. An empty reply leaves it in progress.
				btnSignIn.setProgress(0);
			}
		});
		request.setOnResposeListener(new HttpVolleyRequest.OnResposeListener() {
			
			@Override
			public void OnFailData(String msg) {
				btnSignIn.setProgress(0);
			}
			
			@Override
			public void OnEmptyData() {
				
			}
		});
	}
	private Response.Listener<BaseData> successListenen(){
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData result) {
				sp.putValue(Constant.SP_KEY_NAME, phone);
				sp.putValue(Constant.SP_KEY_PWD, pass);
				ShuShiApplication.getInstance().userid = result.data.userid;
				ShuShiApplication.getInstance().contractid = result.data.contractid;
				ShuShiApplication.getInstance().contractcode = result.data.contractcode;
				ShuShiApplication.getInstance().projectid = result.data.projectid;
				ShuShiApplication.getInstance().explain = result.data.explain;
				// A contract counts as bound only if contractid is non-empty and not "0". For
				// example, "" or "0" leave isBindy false, while "12" sets it true.
				if(!TextUtils.isEmpty(result.data.contractid)&&!result.data.contractid.equals("0")){
					ShuShiApplication.getInstance().isBindy = true;
				}
				// MainActivity gets from -1, and finishing this screen keeps the back button from
				// returning to login.
				gotoOtherActivity(MainActivity.class,-1);
				finish();
				Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
			}
		};
	}
	
	
	
}
