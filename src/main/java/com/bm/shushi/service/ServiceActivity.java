/*
 * Shows the after-sales contacts for the bound project and places phone calls from them. onCreate
 * builds the views first. If ShuShiApplication marks a project as bound, it posts the contract id
 * to the service-info endpoint; otherwise it offers a dialog that leads to RegisterActivity. The
 * response handler stores the seller name and three numbers in fields, fills the matching rows,
 * and shows a call icon only for the numbers that are present. onClick checks those same fields,
 * so a row dials only after the response has set its number.
 */
package com.bm.shushi.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.bm.shushi.BaseActivity;
import com.bm.shushi.R;
import com.bm.shushi.ShuShiApplication;
import com.bm.shushi.bean.BaseData;
import com.bm.shushi.frist.RegisterActivity;
import com.bm.shushi.http.HttpVolleyRequest;
import com.bm.shushi.utils.DialogUtils;
import com.bm.shushi.utils.EncryptionMap;

import java.util.HashMap;

public class ServiceActivity extends BaseActivity {
	private ImageView service_back;
	private TextView service_title;

	private TextView service_name;// 项目名称
	private TextView service_no;// 合同编号
	private TextView service_ray_telno;// 全程跟踪
	private TextView service_ray_phno;// 售后
	private TextView service_ray_mbno;// 销售

	/**
	 * Set only in the response listener and null until then, which stops the matching row from
	 * dialing.
	 */
	private String allphone;
	private String afterphone;
	private String sellphone;
	private String seller;

	private RelativeLayout service_relall;// 全程
	private RelativeLayout service_relsell;// 销售
	private RelativeLayout service_relafter;// 售后

	private TextView service_seller;
	private TextView service_after;

	private DialogUtils dialog;

	private TextView service_projectno;

	private LinearLayout service_lay;

	private TextView service_all;

	private ImageView phone2;

	private ImageView phone3;

	private ImageView phone1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_service);
		initView();
		if (ShuShiApplication.getInstance().isBindy) {
			getData();
		} else {
			showDialog();
		}

	}

	private void initView() {
		service_back = (ImageView) findViewById(R.id.ibt_top_back);
		service_title = (TextView) findViewById(R.id.tv_center);

		service_lay = (LinearLayout) findViewById(R.id.service_lay);
		service_name = (TextView) findViewById(R.id.service_projectname);
		service_no = (TextView) findViewById(R.id.service_projectno);

		service_relall = (RelativeLayout) findViewById(R.id.service_all);
		service_relafter = (RelativeLayout) findViewById(R.id.service_after);
		service_relsell = (RelativeLayout) findViewById(R.id.service_sell);

		service_ray_telno = (TextView) findViewById(R.id.service_ray_telno);
		service_ray_phno = (TextView) findViewById(R.id.service_ray_phno);
		service_ray_mbno = (TextView) findViewById(R.id.service_ray_mbno);

		service_seller = (TextView) findViewById(R.id.service_seller);
		service_all = (TextView) findViewById(R.id.all);
		service_after = (TextView) findViewById(R.id.after);

		phone1 = (ImageView) findViewById(R.id.phone1);
		phone2 = (ImageView) findViewById(R.id.phone2);
		phone3 = (ImageView) findViewById(R.id.phone3);

		service_name.setText("项目名称: " + ShuShiApplication.getInstance().explain);
		service_no.setText("合同编号: " + ShuShiApplication.getInstance().contractcode);

		// Without a bound project, the header becomes a nationwide service line: the project image
		// is replaced, the contract line shows the number, and the header itself becomes clickable
		// so that onClick can dial that text.
		if(!ShuShiApplication.getInstance().isBindy){
			RelativeLayout service_rel = (RelativeLayout) findViewById(R.id.service_relay);
			ImageView service_projectface = (ImageView) findViewById(R.id.service_projectface);
			service_projectface.setImageResource(R.drawable.tttt);
			service_name.setText("全国统一服务");
			service_no.setText("4001234567");
			service_rel.setOnClickListener(this);
		}
		service_title.setText(getResources().getText(R.string.servicename));
		service_back.setOnClickListener(this);
		service_relall.setOnClickListener(this);
		service_relafter.setOnClickListener(this);
		service_relsell.setOnClickListener(this);

	}

	private void showDialog() {
		dialog = new DialogUtils(this);
		// The dialog shows itself when built; here it gets its text and buttons.
		dialog.setTitle("您还未绑定项目,无法查看售后服务电话\n是否现在绑定?");
		dialog.setNoOnclickListener("否", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.setOkOnclickListener("是", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ServiceActivity.this, RegisterActivity.class);
				// RegisterActivity receives 1005 under the key "from".
				intent.putExtra("from", 1005);
				startActivity(intent);
				dialog.dismiss();
			}
		});
	}

	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("contractid", ShuShiApplication.getInstance().contractid);
		// The parameters go through EncryptionMap before posting; the reply arrives as BaseData
		// through successListenen, and no error listener is passed.
		map = EncryptionMap.getInstance().encryptMaps(map, false);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		request.HttpVolleyRequestPost("http://api.example/service/personal.asmx/get_service_info", map, BaseData.class,
				String.class, successListenen(), null);
	}

	private Response.Listener<BaseData> successListenen() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData result) {
				// username fills the seller label; mobile goes to the sales row, mobile1 to the
				// full-tracking row and mobile2 to the after-sales row, matching the text views
				// they fill below.
				seller = result.data.username;
				sellphone = result.data.mobile;
				allphone = result.data.mobile1;
				afterphone = result.data.mobile2;
				if (ShuShiApplication.getInstance().isBindy) {
					service_seller.setText("销售 (" + seller + ")");

					if (!TextUtils.isEmpty(sellphone)) {
						service_ray_mbno.setText(sellphone);
						phone1.setVisibility(View.VISIBLE);
					}else {
						// INVISIBLE, unlike GONE, keeps the icon's space, so the rows stay aligned
						// whether or not a number came back.
						phone1.setVisibility(View.INVISIBLE);
					}

					if (!TextUtils.isEmpty(afterphone)) {
						service_ray_phno.setText(afterphone);
						phone2.setVisibility(View.VISIBLE);
					}else {
						phone2.setVisibility(View.INVISIBLE);
					}

					if (!TextUtils.isEmpty(allphone)) {
						service_ray_telno.setText(allphone);
						phone3.setVisibility(View.VISIBLE);
					}else {
						phone3.setVisibility(View.INVISIBLE);

					}

					service_lay.setVisibility(View.VISIBLE);
				} else {
					service_projectno.setText(allphone);

				}

				// Measuring with 0, 0 (unspecified mode) gives the full-tracking label its natural
				// width, and that width is then applied to the seller and after-sales labels so
				// the three label columns line up.
				service_all.measure(0, 0);
				RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) service_seller
						.getLayoutParams();
				RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) service_after
						.getLayoutParams();
				lp1.width = service_all.getMeasuredWidth();
				lp2.width = service_all.getMeasuredWidth();
				service_seller.setLayoutParams(lp1);
				service_after.setLayoutParams(lp2);

			}
		};
	}

	@Override
	public void onClick(View v) {
		// The base class gets the click first; the cases below handle this screen's rows.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.service_relay:
			// Dials whatever the header's second line shows, which initView sets to the service
			// number only in the unbound case.
			Tel(service_no.getText().toString().trim());
			break;
		case R.id.service_all:
			// The check uses the field, but the number dialed is read back from the row's text,
			// which the response set to the same value.
			if (!TextUtils.isEmpty(allphone))
				Tel(service_ray_telno.getText().toString().trim());
			break;
		case R.id.service_after:
			if (!TextUtils.isEmpty(afterphone))
				Tel(service_ray_phno.getText().toString().trim());

			break;
		case R.id.service_sell:
			if (!TextUtils.isEmpty(sellphone))
				Tel(service_ray_mbno.getText().toString().trim());

			break;
		}
	}

	private void Tel(String phone) {
		// ACTION_CALL dials at once instead of opening the dialer, and on Android it needs the
		// CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		startActivity(intent);
	}

}
