/*
 * Shows a list of campaign entries through CampaignAdapter and, when a row is tapped, opens
 * WebViewActivity on one fixed page, passing a title under the "flag" extra and the page address
 * under "url".
 */
package com.bm.shushi.campaign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bm.shushi.BaseActivity;
import com.bm.shushi.R;
import com.bm.shushi.view.WebViewActivity;

public class CampaignActivity extends BaseActivity {
	private ListView listview;
	private CampaignAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_campaign);
		initTitleBar("活动");
		init();
	}

	private void init() {
		listview=(ListView)findViewById(R.id.lv_campaign);
		adapter=new CampaignAdapter(this);
		listview.setAdapter(adapter);
		
		// The tapped position and id are ignored, so every row opens the same detail page.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(CampaignActivity.this,WebViewActivity.class);
				intent.putExtra("flag", "活动详情");
				intent.putExtra("url", "http://203.0.113.10:20069/activity/list.html");
				startActivity(intent);
			}
		});
	}
}
