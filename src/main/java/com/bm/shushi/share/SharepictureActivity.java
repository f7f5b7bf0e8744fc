/*
 * Paged list of shared-picture posts, showing either the user's own posts ("from" equal to 1) or
 * every user's posts in the project. It supports pull-to-refresh, load-more and an add button that
 * opens SentActivity. ShareRequest posts page, pageSize and type. The success listener replaces
 * the rows on page 1 and appends them otherwise, toggles the no-data view and stops load-more on
 * the last page. onResume reloads from page 1 with a page size large enough for every row loaded
 * so far.
 */
package com.bm.shushi.share;

import android.content.Intent;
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
import com.bm.shushi.bean.ShareBean;
import com.bm.shushi.http.HttpVolleyRequest;
import com.bm.shushi.utils.CommentUtils;
import com.bm.shushi.utils.EncryptionMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @todo (晒图列表)
 */
public class SharepictureActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_right;
	private LinearLayout no_data;
	/**
	 * The "from" extra, or -1 when absent; 1 selects the user's own posts, and any other value
	 * selects all posts.
	 */
	private int flag=0;
	private List<ShareBean> list=new ArrayList<>();
	private PullToRefreshListView rfreshView;
	private ListView lv_share;
	private ShareAdapter adapter;
	private int page=1;
	private int pageSize=10;
	private int type=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both flags are reset to false on every creation; isShare is set only when flag is 1.
		ShuShiApplication.getInstance().isChange=false;
		ShuShiApplication.getInstance().isCollect=false;
		setContentView(R.layout.ac_sharepicture);
		initTitleBar("晒图");
		Init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page size grows to cover the rows already loaded. After pages 1 to 3 at size 10,
		// page is 3, so page 1 is requested with size 30. The size stays 30 afterwards, so the
		// next load-more asks for page 2 of size 30, and a later resume multiplies again.
		pageSize=page*pageSize;
		page=1;
		// type becomes 1 for the user's own posts and 0 for all posts, matching the request
		// comment in ShareRequest.
		if (flag == 1) {
			//我的晒图
			type=1;
			ShareRequest(type);
		} else {
			//全部晒图
			type=0;
			ShareRequest(type);
		}
	}

	public void Init(){
		flag = getIntent().getIntExtra("from", -1);
		if (flag == 1) {//从侧滑栏"我的晒图"过来
			initTitleBar("我的晒图");
			ShuShiApplication.getInstance().isShare=true;
		}
		
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText("添加");
		tv_right.setOnClickListener(this);
		no_data = (LinearLayout) findViewById(R.id.ll_share_no_data);
		rfreshView = (PullToRefreshListView) findViewById(R.id.lv_share);
		lv_share = rfreshView.getRefreshableView();
		// flag is passed so the adapter knows which mode the list is in.
		adapter=new ShareAdapter(this,list,CommentUtils.getWidth(this),flag);
		lv_share.setAdapter(adapter);
		
		rfreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull on the header resets to page 1, and a pull on the footer asks for the
				// next page; both use the type chosen in onResume.
				if (rfreshView.isHeaderShown()) {
					page = 1;
				} else {
					page = page + 1;
				}
				ShareRequest(type);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_right://添加
			Intent inten = new Intent(this, SentActivity.class);
			// flag 0 opens SentActivity for a new post, while the detail screen's edit button
			// passes 1.
			inten.putExtra("flag", 0);
			startActivity(inten);
			break;
		}
	}
	
	/**
	 * The parameter shadows the type field.
	 */
	private void ShareRequest(int type){
		HashMap<String,Object> map=new HashMap<>();
        HashMap<String,String> mappage=new HashMap<>();
		mappage.put("pageNum", String.valueOf(page));
		mappage.put("pageSize", String.valueOf(pageSize));
		
		// The paging values go in as a nested map, and encryptMaps_GSON converts the whole map.
		map.put("page",mappage);
		map.put("projectid", ShuShiApplication.getInstance().projectid);
		map.put("type", String.valueOf(type));//0:获取本项目所有用户的晒图 1:获取本登录用户本项目的晒图
		map.put("userid", ShuShiApplication.getInstance().userid);
		
		HashMap<String, String> param=EncryptionMap.getInstance().encryptMaps_GSON(map);
		
		HttpVolleyRequest<BaseData> request=new HttpVolleyRequest<>(this);
		request.HttpVolleyRequestPost("http://oa.app-server.example/service/project.asmx/get_show_img_list", param, BaseData.class, ShareBean.class, successListenen(), null);
	}

	private Response.Listener<BaseData> successListenen() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData result) {
				// A null list changes nothing, not even the refresh indicator.
				if(result.data.list!=null){
					
					if(result.data.list.size()==0){
						//列表没有数据(加载更多时保留已有的数据)
						rfreshView.onRefreshComplete();
						// An empty first page clears the rows and shows no_data, while an empty
						// later page keeps the rows already loaded.
						if(page==1){
							list.clear();
							adapter.notifyDataSetChanged();
							no_data.setVisibility(View.VISIBLE);
						}
					}else{
						//列表有数据
						no_data.setVisibility(View.GONE);
						rfreshView.onRefreshComplete();
						if(page==1){
							list.clear();
						}
						list.addAll(result.data.list);
						if(result.data.page!=null){
							// When currentPage equals totalPage, load-more is switched off with
							// loadFinish(true).
							if(result.data.page.currentPage.equals(result.data.page.totalPage)) {
								rfreshView.loadFinish(true);
							}
						}
						adapter.notifyDataSetChanged();
					}
				}
			}
		};
	}
}
