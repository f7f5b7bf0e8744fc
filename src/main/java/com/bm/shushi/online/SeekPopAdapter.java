/*
 * Backs the consult-type dropdown of OnlineSendActivity, showing the entries from index 1 onward
 * by offsetting every position by one. Tapping a row writes the choice into the shared type label,
 * shows the email row only for "投诉", and stores the type application-wide. It then swaps that
 * entry into index 0 and closes the static dropdown through OnlineSendActivity.pop.
 */
package com.bm.shushi.online;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.shushi.R;
import com.bm.shushi.ShuShiApplication;
import com.bm.shushi.bean.SeekType;
import com.bm.shushi.utils.ViewHolder;

import java.util.List;

/**
 * Lists the consult types except the currently selected one, which is kept at index 0.
 */
public class SeekPopAdapter extends BaseAdapter {
	private Context mContext;
	private List<SeekType> typeList;
	private TextView tv;
	private LinearLayout ll_email;
	private boolean bool;

	public SeekPopAdapter(Context context,List<SeekType> typeList,TextView tv,LinearLayout ll_email) {
		mContext = context;
		this.typeList=typeList;
		this.tv=tv;
		this.ll_email=ll_email;
	}

	public int getCount() {
		// Example: with four types in the list there are three rows, and positions 0 to 2 show
		// indices 1 to 3.
		return typeList.size()-1;
	}

	public Object getItem(int position) {
		return typeList.get(position+1);
	}

	public long getItemId(int position) {
		
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext,R.layout.item_pop, null);
		}
		
		TextView tv_name = ViewHolder.get(convertView,R.id.pop_title);
		tv_name.setText(typeList.get(position+1).dicname);
		// The tag holds the list index, so the click listener reads the entry this row shows now,
		// even after the view is reused.
		tv_name.setTag(position+1);
		tv_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos=(Integer) v.getTag();
				tv.setText(typeList.get(pos).dicname);
				if(typeList.get(pos).dicname.equals("投诉")){
					ll_email.setVisibility(View.VISIBLE);
				}else{
					ll_email.setVisibility(View.GONE);
				}
				ShuShiApplication.getInstance().currdicid=typeList.get(pos).dicid;
				ShuShiApplication.getInstance().currdicidname=typeList.get(pos).dicname;
				// swap the chosen type with the one at index 0
				SeekType type=new SeekType();
				type.dicid=typeList.get(0).dicid;
				type.dicname=typeList.get(0).dicname;
				typeList.get(0).dicid=typeList.get(pos).dicid;
				typeList.get(0).dicname=typeList.get(pos).dicname;
				typeList.get(pos).dicid=type.dicid;
				typeList.get(pos).dicname=type.dicname;
				notifyDataSetChanged();
				// Nulling the static field lets the next tap on the type row in OnlineSendActivity
				// build a fresh dropdown.
				OnlineSendActivity.pop.dismiss();
				OnlineSendActivity.pop=null;
		  }
		});
		return convertView;
	}

}
