/*
 * Lists the user's collected pictures in a pull-to-refresh list and removes one collection on
 * request. The list loads in onResume rather than onCreate, so it also reloads when the user comes
 * back from another screen. MyCollectRequest posts an encrypted JSON paging request, and its
 * listener replaces or appends rows in data, which the adapter shares. NumRequest(pos) is public
 * so code outside this class can call it; it posts the removal for one row, and on success the
 * list reloads everything loaded so far.
 */
package com.bm.shushi.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.shushi.BaseActivity;
import com.bm.shushi.R;
import com.bm.shushi.ShuShiApplication;
import com.bm.shushi.bean.BaseData;
import com.bm.shushi.bean.CollectBean;
import com.bm.shushi.http.HttpVolleyRequest;
import com.bm.shushi.utils.CommentUtils;
import com.bm.shushi.utils.EncryptionMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;


public class MycollectActivity extends BaseActivity {

	private List<CollectBean> data=new ArrayList<CollectBean>();
	private MyCollectAdapter adapter;
	private LinearLayout no_data;
	private PullToRefreshListView rfreshView;
	private ListView listview;
	private int page=1;
	private int pageSize=10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShuShiApplication.getInstance().isChange = false;
		// isCollect is set here, while MyOnlineActivity clears it; code outside this file reads
		// it.
		ShuShiApplication.getInstance().isCollect=true;
		ShuShiApplication.getInstance().isShare = false;
		setContentView(R.layout.ac_mycollect);
		initTitleBar("我的收藏");
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// reload every page loaded so far in a single request
	     pageSize=page*pageSize; page=1;
		// With the values reset above, three loaded pages of 10 become a single request for page 1
		// with size 30. The first call after onCreate stays at page 1, size 10.
		MyCollectRequest();
	}
	private void init() {
		no_data=(LinearLayout) findViewById(R.id.ll_no_data);
		rfreshView = (PullToRefreshListView) findViewById(R.id.lv_mycollect);
		listview=rfreshView.getRefreshableView();
		adapter=new MyCollectAdapter(MycollectActivity.this, data,CommentUtils.getWidth(MycollectActivity.this));
		listview.setAdapter(adapter);
		
		rfreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling down restarts at page 1; pulling up requests the next page.
				if (rfreshView.isHeaderShown()) {
					page = 1;
				} else {
					page++;
				}
				MyCollectRequest();	
			}
		});
		
	}
	
	private void MyCollectRequest(){
		HashMap<String,Object> map=new HashMap<String,Object>();
		HashMap<String,String> mappage=new HashMap<String,String>();
		mappage.put("pageNum", String.valueOf(page)); 
		mappage.put("pageSize", String.valueOf(pageSize));
		map.put("page",mappage);
		map.put("userid", ShuShiApplication.getInstance().userid);
		// type "1" matches the value sent when a collection is removed.
		map.put("type","1");
		HashMap<String,String>param=EncryptionMap.getInstance().encryptMaps_GSON(map);
		HttpVolleyRequest<BaseData> request=new HttpVolleyRequest<BaseData>(MycollectActivity.this);
		request.HttpVolleyRequestPost("http://server.example/service/personal.asmx/get_img_num_list", param, BaseData.class, CollectBean.class, successListenen(), null);
	}
	private Response.Listener<BaseData> successListenen() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData result) {
				if (result.data.list!=null) {
					if (result.data.list.size()==0) {
						rfreshView.onRefreshComplete();
						if(page==1){ // an empty next page keeps the rows loaded
							no_data.setVisibility(View.VISIBLE);
							data.clear(); // the last collection was deleted: its row goes too
							adapter.notifyDataSetChanged();
						}
					}else{
						no_data.setVisibility(View.GONE);
						rfreshView.onRefreshComplete();
						// Page 1 replaces the rows, so after a reload that follows a removal the
						// deleted row is gone.
						if(page==1){
							data.clear();
						}
						data.addAll(result.data.list);
						// Reaching the last page reported by the server, for example page 3 of 3,
						// stops further paging.
						if(result.data.page!=null&&result.data.page.currentPage.equals(result.data.page.totalPage)){
							rfreshView.loadFinish(true);
						}
						adapter.notifyDataSetChanged();
					}
				}

			}

			
	   

		};
	}
	public void NumRequest(int pos) {
		HashMap<String, String> map = new HashMap<String, String>();
		// pos indexes data, so it must be a position in the list as it is currently shown.
		map.put("imgid", data.get(pos).imgid);
		map.put("userid", ShuShiApplication.getInstance().userid);
		map.put("type", "1");
		map.put("isnum","0");
		map = EncryptionMap.getInstance().encryptMaps(map, false);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		// No error listener is passed, so only a successful reply leads to the reload.
		request.HttpVolleyRequestPost("http://server.example/service/project.asmx/update_img_num", map, BaseData.class, null,successListenen1(), null);
	}
	private Response.Listener<BaseData> successListenen1() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData result) {
				 Toast.makeText(MycollectActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				// reload every page loaded so far in a single request
				pageSize=page*pageSize; page=1;
				// As in onResume, three pages of 10 are reloaded as page 1 with size 30, so the
				// removed row drops out without losing the rows below it.
				MyCollectRequest();
			}


		};
	
	}


}
