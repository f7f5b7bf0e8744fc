/*
 * Lists the entries of the application-wide progress list through a ProgessAdapter, under a header
 * showing the project name and contract code stored on the application object. The list given to
 * the adapter is the same one the detail screen indexes by its "currpage" extra. The back button
 * finishes the screen.
 */
package com.bm.shushi.project.progress;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.shushi.BaseActivity;
import com.bm.shushi.R;
import com.bm.shushi.ShuShiApplication;

/**
 * 
 * Description :工程进度
 */
public class ProgressActivity extends BaseActivity implements View.OnClickListener{

	private TextView title;
	private ImageView back;
	private TextView progess_name;
	private TextView progess_no;
	private ProgessAdapter adapter;
	private ListView progess_list;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_progess);
		initHead();
		initView();
	}
	
	private void initHead() {
		back = (ImageView) findViewById(R.id.ibt_top_back);
		title = (TextView) findViewById(R.id.tv_center);
		progess_name = (TextView) findViewById(R.id.progess_projectname);
		progess_no = (TextView) findViewById(R.id.progess_projectno);
		title.setText("工程进度");
		progess_name.setText("工程名称: "+ShuShiApplication.getInstance().explain);
		progess_no.setText("合同编号: "+ShuShiApplication.getInstance().contractcode);
		// The activity itself is the listener, so taps on back reach onClick below.
		back.setOnClickListener(this);
	}
	private void initView(){
		progess_list = (ListView) findViewById(R.id.progess_list);
		// The adapter is built from the application's shared progress list rather than from intent
		// data, so the list must be filled before this screen opens.
		adapter = new ProgessAdapter(this,ShuShiApplication.getInstance().listP);
		progess_list.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; any other id falls through with no effect.
		switch (v.getId()) {
		case R.id.ibt_top_back:
			finish();
			break;
		default:
			break;
		}
	}
}
