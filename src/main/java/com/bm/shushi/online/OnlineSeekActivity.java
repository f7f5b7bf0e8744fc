/*
 * Shows a paged, pull-to-refresh list of consult entries from the server, 10 per page, through
 * OnlinAdapter over a list this activity owns. getData posts the page in currPage, and
 * successListenen appends the answer, moves currPage on or back to 1, toggles the no-data view and
 * notifies the adapter. Resuming and pulling from the header both reload from page 1, while
 * pulling from the footer asks for currPage. The right-hand title button opens OnlineSendActivity.
 */
package com.bm.shushi.online;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.shushi.BaseActivity;
import com.bm.shushi.R;
import com.bm.shushi.bean.BaseData;
import com.bm.shushi.bean.PageBean;
import com.bm.shushi.bean.SeekBean;
import com.bm.shushi.http.HttpVolleyRequest;
import com.bm.shushi.utils.EncryptionMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnlineSeekActivity extends BaseActivity implements View.OnClickListener {
	private ImageView online_back;
	private TextView online_title;
	private TextView online_right;
	private LinearLayout online_nodata;
	private PullToRefreshListView online_list;
	private OnlinAdapter adapter;
	private List<SeekBean> list=new ArrayList<SeekBean>();
	/**
	 * This is the page the next request will ask for, not the one last shown; each answer either
	 * moves it on or puts it back to 1.
	 */
	private int currPage=1;
	private int toalPage;
	private boolean ismore;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_online);
		inieView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including after returning from the send screen, and reloads from
		// page 1 so new entries can appear.
		currPage=1;
		getData();
	}

	private void inieView() {
		online_back=(ImageView) findViewById(R.id.ibt_top_back);
		online_title=(TextView) findViewById(R.id.tv_center);
		online_right=(TextView) findViewById(R.id.tv_right);
		online_list=(PullToRefreshListView) findViewById(R.id.online_list);
		online_nodata=(LinearLayout) findViewById(R.id.ll_no_data);
		online_title.setText("在线咨询");
		online_right.setText("添加");
		// The adapter gets this same list instance, so the response handler only has to fill it
		// and call notifyDataSetChanged.
		adapter=new OnlinAdapter(OnlineSeekActivity.this,false,list);
		online_list.setAdapter(adapter);
		online_back.setOnClickListener(this);
		online_right.setOnClickListener(this);
		online_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pulling from the header restarts from page 1 with an empty list; pulling from the
			// footer asks for the next page, to which the last answer already moved currPage.
			if(online_list.isHeaderShown()){
				list.clear();
				currPage=1;
				
			}else{
				ismore=true;
			}
			getData();	
			}
		});
	}
	/**
	 * Wraps pageNum and a fixed page size of 10 in a nested "page" map, encrypts it through
	 * EncryptionMap and posts it; the outcome goes to successListenen or to the error listener
	 * below.
	 */
	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		HashMap<String, Object> maps= new HashMap<String, Object>();
		HashMap<String, String> mapData= new HashMap<String, String>();
		map.put("pageNum", currPage+"");
		map.put("pageSize", "10");
		maps.put("page", map);
		mapData = EncryptionMap.getInstance().encryptMaps_GSON(maps);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		request.HttpVolleyRequestPost("http://api.example/service/personal.asmx/get_consult_list",mapData, BaseData.class, SeekBean.class,
				successListenen(), new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request only stops the refresh indicator; the list and currPage
						// stay as they were, so the next pull asks for the same page again.
						online_list.onRefreshComplete();
					}
				});
	}

	private Response.Listener<BaseData> successListenen() {

		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData result) {
		online_list.onRefreshComplete();
		PageBean page=result.data.page;
		// Integer.parseInt throws NumberFormatException if totalPage is not a plain integer.
		toalPage=Integer.parseInt(page.totalPage);
		// Page 1 starts the list afresh. With more pages left the counter moves to the next page;
		// after the last page it goes back to 1.
		if(currPage==1){
			list.clear();
		}
		// Example with totalPage 3: page 1 clears the list and sets currPage to 2, page 2 appends
		// and sets 3, page 3 appends and resets it to 1. A further footer pull then reloads page
		// 1, and that answer clears the list again.
		if(toalPage>currPage){
			ismore=true;
			currPage+=1;
		}else{
			currPage=1;
		}
		for (int i = 0; i < result.data.list.size(); i++) {
			SeekBean seek=(SeekBean) result.data.list.get(i);
			list.add(seek);
		}
		// The no-data view depends on the whole list, not on the size of this page.
		if(list.size()<1){
			online_nodata.setVisibility(View.VISIBLE);
		}else{
			online_nodata.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
			}
		};
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_right:
			// Opens the send screen with a "from" extra of -1; on coming back, onResume reloads
			// the list from page 1.
			gotoOtherActivity(OnlineSendActivity.class, -1);
			break;
		default:
			break;
		}
	}

	private void gotoOtherActivity(Class<?> cls, int from) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("from", from);
		startActivity(intent);
	}
}
