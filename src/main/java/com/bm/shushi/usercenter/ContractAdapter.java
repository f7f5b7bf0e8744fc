/*
 * Backs the contract list with the application-wide listNo, showing each entry's 1-based index and
 * contract code. Tapping a row copies that entry's code, id, project id and explain into the
 * singleton's current-contract fields. It then starts BindyActivity with from=-1, so the next
 * screen reads the chosen contract from the singleton rather than from the intent.
 */
package com.bm.shushi.usercenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.shushi.R;
import com.bm.shushi.ShuShiApplication;
import com.bm.shushi.frist.BindyActivity;
import com.bm.shushi.utils.ViewHolder;

/**
 * 
 * 文件名：ContractAdapter
 * 
 */
public class ContractAdapter extends BaseAdapter {
	private Context mcontext;
	private LayoutInflater mInflater;
	/**
	 * Holds the last computed row count; it is recomputed on every getCount call.
	 */
	private int num;

	public ContractAdapter(Context context) {
		this.mcontext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A single entry whose contractcode is empty is treated as no contracts. For example, size
		// 1 with an empty code gives 0 rows, size 1 with code "A1" gives 1 row, and size 3 gives 3
		// rows.
		if (ShuShiApplication.getInstance().listNo.size() == 1) {// 如果size为一，判断第一条的合同编号是否为空
			if (TextUtils.isEmpty(ShuShiApplication.getInstance().listNo.get(0).contractcode)) {
				num = 0;
			} else {
				num = ShuShiApplication.getInstance().listNo.size();
			}
		} else {
			num = ShuShiApplication.getInstance().listNo.size();
		}
		return num;
	}

	@Override
	public Object getItem(int position) {
		// Rows are looked up in the singleton list by position instead of through this method.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_contract, null);
		}
		TextView sum = ViewHolder.get(convertView, R.id.tv_num);
		TextView code = ViewHolder.get(convertView, R.id.tv_msg);
		if (ShuShiApplication.getInstance().listNo != null) {
			sum.setText(String.valueOf(position + 1));
			code.setText(ShuShiApplication.getInstance().listNo.get(position).contractcode);
			// The row index is stored in the tag so the click listener reads it at tap time from
			// the view that was tapped.
			convertView.setTag(position);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					// All four selection fields are copied from the same listNo entry before the
					// next screen starts.
					ShuShiApplication.getInstance().contractcode = ShuShiApplication.getInstance().listNo.get(pos).contractcode;
					ShuShiApplication.getInstance().contractid = ShuShiApplication.getInstance().listNo.get(pos).contractid;
					ShuShiApplication.getInstance().projectid = ShuShiApplication.getInstance().listNo.get(pos).projectid;
					ShuShiApplication.getInstance().explain = ShuShiApplication.getInstance().listNo.get(pos).explain;
					Intent intent = new Intent(mcontext, BindyActivity.class);
					intent.putExtra("from", -1);
					mcontext.startActivity(intent);
				}
			});
		}
		return convertView;
	}
}
