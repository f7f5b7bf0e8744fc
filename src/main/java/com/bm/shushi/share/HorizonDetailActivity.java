/*
 * Pages through a shared list of images and lets the user collect or praise the one on screen.
 * Init picks the list from ShuShiApplication by the from extra, reads the start index, sets up the
 * view pager and fills the counters. The page listener keeps current in step, so initView and the
 * click handler act on the page shown. A click changes the local counter and flag, redraws, and
 * posts the change to the server without waiting for the reply.
 */
package com.bm.shushi.share;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.shushi.BaseActivity;
import com.bm.shushi.R;
import com.bm.shushi.ShuShiApplication;
import com.bm.shushi.bean.BaseData;
import com.bm.shushi.bean.ImageBean;
import com.bm.shushi.http.HttpVolleyRequest;
import com.bm.shushi.utils.EncryptionMap;
import com.bm.shushi.view.HackyViewPager;

import java.util.HashMap;
import java.util.List;

public class HorizonDetailActivity extends BaseActivity {
	LinearLayout ll_collect;// 收藏
	LinearLayout ll_good;// 点赞
	private TextView tv_collect_sum;// 收藏总数
	private TextView tv_good_sum;// 点赞总数
	private ImageView iv_star;
	private ImageView iv_parse;
	/**
	 * This is the same list object held by ShuShiApplication, so the counter and flag changes made
	 * here are seen by every other holder of that list.
	 */
	public List<ImageBean> imglist;
	public ViewPagerAdapter adapter;
	private HackyViewPager vp;
	/**
	 * Index of the page on screen; it starts from the "current" extra and is updated on every page
	 * change.
	 */
	private int current;
	private TextView picsum;
	private int from;
	private int sum1;
	private int sum2;
	private String dicname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_hlistdetail);
		Init();
		// Init must run first because it is what reads dicname from the intent.
		initTitleBar(dicname);
	}

	public void Init() {
		from = getIntent().getIntExtra("from", -1);
		current = getIntent().getIntExtra("current", 0);
		// 1111 selects listImage; any other value, including the default -1, selects imglist.
		if(from==1111){
			imglist = ShuShiApplication.getInstance().listImage;
		}else{
			imglist = ShuShiApplication.getInstance().imglist;
		}
		
		dicname = getIntent().getStringExtra("dicname");
		ll_collect = (LinearLayout) findViewById(R.id.ll_collect);
		ll_good = (LinearLayout) findViewById(R.id.ll_good);
		tv_collect_sum = (TextView) findViewById(R.id.tv_collect_sum);
		tv_good_sum = (TextView) findViewById(R.id.tv_good_sum);
		iv_star = (ImageView) findViewById(R.id.iv_star);
		iv_parse = (ImageView) findViewById(R.id.iv_parse);
		picsum = (TextView) findViewById(R.id.picsum);
		vp = (HackyViewPager) findViewById(R.id.viewpager);

		initView();
		initviewpager();
		ll_collect.setOnClickListener(this);
		ll_good.setOnClickListener(this);
	}

	/**
	 * 显示当前图片的点赞、收藏状态
	 */
	public void initView() {
		// An empty list leaves the counters and icons as the layout has them. A flag equal to "0"
		// means not yet praised or collected, and any other value means done.
		if(imglist.size()>0){
		tv_good_sum.setText(imglist.get(current).praise);
		tv_collect_sum.setText(imglist.get(current).collect);
		if (imglist.get(current).ispraise.equals("0")) {
			iv_parse.setImageResource(R.drawable.good);
		} else {
			iv_parse.setImageResource(R.drawable.goods);
		}
		if (imglist.get(current).iscollect.equals("0")) {
			iv_star.setImageResource(R.drawable.star);
		} else {
			iv_star.setImageResource(R.drawable.star1);
		}
		}
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (imglist.size() == 0) {// no image shown: nothing to collect or praise
			return;
		}
		switch (v.getId()) {
		case R.id.ll_collect:
			// collect must hold an integer string for parseInt. Example: "5" with iscollect "0"
			// becomes "6" with iscollect "1", and a second click brings it back to "5".
			sum1 = Integer.parseInt(imglist.get(current).collect);
			if (imglist.get(current).iscollect.equals("0")) {
				sum1 += 1;
				imglist.get(current).collect = String.valueOf(sum1);
				imglist.get(current).iscollect = String.valueOf(1);
				Toast.makeText(this, "收藏成功,+2分!", Toast.LENGTH_SHORT).show();
				// isnum 1 adds and 0 removes; type 1 marks a collect and 0 a praise, as the two
				// cases pass them.
				ParseRequest(current, 1, 1);
			} else {
				sum1 -= 1;
				imglist.get(current).collect = String.valueOf(sum1);
				imglist.get(current).iscollect = String.valueOf(0);
				Toast.makeText(this, "取消收藏,-2分!", Toast.LENGTH_SHORT).show();
				ParseRequest(current, 0, 1);

			}
			initView();
			break;
		case R.id.ll_good:

			sum2 = Integer.parseInt(imglist.get(current).praise);
			if (imglist.get(current).ispraise.equals("0")) {
				sum2 += 1;
				imglist.get(current).praise = String.valueOf(sum2);
				imglist.get(current).ispraise = String.valueOf(1);
				Toast.makeText(this, "点赞成功,+2分!", Toast.LENGTH_SHORT).show();
				ParseRequest(current, 1, 0);
			} else {
				sum2 -= 1;
				imglist.get(current).praise = String.valueOf(sum2);
				imglist.get(current).ispraise = String.valueOf(0);
				Toast.makeText(this, "取消点赞,-2分!", Toast.LENGTH_SHORT).show();
				ParseRequest(current, 0, 0);

			}
			initView();
			break;
		}

	}

	/**
	 * 初始化viewpager
	 */
	private void initviewpager() {
		// Clears any page views left in the pager before the new adapter is attached.
		vp.removeAllViews();

		adapter = new ViewPagerAdapter(HorizonDetailActivity.this, imglist, vp);
		vp.setAdapter(adapter);
		vp.setCurrentItem(current);
		vp.setPageTransformer(true, new ZoomOutPageTransformer());
		// The counter is one-based: index 0 of 12 images shows "1/12".
		picsum.setText((current + 1) + "/" + imglist.size());
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				HorizonDetailActivity.this.current = position;
				int sum = imglist.size();
				picsum.setText((position + 1) + "/" + sum);
				initView();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
	}

	/**
	 * 点赞、收藏
	 * 
	 * @param index
	 * @param collect
	 * @param type
	 */
	public void ParseRequest(int index, int collect, int type) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("imgid", imglist.get(index).imgid);
		map.put("userid", ShuShiApplication.getInstance().userid);
		map.put("isnum", String.valueOf(collect));
		map.put("type", String.valueOf(type));
		map = EncryptionMap.getInstance().encryptMaps(map, false);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		request.HttpVolleyRequestPost("http://api.example/service/project.asmx/update_img_num", map, BaseData.class,
				String.class, successListenenr(), null);
	}

	/**
	 * The reply body is not read, so the counts shown come only from the local change made in
	 * onClick.
	 */
	private Response.Listener<BaseData> successListenenr() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData result) {

			}
		};
	}
}
