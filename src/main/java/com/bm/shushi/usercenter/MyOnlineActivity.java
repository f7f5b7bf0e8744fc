/*
 * Lists the current user's consultations in a pull-to-refresh list, ten per page. onCreate clears
 * three application-wide flags, builds the list and loads page one. Pulling down resets page to 1
 * and pulling up advances it; both then call getData. getData nests the paging values under the
 * user id, encrypts the map as JSON and posts it. The success listener merges the returned
 * SeekBean rows into the list it shares with MyOnlineAdapter and refreshes the view.
 */
package com.bm.shushi.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.bm.shushi.BaseActivity;
import com.bm.shushi.R;
import com.bm.shushi.ShuShiApplication;
import com.bm.shushi.bean.BaseData;
import com.bm.shushi.bean.SeekBean;
import com.bm.shushi.http.HttpVolleyRequest;
import com.bm.shushi.utils.EncryptionMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;


public class MyOnlineActivity extends BaseActivity{
	private ListView online_list;
	/**
	 * This same instance is handed to the adapter, so changing it and then calling
	 * notifyDataSetChanged is how the rows on screen change.
	 */
	private List<SeekBean> list=new ArrayList<SeekBean>();
	private MyOnlineAdapter myadapter;
	/**
	 * A 1-based page number; onRefresh changes it before getData reads it.
	 */
	private int page=1;
	private int pageSize=10;
	private PullToRefreshListView rfreshView;
	private LinearLayout ll_no_data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// isCollect is cleared here, while MycollectActivity sets it to true; code outside this
		// file reads these flags.
		ShuShiApplication.getInstance().isChange = false;
		ShuShiApplication.getInstance().isCollect = false;
		ShuShiApplication.getInstance().isShare = false;
		setContentView(R.layout.ac_online);
		initTitleBar("我的咨询");
		inieView();
		getData();
	}

	private void inieView() {
		ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);

		rfreshView = (PullToRefreshListView) findViewById(R.id.online_list);
		
		online_list=rfreshView.getRefreshableView();		
		myadapter=new MyOnlineAdapter(MyOnlineActivity.this, list);	
		online_list.setAdapter(myadapter);
		
		rfreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A visible header means the user pulled down from the top, so loading restarts at
				// page 1; otherwise the footer was pulled and the next page is requested.
				if (rfreshView.isHeaderShown()) {
					page = 1;
				} else {
					page++;
				}
				getData();
			}
		});
	}

	private void getData(){
		HashMap<String,String>map=new HashMap<String,String>();
		HashMap<String,Object>maps=new HashMap<String,Object>();
		HashMap<String,String>mappages=new HashMap<String,String>();
		maps.put("userid", ShuShiApplication.getInstance().userid);
		mappages.put("pageNum", String.valueOf(page));
		mappages.put("pageSize", String.valueOf(pageSize));
		// The paging values sit in their own map, so the JSON sent under "page" is an object
		// holding pageNum and pageSize.
		maps.put("page", mappages);
		map=EncryptionMap.getInstance().encryptMaps_GSON(maps);
		HttpVolleyRequest<BaseData>request=new HttpVolleyRequest<BaseData>(MyOnlineActivity.this);
		request.HttpVolleyRequestPost("http://server.example/service/personal.asmx/get_consult_list_my", map, BaseData.class, SeekBean.class, successListenen(), null);
		
	}
	private Response.Listener<BaseData> successListenen() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData result) {
				// A null list skips every branch, so the rows on screen stay as they were.
				if (result.data.list!=null) {
					if (result.data.list.size()==0) {
						rfreshView.onRefreshComplete();
						if(page==1){ // an empty next page keeps the rows loaded
							ll_no_data.setVisibility(View.VISIBLE);
							list.clear();
							myadapter.notifyDataSetChanged();
						}
					}else{
						ll_no_data.setVisibility(View.GONE);
						rfreshView.onRefreshComplete();
						// Page 1 replaces the rows: a pull-down after three pages drops those 30
						// rows and shows the new 10. Later pages are appended.
						if(page==1){
							list.clear();
						}
						list.addAll(result.data.list);
						// When the server reports currentPage equal to totalPage, for example page
						// 3 of 3, loadFinish(true) marks the list as having no further pages.
						if(result.data.page!=null&&result.data.page.currentPage.equals(result.data.page.totalPage)){
							rfreshView.loadFinish(true);
						}
						myadapter.notifyDataSetChanged();
					}
				}

			}

			
		   

		};
	}
	
}
