/*
 * Checkout screen: it shows the total passed in the "money" extra, lets the user tick one of two
 * payment rows, and starts WeChat or Alipay payment from the pay button. The payment identifiers
 * and the charged amount come from the app-wide money record on ShuShiApplication, not from the
 * intent.
 */
package com.bm.shushi.project.progress;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.shushi.BaseActivity;
import com.bm.shushi.R;
import com.bm.shushi.ShuShiApplication;
import com.bm.shushi.frist.BindyActivity;
import com.bm.shushi.utils.CommonUtils;
import com.bm.shushi.weixin.PayActivity;

public class CheckstandActivity extends BaseActivity {
	private ImageView back;
	private TextView title;
	private TextView check_commit;
	private TextView check_count;
	private RelativeLayout rel_pay1;
	private RelativeLayout rel_pay2;
	private ImageView check_paybg1;
	private ImageView check_paybg2;
	/**
	 * Starts at 1, so paying without touching either row takes the WeChat path.
	 */
	private int payWay = 1;
	private String money;
	/**
	 * Node name from the intent; it is passed through to the Alipay call.
	 */
	private String nodename;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_check);
		initHead();
		initView();
	}

	private void initHead() {
		try {
			money=getIntent().getStringExtra("money");
		} catch (Exception e) {

		}
		nodename=getIntent().getStringExtra("nodename");
		back = (ImageView) findViewById(R.id.ibt_top_back);
		title = (TextView) findViewById(R.id.tv_center);

		title.setText("收银台");
		// The activity itself is the click listener for every control, and onClick dispatches by
		// view id.
		back.setOnClickListener(this);
	}

	private void initView() {
		rel_pay1 = (RelativeLayout) findViewById(R.id.check_rel_pay);
		rel_pay2 = (RelativeLayout) findViewById(R.id.check_lay_pay);
		check_paybg1 = (ImageView) findViewById(R.id.check_rel_pay_check);
		check_paybg2 = (ImageView) findViewById(R.id.check_lay_pay_check);
		check_count = (TextView) findViewById(R.id.check_count);
		check_commit = (TextView) findViewById(R.id.check_pay);
		// The shown total is only the intent value; the amount sent to Alipay is read later from
		// the money record.
		check_count.setText("总价: " + money + "元");

		rel_pay1.setOnClickListener(this);
		rel_pay2.setOnClickListener(this);
		check_commit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_rel_pay:
			choice(1);
			break;
		case R.id.check_lay_pay:
			choice(2);
			break;
		case R.id.check_pay:
			gotoPayByChoice(payWay);
			break;
		case R.id.ibt_top_back:
			finish();
			break;
		}
	}

	// 跳转到另一个界面
	private void gotoOtherActivity(Class<BindyActivity> cls, int from) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("from", from);
		startActivity(intent);
	}

	// 选择支付方式
	private void choice(int i) {
		// Row 1 is the WeChat row and row 2 the Alipay row, matching gotoPayByChoice. Any other
		// value changes payWay but neither check image.
		payWay = i;
		switch (i) {
		case 1:
			check_paybg1.setImageResource(R.drawable.checkon);
			check_paybg2.setImageResource(R.drawable.checkoff);
			break;
		case 2:
			check_paybg1.setImageResource(R.drawable.checkoff);
			check_paybg2.setImageResource(R.drawable.checkon);
			break;
		}
	}

	// 选择支付途径
	private void gotoPayByChoice(int payWay) {
		// Values other than 1 and 2 start no payment.
		switch (payWay) {
		case 1:
			payByWX();
			break;
		case 2:
			payByZFB();
			break;
		}
	}

	// 支付宝支付
	@SuppressWarnings("deprecation")
	private void payByZFB() {
		// Payment starts only when subcode is non-empty; otherwise the button does nothing. The
		// call passes the subcode, node name, explain text and amount of the money record.
		if (!TextUtils.isEmpty(ShuShiApplication.getInstance().money.subcode))
			CommonUtils
					.paySDK("http://oa.demo-site.example/ashx/alipay.ashx", this,
							ShuShiApplication.getInstance().money.subcode,nodename,ShuShiApplication.getInstance().money.explain,
							ShuShiApplication.getInstance().money.amount);

	}

	// 微信支付
	private void payByWX() {
		// WeChat payment needs a non-empty subid. A PayActivity instance is created directly only
		// to call weiXinPay with this activity as the context.
		if (!TextUtils.isEmpty(ShuShiApplication.getInstance().money.subid)) {
			PayActivity pay=new PayActivity();
			pay.weiXinPay(this,ShuShiApplication.getInstance().money.subid);
		}
	}
}
