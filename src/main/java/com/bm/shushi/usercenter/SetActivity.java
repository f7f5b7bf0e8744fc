/*
 * Settings screen with four actions: a manual update check, a push-reminder toggle, an about page
 * and sign-out. The reminder state lives in the application's msgReminder flag, is saved to shared
 * preferences and is mirrored to the push service on every toggle. Sign-out blanks the saved
 * credentials, opens the login screen and then calls the application's exit().
 */
package com.bm.shushi.usercenter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bm.shushi.BaseActivity;
import com.bm.shushi.R;
import com.bm.shushi.ShuShiApplication;
import com.bm.shushi.constant.Constant;
import com.bm.shushi.frist.LoginActivity;
import com.bm.shushi.utils.OneBtnDialog;
import com.bm.shushi.utils.SharedPreferencesHelper;
import com.bm.shushi.utils.TwoBtnDialog;
import com.bm.shushi.view.WebViewActivity;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SetActivity extends BaseActivity {
	private RelativeLayout rl_gengxin;
	private RelativeLayout rl_about_us;
	private ImageView iv_change;
	private Dialog dlg;
	private TextView quit;
	private Dialog dlg_two;
	/**
	 * Fetched after init in onCreate; only the click handlers use it, so it is set before any of
	 * them can run.
	 */
	private SharedPreferencesHelper sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShuShiApplication.getInstance().isChange = false;
		ShuShiApplication.getInstance().isCollect = false;
		ShuShiApplication.getInstance().isShare = false;
		setContentView(R.layout.ac_set);
		initTitleBar("设置");
		init();
		sp = ShuShiApplication.getInstance().getSp();
	}

	private void init() {
		rl_gengxin = (RelativeLayout) findViewById(R.id.rl_gengxin);
		rl_about_us = (RelativeLayout) findViewById(R.id.rl_about_us);
		iv_change = (ImageView) findViewById(R.id.iv_change);
		quit = (TextView) findViewById(R.id.quit);
		// The switch image reflects the flag as it stands when the screen opens: change for on,
		// un_change for off.
		if (ShuShiApplication.getInstance().msgReminder) {
			iv_change.setBackgroundResource(R.drawable.change);
		} else {
			iv_change.setBackgroundResource(R.drawable.un_change);
		}
		rl_gengxin.setOnClickListener(this);
		rl_about_us.setOnClickListener(this);
		iv_change.setOnClickListener(this);
		quit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_gengxin:
			// The listener is registered before forceUpdate so the result of this check reaches
			// this callback.
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(SetActivity.this,
								updateInfo);
						break;
					case 1: // has no update
						dlg = new OneBtnDialog(SetActivity.this, "提示",
								"当前版本已为最新", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dlg.dismiss();
									}
								});
						dlg.show();
						dlg.setCanceledOnTouchOutside(false);
						break;
					case 2: // none wifi
						Toast.makeText(SetActivity.this, "没有wifi连接， 只在wifi下更新",
								Toast.LENGTH_SHORT).show();
						break;
					case 3: // time out
						Toast.makeText(SetActivity.this, "连接超时,请检查网络状态",
								Toast.LENGTH_SHORT).show();
						break;
					}
				}
			});
			// Starts the check; the answer arrives later in the listener set above.
			UmengUpdateAgent.forceUpdate(this);
			break;
		case R.id.iv_change:
			// Flips the flag, swaps the image and persists the new value under SP_USERREMIND so it
			// survives a restart.
			if (ShuShiApplication.getInstance().msgReminder) {
				iv_change.setBackgroundResource(R.drawable.un_change);
				ShuShiApplication.getInstance().msgReminder = false;
				sp.putBooleanValue(Constant.SP_USERREMIND,
						ShuShiApplication.getInstance().msgReminder);
			} else {
				iv_change.setBackgroundResource(R.drawable.change);
				ShuShiApplication.getInstance().msgReminder = true;
				sp.putBooleanValue(Constant.SP_USERREMIND,
						ShuShiApplication.getInstance().msgReminder);
			}
			// Push delivery is then resumed or stopped to match the new flag.
			if (ShuShiApplication.getInstance().msgReminder) {
				JPushInterface.resumePush(this);
			} else {
				JPushInterface.stopPush(this);
			}
			break;
		case R.id.rl_about_us:
			Intent intent = new Intent(this, WebViewActivity.class);
			// WebViewActivity receives the page address as "url" and the about_us string as
			// "flag".
			intent.putExtra("url", "http://oa.company.example/about/about.html");
			intent.putExtra("flag", getResources().getString(R.string.about_us));
			startActivity(intent);
			break;
		case R.id.quit:
			dlg_two = new TwoBtnDialog(SetActivity.this, "是否退出?",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.btn_left:
								dlg_two.dismiss();
								break;
							case R.id.btn_right:
								dlg_two.dismiss();
								// The saved name and password are overwritten with empty strings
								// before leaving for the login screen.
								sp.putValue(Constant.SP_KEY_NAME, "");
								sp.putValue(Constant.SP_KEY_PWD, "");
								Intent intent = new Intent();
								intent.setClass(SetActivity.this, LoginActivity.class);
								startActivity(intent);
								ShuShiApplication.getInstance().exit();
								break;
							}
						}
					});
			dlg_two.show();
			break;
		default:
			break;
		}
	}

}
