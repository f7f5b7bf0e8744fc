/*
 * Shows one collected picture passed in through the intent and lets the user remove it from their
 * collection. init reads the CollectBean, starts loading its image and routes the back button, the
 * right-hand icon and the picture itself to onClick. Tapping the right-hand icon opens a dialog
 * and posts an encrypted update request. The success listener closes the dialog, shows a toast and
 * finishes; the error and failure callbacks only close the dialog and leave the screen open.
 */
package com.bm.shushi.usercenter;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.shushi.BaseActivity;
import com.bm.shushi.R;
import com.bm.shushi.ShuShiApplication;
import com.bm.shushi.bean.BaseData;
import com.bm.shushi.bean.CollectBean;
import com.bm.shushi.http.HttpVolleyRequest;
import com.bm.shushi.utils.EncryptionMap;
import com.bm.shushi.utils.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;


public class MyCollectPicActivity extends BaseActivity {
	/**
	 * Kept as fields because the click handler and the network callbacks reach them after init has
	 * returned.
	 */
	private ImageView ibt_top_back,iv_right,iv_pic;
	private Dialog dialog;
	private CollectBean cbean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_collect_pic);
		init();
	}

	private void init() {
		ibt_top_back=(ImageView) findViewById(R.id.ibt_top_back);
		iv_right=(ImageView) findViewById(R.id.iv_right);
		iv_pic=(ImageView) findViewById(R.id.iv_pic);
		// The extra under "url" holds the whole CollectBean, not a URL string. It must be non-null
		// here, because imgsrc is read right away and NumRequest later reads imgid.
		cbean=(CollectBean) getIntent().getSerializableExtra("url");
		if (cbean.imgsrc!=null) {
			// imgsrc is a server-relative path, so it is appended to the host before loading.
			ImageLoader.getInstance().displayImage("http://server.example" + cbean.imgsrc, iv_pic, ImageUtils.getSpecialOptions());
		}
		
		ibt_top_back.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		iv_pic.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ibt_top_back:
			finish();
			break;
		case R.id.iv_right:
			// The dialog is created before the request is sent because the success, error and
			// failure callbacks all dismiss it.
			showDialogs();
			NumRequest();
			break;
		case R.id.iv_pic:
			finish();
			break;
		}
	}
	private void showDialogs() {

		dialog=new Dialog(this);
		dialog.setTitle("正在删除。。。");
		dialog.show();
	}
	private void NumRequest() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("imgid", cbean.imgid);
		map.put("userid", ShuShiApplication.getInstance().userid);
		// type "1" and isnum "0" are the same values MycollectActivity sends when it removes a
		// collection.
		map.put("type", "1");
		map.put("isnum","0");
		// The plain parameters are replaced by the encrypted map, and only that map is posted.
		map = EncryptionMap.getInstance().encryptMaps(map, false);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		request.HttpVolleyRequestPost("http://server.example/service/project.asmx/update_img_num", map, BaseData.class, null,successListenen1(), new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				dialog.dismiss();
			}
		});
		request.setOnResposeListener(new HttpVolleyRequest.OnResposeListener() {

			@Override
			public void OnFailData(String error) {
				dialog.dismiss();
			}

			@Override
			public void OnEmptyData() {
			}
		});
	}
	private Response.Listener<BaseData> successListenen1() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData result) {
				dialog.dismiss();
				 Toast.makeText(MyCollectPicActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				finish();
			}



		};
	
	}
	}
