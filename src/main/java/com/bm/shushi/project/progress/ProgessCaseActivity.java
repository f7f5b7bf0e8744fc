/*
 * Shows the site-positioning steps of one node. It reads inodeid from the intent, posts a request
 * for the node's sub-items with type 1, and refreshes a CaseAdapter list when the CaseBean items
 * arrive.
 */
package com.bm.shushi.project.progress;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.bm.shushi.BaseActivity;
import com.bm.shushi.R;
import com.bm.shushi.bean.BaseData;
import com.bm.shushi.bean.CaseBean;
import com.bm.shushi.http.HttpVolleyRequest;
import com.bm.shushi.utils.EncryptionMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProgessCaseActivity extends BaseActivity 
{
	private ImageView back;
	private TextView title;
	private ListView case_list;
	/**
	 * Handed to CaseAdapter in initView, so the response handler refills this same list and then
	 * notifies the adapter.
	 */
	private List<CaseBean>list=new ArrayList<>();
	private CaseAdapter adapter;
	private String inodeid;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_case);
		// The order matters: initHead sets inodeid before getData sends it, and initView creates
		// the adapter before the response can call notifyDataSetChanged on it.
		initHead();
		initView();
		getData();
	}
	private void initHead() {
		try {
			inodeid=getIntent().getStringExtra("inodeid");
		} catch (Exception e) {
			inodeid="";
		}
		back=(ImageView) findViewById(R.id.ibt_top_back);
		title=(TextView) findViewById(R.id.tv_center);
		
		back.setImageResource(R.drawable.back);
		title.setText("施工现场定位");
		back.setOnClickListener(this);
	}
	private void initView(){
		case_list=(ListView) findViewById(R.id.case_list);
		adapter=new CaseAdapter(this, list);
		case_list.setAdapter(adapter);
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.ibt_top_back:
			finish();
			break;

		default:
			break;
		}
	}
	private void getData() {
		HashMap<String, String>map=new HashMap<String, String>();
		map.put("inodeid", inodeid);
		map.put("type", "1");
		map=EncryptionMap.getInstance().encryptMaps(map, false);
		HttpVolleyRequest<BaseData> request=new HttpVolleyRequest<BaseData>(this);
		// Items of the response list are parsed as CaseBean and cast back in successlistener.
		request.HttpVolleyRequestPost("http://oa.demo-site.example/service/project.asmx/get_node_sub", map, BaseData.class, CaseBean.class, successlistener(), null);
	}
	private Response.Listener<BaseData> successlistener() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData result) {
				// Clearing first makes each response replace the rows rather than append to them,
				// so a repeated response does not duplicate steps.
				list.clear();
				for (int i = 0; i < result.data.list.size(); i++) {
					CaseBean case1=(CaseBean) result.data.list.get(i);
					list.add(case1);
				}
				adapter.notifyDataSetChanged();
			}
		};
	}
}
