/*
 * Shows the payment items of the current contract in an expandable list, filtered by a
 * three-segment tab bar whose state codes are "2" for all, "0" for pending and "1" for completed.
 * The chosen code lives in the type field, and onResume refetches it, so returning to this screen
 * shows fresh data. A successful non-empty fetch replaces the shared list in place and rebuilds
 * the adapter through initList, so all groups open expanded. On the pending tab a second request
 * reloads the user's fukuanmsg count, which drives the badge on that tab unless it is "0".
 */
package com.bm.shushi.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.bm.shushi.BaseActivity;
import com.bm.shushi.R;
import com.bm.shushi.ShuShiApplication;
import com.bm.shushi.bean.BaseData;
import com.bm.shushi.bean.PayBean;
import com.bm.shushi.http.HttpVolleyRequest;
import com.bm.shushi.utils.EncryptionMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QueryPayActivity extends BaseActivity {
	private LinearLayout ll_left;
	private LinearLayout ll_center;
	private LinearLayout ll_right;
	private TextView tv_left;
	private TextView tv_center;
	private TextView iv_daizhifu;
	private TextView tv_right;
	private View view1;
	private View view2;
	/**
	 * Starts as "2", so the first load, from onResume, asks for all items.
	 */
	private String  type = "2";
	private ExpandableListView listview;
	private QueryAdapter adapter;
	private String fukuanmsg = "0";
	/**
	 * The same list instance is shared with every QueryAdapter built in initList, so it is cleared
	 * and refilled in place rather than replaced.
	 */
	private List<PayBean> list = new ArrayList<PayBean>();
	private LinearLayout ll_no_data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShuShiApplication.getInstance().isChange = false;
		ShuShiApplication.getInstance().isCollect = false;
		ShuShiApplication.getInstance().isShare = false;
		setContentView(R.layout.ac_pay_query);
		initTitleBar("支付查询");
		init();
	
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onCreate on first show too, so this is also the initial load; it
		// repeats on every return to the screen.
		getamoutlistRequest(type);
	}
	private void init() {
		// May be null when the extra is missing; the check below treats null like "0".
		fukuanmsg = getIntent().getStringExtra("fukuanmsg");
		tv_left = (TextView) findViewById(R.id.tv_all);
		tv_center = (TextView) findViewById(R.id.tv_daizhifu);
		tv_right = (TextView) findViewById(R.id.tv_end);
		iv_daizhifu = (TextView) findViewById(R.id.iv_daizhifu);
		ll_left = (LinearLayout) findViewById(R.id.ll_all);
		ll_center = (LinearLayout) findViewById(R.id.ll_daizhifu);
		ll_right = (LinearLayout) findViewById(R.id.ll_end);
		ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
		view1 = findViewById(R.id.view1);
		view2 = findViewById(R.id.view2);
		listview = (ExpandableListView) findViewById(R.id.lv_query_pay);
		// Called here while the list is still empty, so its expand loop does nothing until a
		// response calls it again.
		initList();
		// the payment-failed screen opens this without "fukuanmsg": no count then
		if(fukuanmsg!=null&&!fukuanmsg.equals("0")){
			iv_daizhifu.setVisibility(View.VISIBLE);
			iv_daizhifu.setText(fukuanmsg);
		}else{
			iv_daizhifu.setVisibility(View.GONE);
		}
		ll_left.setOnClickListener(this);
		ll_center.setOnClickListener(this);
		ll_right.setOnClickListener(this);
	}
	/**
	 * 初始化扩展列表
	 * */
	private void initList() {
		listview.setGroupIndicator(null);
		adapter = new QueryAdapter(QueryPayActivity.this,list);
		listview.setAdapter(adapter);
		// A new adapter starts with every group collapsed, so each group is reopened after each
		// rebuild.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			listview.expandGroup(i);
		}
		
		// 分组点击不收起列表
		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click, so the default handler never collapses the
				// group.
				return true;
			}

		});
	}
	
	@Override
	public void onBackPressed() {
		// The result must be set before super finishes the activity, or the caller would not
		// receive RESULT_OK.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each case paints the chosen segment white on blue and the others blue on white, hides
		// view1 when the left segment is chosen and view2 when the right one is (both show for the
		// middle), stores the state code and reloads.
		switch (v.getId()) {
		case R.id.ll_all:
			view1.setVisibility(View.GONE);
			view2.setVisibility(View.VISIBLE);
			tv_left.setTextColor(getResources().getColor(R.color.white));
			ll_left.setBackgroundResource(R.drawable.left_blue);
			tv_center.setTextColor(getResources().getColor(R.color.blue));
			ll_center.setBackgroundResource(R.drawable.center_white);
			tv_right.setTextColor(getResources().getColor(R.color.blue));
			ll_right.setBackgroundResource(R.drawable.right_white);
			type = "2";
			getamoutlistRequest(type);
			break;
		case R.id.ll_daizhifu:
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.VISIBLE);
			tv_left.setTextColor(getResources().getColor(R.color.blue));
			ll_left.setBackgroundResource(R.drawable.left_white);
			tv_center.setTextColor(getResources().getColor(R.color.white));
			ll_center.setBackgroundResource(R.drawable.center_blue);
			tv_right.setTextColor(getResources().getColor(R.color.blue));
			ll_right.setBackgroundResource(R.drawable.right_white);
			type = "0";
			getamoutlistRequest(type);
			break;
		case R.id.ll_end:
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.GONE);
			tv_left.setTextColor(getResources().getColor(R.color.blue));
			ll_left.setBackgroundResource(R.drawable.left_white);
			tv_center.setTextColor(getResources().getColor(R.color.blue));
			ll_center.setBackgroundResource(R.drawable.center_white);
			tv_right.setTextColor(getResources().getColor(R.color.white));
			ll_right.setBackgroundResource(R.drawable.right_blue);
			type = "1";
			getamoutlistRequest(type);
			break;

		default:
			break;
		}
	}

	/**
	 * The parameter shadows the type field; every caller passes that field, so the response
	 * handler's checks of the field see the same code.
	 */
	private void getamoutlistRequest(String type) {
		HashMap<String, String> map = new HashMap<>();
		map.put("contractid", ShuShiApplication.getInstance().contractid);
		map.put("state", type);
		// The parameters go through EncryptionMap before posting, and the reply is parsed with
		// PayBean items into result.data.list.
		map = EncryptionMap.getInstance().encryptMaps(map, false);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				this);
		request.HttpVolleyRequestPost("http://oa.company.example/service/personal.asmx/get_amount_list",
				map, BaseData.class,
				PayBean.class, successListener(), null);
	}
	private Response.Listener<BaseData> successListener() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData result) {
				// Three outcomes: a null list shows the empty view only, an empty list also clears
				// the items, and a non-empty list replaces them and rebuilds the adapter.
				if (result.data.list != null) {
					if (result.data.list.size() == 0) {
						ll_no_data.setVisibility(View.VISIBLE);
						list.clear(); // the previous tab's items go too
						adapter.notifyDataSetChanged();
						// On the pending tab no items means nothing is waiting for payment, so the
						// badge is hidden.
						if(type.equals("0")){
							iv_daizhifu.setVisibility(View.GONE);
						}
					} else {
						ll_no_data.setVisibility(View.GONE);
						list.clear();
						list.addAll(result.data.list);
						initList();
						if(type.equals("0")){
							// Pending tab only: the count is refreshed from the user profile after
							// the list has loaded.
							Request();
						}
					}
				}else{
					ll_no_data.setVisibility(View.VISIBLE);
					if(type.equals("0")){
						iv_daizhifu.setVisibility(View.GONE);
					}
				}
			}
		};
	}
	/**
	 * Posts the user id to the user-info service; only the fukuanmsg field of its reply is read.
	 */
	private void Request() {
		HashMap<String, String> map = new HashMap<>();
		map.put("userid", ShuShiApplication.getInstance().userid);
		map = EncryptionMap.getInstance().encryptMaps(map, false);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				this);
		request.HttpVolleyRequestPost("http://oa.company.example/service/account.asmx/get_userinfo",
				map, BaseData.class, String.class, successListene(), null);
	}
	private Response.Listener<BaseData> successListene() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData result) {
				// A null count leaves the badge as it was; "0" hides it, and any other value is
				// shown as its text.
				if (result.data.fukuanmsg != null) {
					fukuanmsg = result.data.fukuanmsg;
					if(!fukuanmsg.equals("0")){
						iv_daizhifu.setVisibility(View.VISIBLE);
						iv_daizhifu.setText(fukuanmsg);
					}else{
						iv_daizhifu.setVisibility(View.GONE);
					}
				}
			}
		};
	}
}
