/*
 * Builds the user-centre screen from two server calls made when the screen is created: UserRequest
 * fetches the profile and Request fetches the contract list. The profile response fills the
 * avatar, nickname and score. It also fills two badges, one for unread messages and one for
 * payments. Its counts are kept in fields, so the message and payment screens can be opened with
 * them. The contract response refills the application-wide listNo and shows the "change" entry
 * only when there is more than one contract. Later refreshes come from onResume, which checks
 * application flags, and from onActivityResult when the modify, message or payment screen returns
 * RESULT_OK.
 */
package com.bm.shushi.usercenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.bm.shushi.BaseActivity;
import com.bm.shushi.R;
import com.bm.shushi.ShuShiApplication;
import com.bm.shushi.bean.BaseData;
import com.bm.shushi.bean.MapData;
import com.bm.shushi.bean.User;
import com.bm.shushi.frist.RegisterActivity;
import com.bm.shushi.http.HttpVolleyRequest;
import com.bm.shushi.share.SharepictureActivity;
import com.bm.shushi.utils.EncryptionMap;
import com.bm.shushi.utils.ImageUtils;
import com.bm.shushi.utils.SharedPreferencesHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;

public class UserInfoActivity extends BaseActivity {
	private TextView tv_nickname;
	private TextView tv_score;
	private TextView msg_sum;
	private TextView pay_sum;
	private RelativeLayout rl_msg;
	private RelativeLayout rl_about;
	private RelativeLayout rl_set;
	/**
	 * The last profile data received. It is sent to ModifyActivity, so it is null if the avatar is
	 * tapped before the first profile response arrives.
	 */
	MapData userinfo;
	private ImageView iv_modify;
	private LinearLayout ll_collect;
	private LinearLayout my_question;
	private LinearLayout ll_share;
	private LinearLayout pay;
	private SharedPreferencesHelper sp;
	/**
	 * These request codes tie each started screen to its refresh in onActivityResult; the three
	 * values must stay distinct to be switch labels.
	 */
	private final int mrequestCode = 1;
	private final int msgquestCode = 2;
	private final int payquestCode = 3;
	/**
	 * Badge counts are kept as decimal strings, starting at "0". A response with a null count
	 * leaves the previous value in place.
	 */
	private String commsg = "0";
	private String sysmsg = "0";
	private String fukuanmsg = "0";
	private TextView tv_right;
	private TextView change;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShuShiApplication.getInstance().addAcitivity(this);
		setContentView(R.layout.ac_userinfo);
		initTitleBar("个人中心");
		// Views must be looked up before either request is sent, because both response listeners
		// write to them.
		init();
		UserRequest();
		Request();
	}

	protected void onResume() {
		super.onResume();
		// The flags are read from the shared application object, so another screen can set them to
		// force a reload when this one resumes.
		if(ShuShiApplication.getInstance().isChange){
			Request();
		}
		if (ShuShiApplication.getInstance().isCollect|| ShuShiApplication.getInstance().isShare) {
			UserRequest();
		}
	}

	private void init() {
		sp = ShuShiApplication.getInstance().getSp();
		tv_right=(TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("绑定合同");
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_score = (TextView) findViewById(R.id.tv_score);
		msg_sum = (TextView) findViewById(R.id.msg_sum);
		pay_sum = (TextView) findViewById(R.id.pay_sum);
		iv_modify = (ImageView) findViewById(R.id.iv_touxiang);
		rl_msg = (RelativeLayout) findViewById(R.id.rl_msg);
		rl_about = (RelativeLayout) findViewById(R.id.rl_about);
		rl_set = (RelativeLayout) findViewById(R.id.rl_set);
		ll_collect = (LinearLayout) findViewById(R.id.ll_collect);
		my_question = (LinearLayout) findViewById(R.id.my_question);
		ll_share = (LinearLayout) findViewById(R.id.ll_share);
		pay = (LinearLayout) findViewById(R.id.pay);
		change = (TextView) findViewById(R.id.change);
		tv_right.setOnClickListener(this);
		iv_modify.setOnClickListener(this);
		rl_msg.setOnClickListener(this);
		rl_about.setOnClickListener(this);
		rl_set.setOnClickListener(this);
		ll_collect.setOnClickListener(this);
		my_question.setOnClickListener(this);
		ll_share.setOnClickListener(this);
		pay.setOnClickListener(this);
		change.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_collect:
			gotoOtherActivity(MycollectActivity.class);
			break;
		case R.id.iv_touxiang:
			Intent inten = new Intent(this, ModifyActivity.class);
			// Passing the whole profile lets the edit screen start with the current values.
			inten.putExtra("userinfo", userinfo);
			startActivityForResult(inten, mrequestCode);
			break;
		case R.id.ll_share:
			Intent intent1 = new Intent(this, SharepictureActivity.class);
			intent1.putExtra("from", 1);
			startActivity(intent1);
			break;
		case R.id.pay:
			Intent intent3 = new Intent(this, QueryPayActivity.class);
			intent3.putExtra("fukuanmsg", fukuanmsg);
			startActivityForResult(intent3, payquestCode);
			break;
		case R.id.my_question:
			gotoOtherActivity(MyOnlineActivity.class);
			break;
		case R.id.rl_msg:
			Intent intent2 = new Intent(this, MsgActivity.class);
			intent2.putExtra("commsg", commsg);
			startActivityForResult(intent2, msgquestCode);
			break;
		case R.id.rl_about:
			gotoOtherActivity(AboutActivity.class);
			break;
		case R.id.rl_set:
			gotoOtherActivity(SetActivity.class);
			break;
		case R.id.change:
			Intent intt = new Intent(this, ContractActivity.class);
			startActivity(intt);
			break;
		case R.id.tv_right:
			Intent intent = new Intent(this,
					RegisterActivity.class);
			intent.putExtra("from", 1005);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results trigger nothing. Every one of the three known request codes
		// leads to the same profile reload.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case mrequestCode:
				UserRequest();
				break;
			case msgquestCode:
				UserRequest();
				break;
			case payquestCode:
				UserRequest();
				break;
			default:
				break;
			}
		}

	}
	/**
	 * The only parameter is the user id, and it goes through encryptMaps before posting. No error
	 * listener is passed, so only success updates the screen.
	 */
	private void UserRequest() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userid", ShuShiApplication.getInstance().userid);
		map = EncryptionMap.getInstance().encryptMaps(map, false);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		request.HttpVolleyRequestPost("http://oa.appserver.example/service/account.asmx/get_userinfo", 
				map, BaseData.class, String.class, successListenen(), null);
	}

	private Response.Listener<BaseData> successListenen() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData result) {
				userinfo=result.data;
				// Clearing first keeps the previous avatar from showing while the new image loads
				// or after it fails.
				iv_modify.setImageBitmap(null);
				if (!TextUtils.isEmpty(result.data.img)) {
					// The server returns a relative image path, so the host is prefixed to it. The
					// loaded bitmap is then rounded in onLoadingComplete instead of being shown as
					// is.
					ImageLoader.getInstance().displayImage("http://oa.appserver.example" + result.data.img, iv_modify, ImageUtils.getSpecialOptions(), new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							
						}
						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							
						}
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							ImageView imageView = (ImageView) view;
							imageView.setImageBitmap(ImageUtils.toRoundBitmap(loadedImage));
						}
						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							
						}
					});
					
				} else {
					iv_modify.setImageResource(R.drawable.touxiang);
				}
				tv_nickname.setText(result.data.nickname);
				tv_score.setText("积分:" + result.data.score);
				// A null count keeps the older value, so a partial response never blanks a badge
				// that is already known.
				if (result.data.sysmsg != null) {
					sysmsg = result.data.sysmsg;
				}
				if (result.data.commsg != null) {
					commsg = result.data.commsg;
				}
				// The badge hides only when both counts are exactly "0". Otherwise it shows their
				// sum, so commsg "2" and sysmsg "3" display "5". Both values must be decimal
				// integers for parseInt.
				if (sysmsg.equals("0") && commsg.equals("0")) {
					msg_sum.setVisibility(View.INVISIBLE);
				} else {
					msg_sum.setVisibility(View.VISIBLE);
					msg_sum.setText(String.valueOf(Integer.parseInt(commsg) + Integer.parseInt(sysmsg)));
				}
				// A null payment count leaves the payment badge exactly as it was. "0" hides it,
				// and any other value is shown verbatim.
				if (result.data.fukuanmsg != null) {
					fukuanmsg = result.data.fukuanmsg;
					if (fukuanmsg.equals("0")) {
						pay_sum.setVisibility(View.INVISIBLE);
					} else {
						pay_sum.setVisibility(View.VISIBLE);
						pay_sum.setText(result.data.fukuanmsg);
					}
				}
			}
		};
	}
	
	private void Request() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userid", ShuShiApplication.getInstance().userid);
		map = EncryptionMap.getInstance().encryptMaps(map, false);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		// Items in the contract list are parsed as User objects, unlike the profile call.
		request.HttpVolleyRequestPost("http://oa.appserver.example/service/account.asmx/get_user_contract",
				map, BaseData.class, User.class, successListenenr(), null);
		request.setOnResposeListener(new HttpVolleyRequest.OnResposeListener() {
			
			@Override
			public void OnFailData(String message) {
				// On failure the shared contract list is emptied, so other screens see no
				// contracts instead of old ones.
				ShuShiApplication.getInstance().listNo.clear();
				change.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void OnEmptyData() {
				
			}
		});
	}

	private Response.Listener<BaseData> successListenenr() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData result) {
				// The list is cleared before it is refilled, so contracts from an earlier response
				// never remain.
				ShuShiApplication.getInstance().listNo.clear();
				if (result.data.list!=null) {
					for (int i = 0; i < result.data.list.size(); i++) {
						User user=(User) result.data.list.get(i);
						ShuShiApplication.getInstance().listNo.add(user);
					}
					// The switch entry appears only with two or more contracts. With one contract
					// there is nothing to switch to, so it stays hidden.
					if (ShuShiApplication.getInstance().listNo.size()>1) {
						change.setVisibility(View.VISIBLE);
					} else {
						change.setVisibility(View.INVISIBLE);
					}
				} else {
					change.setVisibility(View.INVISIBLE);
				}
			}
		};
	}
}
