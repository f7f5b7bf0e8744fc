/*
 * Feeds a list of fixed promotional pictures. Each row inflates item_campaign and shows one
 * drawable from PICS in its iv_image. Reused rows only get their picture swapped.
 */
package com.bm.shushi.campaign;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bm.shushi.R;
import com.bm.shushi.utils.ViewHolder;

/**
 * 活动列表: 固定的活动宣传图 (R.drawable.activity, activity1), 点击由 CampaignActivity 打开活动页面
 */
public class CampaignAdapter extends BaseAdapter {
	/**
	 * The order here sets row order, so position 0 shows the first drawable; getItem returns that
	 * resource id boxed as an Integer.
	 */
	private static final int[] PICS = { R.drawable.activity, R.drawable.activity1 };
	private Context context;

	public CampaignAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return PICS.length;
	}

	@Override
	public Object getItem(int position) {
		return PICS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflation happens only when no view is offered for reuse; a reused row keeps its
			// layout and is only given the picture for the new position.
			convertView = View.inflate(context, R.layout.item_campaign, null);
		}
		ImageView iv = ViewHolder.get(convertView, R.id.iv_image);
		iv.setImageResource(PICS[position]);
		return convertView;
	}
}
