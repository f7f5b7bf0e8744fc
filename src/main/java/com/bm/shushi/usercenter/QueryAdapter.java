/*
 * Feeds an ExpandableListView of payments in two levels: each PayBean is a group headed by its
 * dicname, each entry of its nodelist is a child, and each child holds a NoScrollListView whose
 * rows come from a fresh ItemAdapter built over that node's amountlist. Groups and children are
 * addressed purely by position, so the backing list must not change shape without
 * notifyDataSetChanged or a new adapter. Each payment row's pay button puts the chosen Money on
 * the application singleton and opens CheckstandActivity with the amount and the node label.
 */
package com.bm.shushi.usercenter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bm.shushi.R;
import com.bm.shushi.ShuShiApplication;
import com.bm.shushi.bean.Money;
import com.bm.shushi.bean.PayBean;
import com.bm.shushi.project.progress.CheckstandActivity;
import com.bm.shushi.utils.ViewHolder;
import com.bm.shushi.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

public class QueryAdapter extends BaseExpandableListAdapter {

	
	private LayoutInflater mInflater;

	private Context mcontext;

	/**
	 * Holds the dicname of the group whose header was bound most recently, since getGroupView
	 * overwrites it on every call.
	 */
	private String name;

	/**
	 * Overwritten by each getChildView call with the title view of the child bound last.
	 */
	private TextView title;
	private List<PayBean> list = new ArrayList<PayBean>();
	public QueryAdapter(Context mcontext, List<PayBean> list) {
		this.list = list;
		this.mcontext = mcontext;
		mInflater = LayoutInflater.from(mcontext);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The views below read their data from list by position instead of through this method.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled child view keeps its inner list view; a new one is inflated only when
			// none is passed in.
			convertView = View.inflate(mcontext, R.layout.item_pay_child, null);
		}
		NoScrollListView mylistview = ViewHolder.get(convertView, R.id.mylistview);
		// A new ItemAdapter is built on every bind, so its unpaid flag starts false for each node.
		// Its label joins dicname and nodename with no separator, e.g. "Plumbing" and "Stage 1"
		// give "PlumbingStage 1".
		ItemAdapter adapter = new ItemAdapter(mcontext,
				list.get(groupPosition).nodelist.get(childPosition).amountlist,list.get(groupPosition).dicname+list.get(groupPosition).nodelist.get(childPosition).nodename,
				ViewHolder.<TextView>get(convertView, R.id.tv_pr_title));
		mylistview.setAdapter(adapter);
		title = ViewHolder.get(convertView, R.id.tv_pr_title);
		title.setText(list.get(groupPosition).nodelist.get(childPosition).nodename);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count is the node count of that group; an empty nodelist gives a header with
		// no children.
		return list.get(groupPosition).nodelist.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_query_pay, null);
		}
		TextView dicname = ViewHolder.get(convertView, R.id.tv_title);
		dicname.setText(list.get(groupPosition).dicname);
		name = list.get(groupPosition).dicname;
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// False because the ids are plain positions, which shift when list changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	public class ItemAdapter extends BaseAdapter{

		private List<Money> mlist;
		private Context context;
		private String nodename;
		private boolean iszhifu;// 本节点有未付款项
		private TextView title;// 本节点的标题
		public ItemAdapter(Context context,List<Money> mlist,String nodename,TextView title) {
			this.mlist = mlist;
			this.context = context;
			this.nodename = nodename;
			this.title = title;
		}

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			if(view==null){
				view = View.inflate(context, R.layout.item_pay, null);
			}
			TextView pianhao = ViewHolder.get(view, R.id.tv_bianhao);
			TextView fukuan = ViewHolder.get(view, R.id.tv_pay1);
			View ll_time = ViewHolder.get(view, R.id.ll_time1);
			TextView time = ViewHolder.get(view, R.id.tv_time1);
			TextView status = ViewHolder.get(view, R.id.tv_status);
			TextView tv = ViewHolder.get(view, R.id.zhifu1);
			View ll_expain1 = ViewHolder.get(view, R.id.ll_expain1);
			TextView tv_expain1 = ViewHolder.get(view, R.id.tv_expain1);
			
			pianhao.setText(mlist.get(position).subcode);
			fukuan.setText(mlist.get(position).amount+"元");
			status.setText(mlist.get(position).state);
			time.setText(mlist.get(position).okdate);
		
			// The position travels in the tag so the click handler reads the row this recycled
			// view currently shows.
			tv.setTag(position);
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int pos = (Integer)v.getTag();
					Intent intent1 = new Intent(context, CheckstandActivity.class);
					// CheckstandActivity gets the whole Money through the application singleton;
					// only the amount and the label go in the intent.
					ShuShiApplication.getInstance().money = mlist.get(pos);
					intent1.putExtra("money", mlist.get(pos).amount);
					intent1.putExtra("nodename", nodename); // this row's category + node: name is the last group drawn
					context.startActivity(intent1);
				}
			});
			// The flag is never cleared inside this adapter, so once a row with state "0" is bound
			// the node title stays blue; e.g. rows with states "1", "0", "1" leave it blue from
			// the second row on.
			if(mlist.get(position).state.equals("0")){
				iszhifu = true;
			}
			if(iszhifu){
				title.setTextColor(mcontext.getResources().getColor(R.color.blue));
			}else{
				title.setTextColor(mcontext.getResources().getColor(R.color.pay));
			}
			
			// An empty explanation hides its row, which matters because the view may be recycled
			// from a row that showed one.
			if(mlist.get(position).explain.length()>0){
				ll_expain1.setVisibility(View.VISIBLE);
				tv_expain1.setText(mlist.get(position).explain);
			}else{
				ll_expain1.setVisibility(View.GONE);
			}
			// Only "0" and "1" set visibility and status text here; any other state keeps the raw
			// state text set above and whatever visibility the recycled view last had.
			switch (mlist.get(position).state) {
			case "0":
				tv.setVisibility(View.VISIBLE);
				ll_time.setVisibility(View.GONE);
				status.setText("未完成");
				status.setTextColor(context.getResources().getColor(R.color.content_color));
				break;
			case "1":
				tv.setVisibility(View.GONE);
				ll_time.setVisibility(View.VISIBLE);
				status.setText("已完成");
				status.setTextColor(context.getResources().getColor(R.color.orangce));
				break;
			default:
				break;
			}
			return view;
		}
		
	}

}
