/*
 * Shows one entry of the application-wide progress list per pager page, under a header with the
 * project name and contract code held on the application object. The start page comes from the
 * "currpage" intent extra. Each page change turns that entry's progress string into an integer
 * percentage and copies the entry's dicid to the application object, so the shared dicid follows
 * the visible page. The percentage and the ispl flag decide whether the comment step opens the
 * share screen or the comment screen, or only shows a toast.
 */
package com.bm.shushi.project.progress;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.shushi.BaseActivity;
import com.bm.shushi.R;
import com.bm.shushi.ShuShiApplication;
import com.bm.shushi.share.SharepictureActivity;
import com.bm.shushi.view.CustomViewPager;

/**
 * 
 * Description: 工程进度详情
 */
public class ProgessDetailActivity extends BaseActivity {

	private TextView title;
	private ImageView back;
	private TextView detail_name;
	private TextView detail_code;
	private CustomViewPager detail_viewPage;
	private ViewPagerAdapter adapter;
	public TextView detail_commit;
	/**
	 * Only read when choosing the comment target; true sends the user to the share screen instead
	 * of the comment screen.
	 */
	public boolean ispl;
	private Dialog dialog;
	private int currpage;
	/**
	 * Whole percentage of the current entry, e.g. a progress string of "0.75" gives 75; values
	 * below 100 block commenting.
	 */
	private int progress;
	private String dicid;
	private String dicname;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_progess_detail);
		initHead();
		initView();
	}

	private void initHead() {
		// If reading the extra throws, the application-wide dicid falls back to an empty string.
		try {
			dicid = getIntent().getStringExtra("dicid");
			ShuShiApplication.getInstance().dicid = dicid;
		} catch (Exception e) {
			ShuShiApplication.getInstance().dicid = "";
		}
		back = (ImageView) findViewById(R.id.ibt_top_back);
		title = (TextView) findViewById(R.id.tv_center);
		detail_name = (TextView) findViewById(R.id.progess_projectname);
		detail_code = (TextView) findViewById(R.id.progess_projectno);
		detail_name.setText("工程名称: "
				+ ShuShiApplication.getInstance().explain);
		detail_code.setText("合同编号: "
				+ ShuShiApplication.getInstance().contractcode);
		title.setText("工程进度详情");
		back.setOnClickListener(this);
	}

	private void initView() {
		// Index into the application's progress list; it picks both the initial percentage and the
		// first page shown.
		currpage = getIntent().getIntExtra("currpage", -1);
		Double d = Double.parseDouble(ShuShiApplication.getInstance().listP
				.get(currpage).progress);
		// The cast truncates, so "0.999" becomes 99 and still counts as unfinished.
		progress = (int) (d * 100);
		detail_viewPage = (CustomViewPager) findViewById(R.id.detail_vPager);
		detail_commit = (TextView) findViewById(R.id.detail_commit);
		adapter = new ViewPagerAdapter(getSupportFragmentManager());
		detail_viewPage.setAdapter(adapter);
		// Page 0 is already the pager's default, so only a later page needs selecting.
		if (currpage > 0) {
			detail_viewPage.setCurrentItem(currpage);
		}
		detail_viewPage.setOnPageChangeListener(new CustomViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				double dd = Double
						.parseDouble(ShuShiApplication.getInstance().listP
								.get(position).progress);
				progress = (int) (100 * dd);
				// Keeps the application-wide dicid in step with the page now showing.
				dicid = ShuShiApplication.getInstance().listP.get(position).dicid;
				ShuShiApplication.getInstance().dicid = dicid;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_top_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void gotoOtherActivity(Class<?> cls, int from) {
		Intent intent = new Intent(this, cls);
		// The target screen reads "from" to tell callers apart: -1 for sharing, 0 for commenting.
		intent.putExtra("from", from);
		startActivity(intent);
	}

	private void gotoActivityByispl() {

		// Only entries at 100 percent may be commented on.
		if (progress < 100) {
			Toast.makeText(this, "未完成项目不可点评", Toast.LENGTH_SHORT).show();
		} else {
			if (ispl) {
				gotoOtherActivity(SharepictureActivity.class, -1);
			} else {
				gotoOtherActivity(ProgressCommentActivity.class, 0);
			}
		}
	}
}
