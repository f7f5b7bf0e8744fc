/*
 * Binds payment rows of Money items, each showing the amount, the date, an optional note and
 * whether the payment is finished. Unfinished rows show a pay button that opens the checkout
 * screen.
 */
package com.bm.shushi.project.progress;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.shushi.R;
import com.bm.shushi.bean.Money;
import com.bm.shushi.utils.ViewHolder;

import java.util.List;

public class ChildAdapter extends BaseAdapter {
	/**
	 * Read by position on every getView, so the caller's changes to it appear after
	 * notifyDataSetChanged.
	 */
	private List<Money> list;
	private Context context;
	private int parentposition;
	public ChildAdapter(Context context,List<Money> list){
		this.context=context;
		this.list=list;
	}


	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_detail_child, null);
		}
		TextView detail_money = ViewHolder.get(convertView,
				R.id.detail_lay_count1);
		TextView detail_time = ViewHolder.get(convertView,
				R.id.detail_lay_count2);
		TextView detail_say = ViewHolder.get(convertView,
				R.id.detail_lay_count3);
		TextView detail_status = ViewHolder.get(convertView,
				R.id.detail_lay_count4);
		View detail_child_rel = ViewHolder.get(convertView, R.id.detail_child_rel);
		View detail_pay = ViewHolder.get(convertView,
				R.id.detail_lay_pay);
		detail_money.setText(list.get(position).amount);
		detail_time.setText(list.get(position).okdate);

		// 备注,有就显示,没有隐藏
		if (list.get(position).explain.length()>0) {
			detail_say.setText(list.get(position).explain);
			detail_child_rel.setVisibility(View.VISIBLE);
		} else {
			detail_child_rel.setVisibility(View.GONE);
		}

		// 支付状态
		if (list.get(position).state.equals("0")) {
			detail_status.setText("未完成");
			detail_status.setTextColor(context.getResources().getColor(R.color.huise));
			detail_pay.setVisibility(View.VISIBLE);

		} else {
			detail_status.setText("已完成");
			detail_pay.setVisibility(View.GONE);
		}

		// 点击事件
		detail_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No extras are added; CheckstandActivity takes its payment ids and amount from
				// the app-wide money record.
				Intent intent=new Intent(context, CheckstandActivity.class);
				context.startActivity(intent);
			}
		});

		return convertView;

	}
}
