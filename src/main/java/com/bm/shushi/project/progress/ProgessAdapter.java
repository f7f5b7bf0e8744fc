/*
 * Lists project categories with a progress bar and an icon per row; tapping a row opens
 * ProgessDetailActivity at that row's position. Progress arrives as a fraction string and is
 * turned into a percentage, which also picks the bar's colour.
 */
package com.bm.shushi.project.progress;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bm.shushi.R;
import com.bm.shushi.bean.Project;
import com.bm.shushi.utils.ImageUtils;
import com.bm.shushi.utils.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ProgessAdapter extends BaseAdapter 
{
	private List<Project>list=new ArrayList<>();
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Scratch values for the current row, overwritten on each getView call.
	 */
	double p;
	int progress;
	private Dialog dialog;
	public ProgessAdapter(Context context,List<Project>list){
		inflater = LayoutInflater.from(context);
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if(convertView==null){
			convertView=View.inflate(context, R.layout.item_progess_child,null);
		}
		ProgressBar progess=ViewHolder.get(convertView, R.id.progess_pb);
		TextView count=ViewHolder.get(convertView, R.id.progess_count);
		ImageView face=ViewHolder.get(convertView, R.id.progess_face);
		TextView name=ViewHolder.get(convertView, R.id.progess_name);
		
		p = Double.parseDouble(list.get(position).progress);
		// The fraction is scaled and truncated: "0.456" gives 45.6 and then 45, and "1" gives 100.
		progress = (int) (p * 100);
		count.setText(""+progress);
		progess.setProgress(progress);
		// 1 to 99 gets the red bar and exactly 100 the orange one. 0, or anything outside 0 to
		// 100, gets the grey one.
		if ((progress > 0)&&(progress < 100)) {
			progess.setProgressDrawable(context.getResources().getDrawable(
					R.drawable.shape_progressbar_bg_red));
		} else if (progress == 100) {
			progess.setProgressDrawable(context.getResources().getDrawable(
					R.drawable.shape_progressbar_bg_orangle));
		}else {
			progess.setProgressDrawable(context.getResources().getDrawable(
					R.drawable.shape_progressbar_bg_hui));
		}
		// Icon paths are relative, so the service host is prepended.
		ImageLoader.getInstance().displayImage("http://oa.demo-site.example"+list.get(position).icon,face,ImageUtils.getSpecialOptions());
		name.setText(list.get(position).dicname);
		// Copied into finals so the listener made for this bind keeps this row's dicid and
		// position.
		final String currdicid=list.get(position).dicid;
		final int p=position;
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialogs(context);
				 // currpage carries the tapped position to the detail screen, and dicid carries
				 // the category.
				 gotoOtherActivity(currdicid,p);
			}
		});
		return convertView;
	}
	private void showDialogs(Context context) {
		dialog = new Dialog(context);
		dialog.setTitle("正在加载。。。");
		dialog.show();
	}
	private void gotoOtherActivity(String currdicid, int p) {
		Intent intent=new Intent(context, ProgessDetailActivity.class);
		intent.putExtra("dicid", currdicid);
		intent.putExtra("currpage", p);
		context.startActivity(intent);
		// The dialog is dismissed as soon as startActivity returns, which is before the new screen
		// appears, since startActivity only queues the launch.
		dialog.dismiss();
	}

}
