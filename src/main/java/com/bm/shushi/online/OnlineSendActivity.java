/*
 * Lets the user pick a consult type, write a message and post it. onCreate fetches the type
 * dictionary and makes its first entry the application-wide current type
 * (currdicid/currdicidname). The dropdown is a PopupWindow that uses SeekPopAdapter over the same
 * list, and picking a row there changes that current type. Sending validates the form, shows a
 * progress dialog and posts the message, then a one-button dialog closes the screen. The dropdown
 * sits in a static field that SeekPopAdapter also dismisses, so every close path sets it back to
 * null.
 */
package com.bm.shushi.online;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.shushi.BaseActivity;
import com.bm.shushi.R;
import com.bm.shushi.ShuShiApplication;
import com.bm.shushi.bean.BaseData;
import com.bm.shushi.bean.SeekBean;
import com.bm.shushi.bean.SeekType;
import com.bm.shushi.http.HttpVolleyRequest;
import com.bm.shushi.utils.CommentUtils;
import com.bm.shushi.utils.EncryptionMap;
import com.bm.shushi.utils.OneBtnDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OnlineSendActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener{
	private ImageView back;
	private ImageView iv_xiala;
	private TextView title;
	private TextView right;
	private LinearLayout ll_email;
	private RelativeLayout rl_choice; // 选择类型
	private Context context;
	/**
	 * Null means the dropdown is closed: a click on the type row opens a new one only when this is
	 * null.
	 */
	public static PopupWindow pop;
	private TextView onlinesend_cls; // 类型
	private EditText onlinesend_email; // 电邮
	private EditText onlinesend_content; // 内容
	private List<SeekType> typelist=new ArrayList<SeekType>();
	private SeekPopAdapter adapter;
	private Dialog dialog;
	private Dialog dlg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_online_send);
		initHead();
		initView();
		// Sets the email row from whatever type label the layout holds before any type has loaded.
		initemail();
		getData();
	}

	private void initHead() {
		context=this;
		back = (ImageView) findViewById(R.id.ibt_top_back);
		title = (TextView) findViewById(R.id.tv_center);
		right= (TextView) findViewById(R.id.tv_right);
		title.setText("在线咨询");
		right.setText("发送");
		back.setOnClickListener(this);
		right.setOnClickListener(this);
	}

	private void initView() {
		rl_choice = (RelativeLayout) findViewById(R.id.rl_choice);
		ll_email=(LinearLayout) findViewById(R.id.ll_email);
		iv_xiala=(ImageView) findViewById(R.id.iv_xiala);
		onlinesend_cls = (TextView) findViewById(R.id.online_send_sp);
		onlinesend_email = (EditText) findViewById(R.id.online_send_et);
		onlinesend_content = (EditText) findViewById(R.id.online_send_content);
		rl_choice.setOnClickListener(this);
		onlinesend_content.setOnFocusChangeListener(this);
	}
	private void initemail() {
		if(onlinesend_cls.getText().toString().equals("投诉")){
			ll_email.setVisibility(View.VISIBLE);
		}else{
			ll_email.setVisibility(View.GONE);
		}
	}

	/**
	 * Checks run in order and stop at the first failure with a toast. For the "投诉" type the email
	 * must be non-empty and match the pattern; after that, the content must be non-empty for every
	 * type.
	 */
	private boolean isOk() {
		boolean flag=false;
		Pattern p =Pattern.compile("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$");
		if(onlinesend_cls.getText().toString().equals("投诉")){
			Matcher m=p.matcher(onlinesend_email.getText().toString().trim());
			if(TextUtils.isEmpty(onlinesend_email.getText().toString().trim())){
				Toast.makeText(OnlineSendActivity.this,"邮箱不能为空", Toast.LENGTH_SHORT).show();
				return flag;
			}
			// Because the pattern has ^ and $, find succeeds only when the whole trimmed text
			// matches.
			if(!m.find()){
				Toast.makeText(OnlineSendActivity.this,"邮箱格式不正确！", Toast.LENGTH_SHORT).show();
				return flag;
			}
		}
		if(TextUtils.isEmpty(onlinesend_content.getText().toString().trim())){
			Toast.makeText(OnlineSendActivity.this,"咨询内容不能为空", Toast.LENGTH_SHORT).show();
		}else{
			flag=true;
		}
		return flag;
	}
	/**
	 * The callbacks in sendData and successlistener_send dismiss this field, so it must be set
	 * before sendData runs.
	 */
	private void showDialogs(){
		dialog = new Dialog(this);
		dialog.setTitle("正在发送。。。");
		dialog.show();
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_top_back:
			finish();
			break;
		// Works as a toggle: a non-null pop is closed and the arrow turned down; otherwise a new
		// dropdown is built and shown under the type row with the arrow up.
		case R.id.rl_choice:
			iv_xiala.setImageResource(R.drawable.arrow_up);
			onlinesend_email.clearFocus();
			onlinesend_content.clearFocus();
			if(pop!=null){
				pop.dismiss();
				iv_xiala.setImageResource(R.drawable.arrow_down);
				pop=null;
				return;
			}
			initPopWindow();
			if (!pop.isShowing()) {
				pop.showAsDropDown(rl_choice, 0, 0);
			} else {
				pop.dismiss();
				iv_xiala.setImageResource(R.drawable.arrow_down);
				pop=null;
			}
			break;
		case R.id.tv_right:
			isCanSend();
			break;
		}
	}

	private void initPopWindow() {
		View popv1 = LayoutInflater.from(this).inflate(R.layout.pop, null);
		ListView list = (ListView) popv1.findViewById(R.id.lv_choice);
		// A new adapter is made each time the dropdown opens, over the same typelist, and it
		// writes the choice straight into the type label and the email row.
		adapter=new SeekPopAdapter(context, typelist, onlinesend_cls, ll_email);
		list.setAdapter(adapter);
		// The width is the screen width less 58 dp, and the height wraps the rows.
		pop = new PopupWindow(popv1, CommentUtils.getWidth(this)-CommentUtils.dip2px(this, 58), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.setFocusable(false);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.update();
	}

	/**
	 * Any touch the activity receives while the dropdown is showing closes it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(pop!=null&&pop.isShowing()){
			pop.dismiss();
			iv_xiala.setImageResource(R.drawable.arrow_down);
			pop=null;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dropdown is static: a closed screen must not leave it to the next one.
		if(pop!=null){
			pop.dismiss();
			pop=null;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.online_send_content:
			// Moving into the content field closes an open dropdown.
			if(hasFocus&&pop!=null&&pop.isShowing()){
				pop.dismiss();
				iv_xiala.setImageResource(R.drawable.arrow_down);
				pop=null;
			}
			break;
		default:
			break;
		}
	}
	private void isCanSend(){
		if(isOk()){
			showDialogs();
			sendData();
		}
	}
	/**
	 * Fetches the consult types with a fixed cateid; no error listener is given, so only a
	 * successful answer fills typelist.
	 */
	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("cateid", "1025");
		map = EncryptionMap.getInstance().encryptMaps(map, false);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(context);
		request.HttpVolleyRequestPost("http://api.example/service/personal.asmx/get_dictionary",map, BaseData.class, SeekType.class,
				successlistener_type(), null);
	}

	private Response.Listener<BaseData> successlistener_type() {

		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData result) {
				// typelist is cleared and refilled in place because SeekPopAdapter holds the same
				// instance.
				typelist.clear();
				for (int i = 0; i < result.data.list.size(); i++) {
					SeekType type=(SeekType) result.data.list.get(i);
					typelist.add(type);
				}
				// The first type becomes the selection, matching SeekPopAdapter's rule that index
				// 0 is the selected one; an empty answer leaves the stored type unchanged.
				if(typelist.size()>0){
					ShuShiApplication.getInstance().currdicid=typelist.get(0).dicid;
					ShuShiApplication.getInstance().currdicidname=typelist.get(0).dicname;
						}
			}
		};
	}
	/**
	 * Posts the message with a cid of 0, the stored user id and the selected dicid. The mail field
	 * is added only when the stored type name contains "投诉", and the content is trimmed.
	 */
	private void sendData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("cid", "0");
		map.put("userid", ShuShiApplication.getInstance().userid);
		map.put("dicid", ShuShiApplication.getInstance().currdicid);
		if(ShuShiApplication.getInstance().currdicidname.contains("投诉")){
			map.put("mail", onlinesend_email.getText().toString());
		}
		map.put("content", onlinesend_content.getText().toString().trim());
		map = EncryptionMap.getInstance().encryptMaps(map, false);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(context);
		request.HttpVolleyRequestPost("http://api.example/service/personal.asmx/update_consult",map, BaseData.class, SeekBean.class,
				successlistener_send(), new Response.ErrorListener(){
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// A network error closes the progress dialog, and the request's OnFailData
						// callback below does the same.
						dialog.dismiss();
					}});
		request.setOnResposeListener(new HttpVolleyRequest.OnResposeListener() {
			@Override
			public void OnFailData(String error) {
				dialog.dismiss();
			}
			@Override
			public void OnEmptyData() {
		}
		});
	}

	private Response.Listener<BaseData> successlistener_send() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData result) {
				// The closing message is chosen by the stored type name: first a name containing
				// "投诉", then one containing "咨询", else a general message. Each dialog ignores
				// outside touches, and its button finishes this screen, so the list screen's
				// onResume reloads it from page 1.
				dialog.dismiss();
				if(ShuShiApplication.getInstance().currdicidname.contains("投诉")){
					dlg = new OneBtnDialog(OnlineSendActivity.this, "发送成功", "我们会在48小时内回复到您的邮箱！", new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dlg.dismiss();
							finish();
						}
					});
					dlg.show();
					dlg.setCanceledOnTouchOutside(false);
				}else if(ShuShiApplication.getInstance().currdicidname.contains("咨询")){
					dlg = new OneBtnDialog(OnlineSendActivity.this, "发送成功", "您可以在 个人中心-我的咨询 中查看已提交的内容.我们会尽快审核并给您回复!", new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dlg.dismiss();
							finish();
						}
					});
					
					dlg.show();
					dlg.setCanceledOnTouchOutside(false);
				}else{
					dlg = new OneBtnDialog(OnlineSendActivity.this, "发送成功", "示例平台感谢您宝贵的建议!",new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dlg.dismiss();
							finish();
						}
					});
					
					dlg.show();
					dlg.setCanceledOnTouchOutside(false);
				}
			}
		};
	}
}
