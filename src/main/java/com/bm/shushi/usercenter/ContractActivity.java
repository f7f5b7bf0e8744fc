/*
 * Lists the contract codes held in the application singleton's listNo. ContractAdapter reads that
 * shared list directly, so it must be filled before this screen opens. Creation also clears three
 * shared flags and registers this activity with the application singleton.
 */
package com.bm.shushi.usercenter;

import android.os.Bundle;
import android.widget.ListView;

import com.bm.shushi.BaseActivity;
import com.bm.shushi.R;
import com.bm.shushi.ShuShiApplication;

/**
 * 
 * 文件名：ContractActivity
 * 功能描述：工程合同编号
 * 
 */
public class ContractActivity extends BaseActivity {
	private ListView listview;
	private ContractAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_contract);
		ShuShiApplication.getInstance().isChange = false;
		ShuShiApplication.getInstance().isCollect = false;
		ShuShiApplication.getInstance().isShare = false;
		ShuShiApplication.getInstance().addAcitivity(this);
		initTitleBar("工程合同");
		init();
	}

	private void init() {
		listview = (ListView) findViewById(R.id.lv_contract);
		adapter = new ContractAdapter(this);
		listview.setAdapter(adapter);
	}
}
