/*
 * Shows the user's messages in one pull-to-refresh list with two tabs: system messages (type 0,
 * backed by list) and comment messages (type 1, backed by plist). Only one MsgAdapter is bound at
 * a time, and switching tabs builds a new adapter over the matching list and requests page 1
 * again. page and pageSize are shared by both tabs. A pull-down resets page to 1 and a pull-up
 * increments it; each response replaces its list on page 1 and appends to it on later pages. An
 * unread-comment count arrives as the intent extra "commsg" and appears in the right tab label
 * until that tab is first opened.
 */
package com.bm.shushi.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.bm.shushi.BaseActivity;
import com.bm.shushi.R;
import com.bm.shushi.ShuShiApplication;
import com.bm.shushi.bean.BaseData;
import com.bm.shushi.bean.CommentMsgBean;
import com.bm.shushi.bean.MsgBean;
import com.bm.shushi.http.HttpVolleyRequest;
import com.bm.shushi.utils.EncryptionMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息
 *
 */
public class MsgActivity extends BaseActivity{
	private TextView tv_left,tv_right;
	private ListView listview;
	private PullToRefreshListView rfreshView;
	private MsgAdapter adapter ;
	private LinearLayout no_data;
	//判断是系统消息还是评论消息
	private int type = 0;
	/**
	 * page is 1-based and is the only thing that decides replace versus append in both response
	 * listeners.
	 */
	private int page = 1,pageSize = 10;
	private String commsg = "0";
	private List<MsgBean> list = new ArrayList<MsgBean>();
	private List<CommentMsgBean> plist = new ArrayList<CommentMsgBean>();
	/**
	 * Becomes true the first time the comment tab is opened; from then on the count is no longer
	 * shown in its label.
	 */
	private boolean isfirst = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ShuShiApplication.getInstance().isChange=false;
		ShuShiApplication.getInstance().isCollect=false;
		ShuShiApplication.getInstance().isShare=false;
		
		setContentView(R.layout.ac_msg);
		initTitleBar("消息");
		init();
		// The first load is the system tab, which matches type 0 and the adapter built over list
		// in init.
		MsgRequest();
	}

	private void init(){
		try {
			// getStringExtra returns null when the extra is missing, and a null value skips the
			// label update below; the catch keeps "0" if reading the extra throws.
			commsg = getIntent().getStringExtra("commsg");
		} catch (Exception e) {
			commsg = "0";
		}
		tv_left = (TextView) findViewById(R.id.tv_xitong);
		tv_right = (TextView) findViewById(R.id.tv_pinglun);
		if (commsg!=null) {
			// For example, "3" gives the comment label followed by "(3)"; "0" shows the bare
			// label.
			if (!commsg.equals("0")) {
				tv_right.setText(getResources().getString(R.string.pinglun)+"("+commsg+")");
			}else {
				tv_right.setText(getResources().getString(R.string.pinglun));
			}
		}
		no_data = (LinearLayout) findViewById(R.id.ll_no_data);
		rfreshView =(PullToRefreshListView) findViewById(R.id.lv_msg);
		listview = rfreshView.getRefreshableView();
		adapter = new MsgAdapter(this,type,list);
		listview.setAdapter(adapter);
		rfreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// When the header is shown this is a pull-down that reloads the first page;
				// otherwise the footer was pulled and the next page is requested.
				if (rfreshView.isHeaderShown()) {
					page = 1;
				}else {
					page ++; 
				}
				if (type==0) {
					MsgRequest();
				}else {
					Request();
				}
			}
		});
		tv_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_xitong:
			//系统消息
			type = 0;
			initTextLeft(tv_left, tv_right);
			rfreshView.isHeaderShown();
			//把之前的page个数据放到本次请求中
			pageSize = page*pageSize;
			//初始化page
			page = 1;
			// A new adapter is needed because MsgAdapter fixes its backing list and mode in its
			// constructor.
			adapter = new MsgAdapter(this,type,list);
			listview.setAdapter(adapter);
			MsgRequest();
			break;
		case R.id.tv_pinglun:
			type = 1;
			if (!isfirst) {
				// Opening the tab for the first time drops the unread count from the label.
				tv_right.setText(getResources().getString(R.string.pinglun));	
				isfirst = true;
			}
			
			initTextRight(tv_left, tv_right);
			rfreshView.isHeaderShown();
			//把之前的page个数据放到本次请求中
			pageSize = page*pageSize;
			//初始化page
			page = 1;
			adapter = new MsgAdapter(this,plist);
			listview.setAdapter(adapter);
			Request();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// RESULT_OK is returned on every back press, whichever tab is showing.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	private void initTextLeft(TextView tv_left,TextView tv_right){
		tv_left.setTextColor(getResources().getColor(R.color.white));
		tv_left.setBackgroundResource(R.drawable.left_blue);
		tv_right.setTextColor(getResources().getColor(R.color.blue));
		tv_right.setBackgroundResource(R.drawable.right_white);
	}
	private void initTextRight(TextView tv_left,TextView tv_right){
		tv_left.setTextColor(getResources().getColor(R.color.blue));
		tv_left.setBackgroundResource(R.drawable.left_white);
		tv_right.setTextColor(getResources().getColor(R.color.white));
		tv_right.setBackgroundResource(R.drawable.right_blue);
	}
	/**
	 * 请求系统消息
	 */
	private void MsgRequest(){
		HashMap<String, Object> map = new HashMap<String, Object>();
		HashMap<String, String> mappage = new HashMap<String, String>();
		HashMap<String, String> mappara = new HashMap<String, String>();
		mappage.put("pageNum", String.valueOf(page));
		mappage.put("pageSize", String.valueOf(pageSize));
		// The paging values travel as a nested map under "page"; encryptMaps_GSON turns this mixed
		// Object map into the String map the request takes.
		map.put("page", mappage);
		map.put("userid",ShuShiApplication.getInstance().userid);
		HashMap<String, String> param = EncryptionMap.getInstance().encryptMaps_GSON(map);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		// MsgBean.class is passed as the item type, so result.data.list holds system message
		// entries.
		request.HttpVolleyRequestPost("http://server.example/service/personal.asmx/get_user_msg_list", param, BaseData.class, 
				MsgBean.class, successListenen(), null);
	}
	private Response.Listener<BaseData> successListenen(){
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData result) {
				if (result.data.list!=null) {
					// An empty page 1 clears the list and shows the no-data layout; an empty later
					// page leaves the rows already loaded in place.
					if (result.data.list.size() == 0) {
						rfreshView.onRefreshComplete();
						if (page == 1) {
							//第一页没有数据时显示没有数据的布局(加载更多时保留已有数据)
							list.clear();
							adapter.notifyDataSetChanged();
							no_data.setVisibility(View.VISIBLE);
						}
					}else {
						no_data.setVisibility(View.GONE);
						rfreshView.onRefreshComplete();
						if (page == 1) {
							list.clear();
						}
						list.addAll(result.data.list);
						if (result.data.page!=null) {
							// The values are compared with equals, so the footer is closed only
							// when both are equal objects, for example "3" and "3".
							if(result.data.page.currentPage.equals(result.data.page.totalPage)){
								rfreshView.loadFinish(true);
							}
						}
						adapter.notifyDataSetChanged();
					}
				}
			}
		};
	}
	/**
	 * 请求评论消息
	 */
	private void Request(){
		HashMap<String, Object> map = new HashMap<String, Object>();
		HashMap<String, String> mappage = new HashMap<String, String>();
		HashMap<String, String> mappara = new HashMap<String, String>();
		mappage.put("pageNum", String.valueOf(page));
		mappage.put("pageSize", String.valueOf(pageSize));
		map.put("page", mappage);
		map.put("userid",ShuShiApplication.getInstance().userid);
		// The request is built the same way as MsgRequest, but it uses a different endpoint and
		// CommentMsgBean as the item type.
		HashMap<String, String> param = EncryptionMap.getInstance().encryptMaps_GSON(map);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		request.HttpVolleyRequestPost("http://server.example/service/personal.asmx/get_user_consult_msg_list", param, BaseData.class, 
				CommentMsgBean.class, successListenenr(), null);
	}
	private Response.Listener<BaseData> successListenenr(){
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData result) {
				if (result.data.list!=null) {
					if (result.data.list.size() == 0) {
						rfreshView.onRefreshComplete();
						if (page == 1) {
							//第一页没有数据时显示没有数据的布局(加载更多时保留已有数据)
							plist.clear();
							adapter.notifyDataSetChanged();
							no_data.setVisibility(View.VISIBLE);
						}
					}else {
						no_data.setVisibility(View.GONE);
						rfreshView.onRefreshComplete();
						if (page == 1) {
							plist.clear();
						}
						plist.addAll(result.data.list);
						if (result.data.page!=null) {
							if(result.data.page.currentPage.equals(result.data.page.totalPage)){
								rfreshView.loadFinish(true);
							}
						}
						adapter.notifyDataSetChanged();
					}
				}else {
					rfreshView.onRefreshComplete();
					no_data.setVisibility(page == 1 ? View.VISIBLE : View.GONE);
				}
				
				
			}
		};
	}
}
