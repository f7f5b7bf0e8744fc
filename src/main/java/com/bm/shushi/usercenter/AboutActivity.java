/*
 * Shows the about screen: four rows, each opening WebViewActivity with a fixed page address under
 * "url" and a string resource title under "flag". onCreate clears three shared flags on the
 * application singleton before building the view. init then makes the activity itself the click
 * listener for every row, so all taps are routed by view id through onClick.
 */
package com.bm.shushi.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.bm.shushi.BaseActivity;
import com.bm.shushi.R;
import com.bm.shushi.ShuShiApplication;
import com.bm.shushi.view.WebViewActivity;

/**
 * 
 * 文件名：AboutActivity
 * 功能描述：关于软件
 * 
 */
public class AboutActivity extends BaseActivity {
	/**
	 * These are the four tappable rows; each is bound in init and handled by one case in onClick.
	 */
	private RelativeLayout rl_agree, rl_yinsi, rl_gongneng, rl_banquan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared isChange, isCollect and isShare flags are reset to false every time this
		// screen is created, so any screen that reads them afterwards sees false.
		ShuShiApplication.getInstance().isChange = false;
		ShuShiApplication.getInstance().isCollect = false;
		ShuShiApplication.getInstance().isShare = false;
		setContentView(R.layout.ac_about);
		initTitleBar("关于软件");
		init();
	}

	private void init() {
		rl_agree = (RelativeLayout) findViewById(R.id.rl_agreement);
		rl_yinsi = (RelativeLayout) findViewById(R.id.rl_yinsi);
		rl_gongneng = (RelativeLayout) findViewById(R.id.rl_gongneng);
		rl_banquan = (RelativeLayout) findViewById(R.id.rl_banquan);
		// The activity serves as the listener for all four rows, so each tap lands in onClick
		// below.
		rl_agree.setOnClickListener(this);
		rl_yinsi.setOnClickListener(this);
		rl_gongneng.setOnClickListener(this);
		rl_banquan.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base-class handler runs first. Any id that no case below matches gets no further
		// action here.
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.rl_agreement:// 注册协议
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", "http://portal.example/about/regist.html");
			// "flag" carries a display string here, not a number. The cases differ only in the
			// page address and the string resource.
			intent.putExtra("flag", getResources().getString(R.string.agree));
			startActivity(intent);
			break;
		case R.id.rl_yinsi:// 隐私政策
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", "http://portal.example/about/policy.html");
			intent.putExtra("flag", getResources().getString(R.string.policytv));
			startActivity(intent);
			break;
		case R.id.rl_gongneng:// 功能简介
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", "http://portal.example/about/intro.html");
			intent.putExtra("flag", getResources().getString(R.string.gongneng));
			startActivity(intent);
			break;
		case R.id.rl_banquan:// 版权声明
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", "http://portal.example/about/copyright.html");
			intent.putExtra("flag", getResources().getString(R.string.banquan));
			startActivity(intent);
			break;
		}
	}
}
