/*
 * Shows a result screen, chosen by the integer "from" extra (default -1), for either a
 * contract-to-project binding or a failed payment. With -1 it posts the current user id and
 * contract id to the binding endpoint. On success it marks the shared application state as bound,
 * shows the contract code and offers a drop-down of the entries in listNo. On failure it clears
 * contractid. With 3 it only rewrites the texts for a failed payment. The same value then decides
 * where the two buttons lead.
 */
package com.bm.shushi.frist;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.shushi.BaseActivity;
import com.bm.shushi.R;
import com.bm.shushi.ShuShiApplication;
import com.bm.shushi.bean.BaseData;
import com.bm.shushi.bean.User;
import com.bm.shushi.constant.Urls;
import com.bm.shushi.home.MainActivity;
import com.bm.shushi.http.HttpVolleyRequest;
import com.bm.shushi.project.progress.ProgressActivity;
import com.bm.shushi.usercenter.QueryPayActivity;
import com.bm.shushi.utils.EncryptionMap;

import java.util.HashMap;
import java.util.List;

public class BindyActivity extends BaseActivity implements View.OnClickListener{
	private TextView bindy_tip,bindy_project,bindy_again,bindy_commit,bindy_tv;
	private int from;
	private ImageView bindy_result,bindy_iv;
	private Context context;
	private PopupWindow pop;
	private List<User> list;
	private PopAdapter ladapter;
	private LinearLayout bindy;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShuShiApplication.getInstance().addAcitivity(this);
		// Cleared on entry and set true only in the bind success callback, so it ends true only if
		// binding succeeded during this visit.
		ShuShiApplication.getInstance().isChange = false;
		setContentView(R.layout.ac_bindy);
		initView();
	}
	private void initView() {
		// Takes the same List object the application holds, not a copy. setByresult reads its
		// size, so it must be non-null before a bind succeeds.
		list = ShuShiApplication.getInstance().listNo;
		context = this;
		// Any value other than -1 or 3 leaves the layout's default texts unchanged, and the first
		// button then goes to MainActivity.
		from=getIntent().getIntExtra("from", -1);
		bindy_result=(ImageView)findViewById(R.id.bindy_result);
		bindy_tip=(TextView)findViewById(R.id.bindy_tip);
		bindy_project=(TextView)findViewById(R.id.bindy_project);
		bindy_again=(TextView)findViewById(R.id.bindy_rest);
		bindy_commit=(TextView)findViewById(R.id.bindy_commit);
		bindy_tv = (TextView)findViewById(R.id.bindy_tv);
		bindy_iv = (ImageView)findViewById(R.id.bindy_iv);
		bindy = (LinearLayout)findViewById(R.id.bindy);
		
		setByFrom(from);
		
		bindy_again.setOnClickListener(this);
		bindy_commit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bindy_rest:
			goByfromone(from);
			break;
		case R.id.bindy_commit:
			goByfromtwo(from);
			break;
		default:
			break;
		}
	}
	/**
	 * Second button. For -1 it opens MainActivity and closes this screen. For 3 it opens
	 * ProgressActivity with from 3 and keeps this screen on the back stack. Other values do
	 * nothing.
	 */
	private void goByfromtwo(int from) {
		switch (from) {
		case -1:
			gotoOtherActivity(MainActivity.class, -1);
			finish();
			break;
		case 3:
			gotoOtherActivity(ProgressActivity.class, 3);
			break;
		default:
			break;
		}
	}
	/**
	 * First button. For -1 it opens RegisterActivity with 1005 and keeps this screen. For 3 it
	 * opens QueryPayActivity. Any other value falls back to MainActivity. The last two cases close
	 * this screen.
	 */
	private void goByfromone(int from) {
		switch (from) {
		case -1:
			gotoOtherActivity(RegisterActivity.class, 1005);
			break;
		case 3:
			gotoOtherActivity(QueryPayActivity.class, -1);
			finish();
			break;
		default:
			gotoOtherActivity(MainActivity.class, -1);
			finish();
			break;
		}
	}
	/**
	 * Passes the given code under the same "from" key that this activity reads from its own
	 * intent.
	 */
	private void gotoOtherActivity(Class<?> cls, int from) {
		Intent intent = new Intent(this,cls);
		intent.putExtra("from", from);
		startActivity(intent);
	}
	private void setByFrom(int from) {
		switch (from) {
		case -1:
			getData();
			initTitleBar(getResources().getString(R.string.bindy));
			break;
		case 3:
			initTitleBar("支付");
			bindy_again.setText("查看订单");
			bindy_commit.setText("查看工程进度");
			bindy_tip.setText("很抱歉，支付失败");
			bindy_project.setText("您的网络不给力,请网络稳定时,进入待支付订单或工程进度中重新支付");
			break;
		default:
			break;
		}
	}
	/**
	 * Parameters pass through encryptMaps before posting, and the reply is parsed as BaseData with
	 * no nested data type. A failure reply shows the result container with the layout's default
	 * texts and empties contractid in the application. An empty reply does nothing here.
	 */
	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userid", ShuShiApplication.getInstance().userid);
		map.put("contractid", ShuShiApplication.getInstance().contractid);
		map = EncryptionMap.getInstance().encryptMaps(map, false);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		request.HttpVolleyRequestPost(Urls.BINDY, map, BaseData.class, null, successListenenr_bindy(), null);
		request.setOnResposeListener(new HttpVolleyRequest.OnResposeListener() {
			
			@Override
			public void OnFailData(String msg) {
				bindy.setVisibility(View.VISIBLE);
				ShuShiApplication.getInstance().contractid = "";
			}
			
			@Override
			public void OnEmptyData() {
				
			}
		});
	}
	private Response.Listener<BaseData> successListenenr_bindy(){
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData result) {
				// Success and failure both make the result container visible. Only success sets
				// isBindy and isChange and swaps in the success image and texts.
				bindy.setVisibility(View.VISIBLE);
				ShuShiApplication.getInstance().isBindy = true;
				ShuShiApplication.getInstance().isChange = true;
				Toast.makeText(context, result.msg, Toast.LENGTH_SHORT).show();
				setByresult();
				
			}
		};
	}
	private void setByresult() {
		bindy_result.setImageResource(R.drawable.win);
		bindy_tip.setText("恭喜您!项目绑定成功!");
		bindy_project.setText("合同编号:");
		bindy_tv.setVisibility(View.VISIBLE);
		// The contract code and the drop-down arrow appear only when listNo has at least one
		// entry. With an empty list the label is still shown and clickable, but its text is not
		// set here.
		if(list.size()>0){
			bindy_tv.setText(ShuShiApplication.getInstance().contractcode);
			bindy_iv.setVisibility(View.VISIBLE);
		}
		bindy_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup is built lazily and thrown away on dismiss, so each reopening rebuilds
				// it from the current listNo contents.
				if(pop == null) {
					initPopWindow();
				}
				if(!pop.isShowing()) {
					pop.showAsDropDown(bindy_tv, 0, 0);
				} else {
					pop.dismiss();
					pop = null;
				}
			}
		});
		// INVISIBLE keeps the button's layout space. After a successful bind only the second
		// button remains usable.
		bindy_again.setVisibility(View.INVISIBLE);
	}
	private void initPopWindow() {
		View popv1 = LayoutInflater.from(this).inflate(R.layout.pop, null);
		ListView lv = (ListView) popv1.findViewById(R.id.lv_choice); 
		lv.setBackgroundColor(getResources().getColor(R.color.hui_color));
		ladapter = new PopAdapter(this, ShuShiApplication.getInstance().listNo);
		lv.setAdapter(ladapter);
		lv.setDivider(null);
		// measure(0, 0) measures with unspecified size, so the label has a measured width before
		// layout. The popup takes that width so it lines up under the label.
		bindy_tv.measure(0, 0);
		pop = new PopupWindow(popv1, bindy_tv.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.setFocusable(false);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.update();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity unconsumed closes and drops the popup, just as a
		// second tap on the label does.
		if(pop != null && pop.isShowing()){
			pop.dismiss();
			pop = null;
		}
		return super.onTouchEvent(event);
	}
}
