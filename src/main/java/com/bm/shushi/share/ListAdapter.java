/*
 * Feeds a popup list of categories. Each row shows dicname, and a tap passes the row's position to
 * SentActivity.setText. The list is held by reference, so the caller's changes appear on the next
 * redraw.
 */
package com.bm.shushi.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.shushi.R;
import com.bm.shushi.bean.CategoryBean;
import com.bm.shushi.utils.ViewHolder;

import java.util.List;

/**
 * 晒图分类下拉列表, 点击后回到 SentActivity.setText
 */
public class ListAdapter extends BaseAdapter {
	private Context context;
	private List<CategoryBean> list;

	public ListAdapter(Context context, List<CategoryBean> list, int type) {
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
			convertView = View.inflate(context, R.layout.item_pop, null);
		}
		TextView tv_name = ViewHolder.get(convertView, R.id.pop_title);
		tv_name.setText(list.get(position).dicname);
		// The position goes in the tag so the click handler reads the row's current position after
		// the view has been reused.
		tv_name.setTag(position);
		// The context must be a SentActivity; any other context makes the cast in the click
		// handler throw ClassCastException.
		tv_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SentActivity) context).setText((Integer) v.getTag());
			}
		});
		return convertView;
	}
}
