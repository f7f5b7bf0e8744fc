/*
 * Feeds a dropdown of contract codes. Each row inflates item_text and shows the contractcode of
 * the User at that position. The list is held by reference, so the caller's later changes appear
 * on the next redraw.
 */
package com.bm.shushi.frist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.shushi.R;
import com.bm.shushi.bean.User;
import com.bm.shushi.utils.ViewHolder;

import java.util.List;

/**
 * 绑定成功页的合同编号下拉列表
 */
public class PopAdapter extends BaseAdapter {
	private Context context;
	private List<User> list;

	public PopAdapter(Context context, List<User> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_text, null);
		}
		TextView tv = ViewHolder.get(convertView, R.id.textview);
		// Only contractcode is shown; the User object itself is still what getItem returns for a
		// clicked row.
		tv.setText(list.get(position).contractcode);
		return convertView;
	}
}
