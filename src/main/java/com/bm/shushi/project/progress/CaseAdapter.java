/*
 * Lists the site-positioning steps of a node as numbered rows, one per CaseBean. Each row gets a
 * completed or not-completed label and colours chosen by its state, and a side line stretched to
 * match the row's text height.
 */
package com.bm.shushi.project.progress;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.shushi.R;
import com.bm.shushi.bean.CaseBean;
import com.bm.shushi.utils.Logger;
import com.bm.shushi.utils.ViewHolder;

import java.util.List;

public class CaseAdapter extends BaseAdapter 
{
	/**
	 * Shared with the activity that fills it; getCount reads its current size each time.
	 */
	private List<CaseBean>list;
	private Context context;
	public CaseAdapter(Context context,List<CaseBean>list){
		this.list=list;
		this.context=context;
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

	
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if(convertView==null){
			convertView=View.inflate(context, R.layout.item_case_child,null);
		}
		TextView case_name=ViewHolder.get(convertView, R.id.case_rel_content);
		TextView case_statu=ViewHolder.get(convertView, R.id.case_lay_status);
		TextView case_num=ViewHolder.get(convertView, R.id.case_num);
		TextView case_line=ViewHolder.get(convertView, R.id.case_status);
		LinearLayout case_ll=ViewHolder.get(convertView, R.id.case_ll);
		RelativeLayout case_lay=ViewHolder.get(convertView, R.id.case_lay);
		// Rows are numbered from 1, so position 0 shows 1.
		case_num.setText(position+1+"");
		// State "1" means completed and gets the orange and yellow styling; any other value,
		// including an empty string, gets the grey and red not-completed styling.
		if (list.get(position).state.equals("1")) {
			case_statu.setText("已完成");
			case_statu.setTextColor(context.getResources().getColor(R.color.orangce_r));
			case_num.setBackground(context.getResources().getDrawable(R.drawable.yellowbg));
			case_line.setBackgroundColor(context.getResources().getColor(R.color.yellow));

		}else {
			case_statu.setText("未完成");
			case_statu.setTextColor(context.getResources().getColor(R.color.huise));
			case_num.setBackground(context.getResources().getDrawable(R.drawable.redbg));
			case_line.setBackgroundColor(context.getResources().getColor(R.color.red));

		}
		case_name.setText(list.get(position).explain);
		// measure(0, 0) passes an UNSPECIFIED spec in both directions, so the text view reports
		// its natural height for the new text before layout runs.
		case_name.measure(0, 0);
		int h=case_name.getMeasuredHeight();
		Logger.e("鬼见愁"+position, list.get(position).state);
		case_ll.measure(0, 0);
		RelativeLayout.LayoutParams lp= (RelativeLayout.LayoutParams) case_line.getLayoutParams();
		RelativeLayout.LayoutParams lp1= (RelativeLayout.LayoutParams) case_lay.getLayoutParams();
		// The status line and the row container both get the measured block height plus twice the
		// text height. For example, a 120 px block and 30 px text give 180 px.
		lp.height=case_ll.getMeasuredHeight()+h*2;
		lp1.height=case_ll.getMeasuredHeight()+h*2;
		case_line.setLayoutParams(lp);
		case_lay.setLayoutParams(lp1);

		return convertView;
	}

}
