/*
 * Renders the consultation rows held in a list it shares with MyOnlineActivity. getView reuses or
 * inflates the row layout and fetches its child views through ViewHolder.get. It then shows the
 * avatar, as a rounded bitmap or a default image, and fills in the question and reply texts.
 * Finally the review status in ishide picks the status label, its colour and icon, and whether the
 * reply part of the row is visible.
 */
package com.bm.shushi.usercenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.shushi.R;
import com.bm.shushi.bean.SeekBean;
import com.bm.shushi.utils.ImageUtils;
import com.bm.shushi.utils.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;


public class MyOnlineAdapter extends BaseAdapter{
	/**
	 * The constructor replaces this with the caller's list, so rows the caller adds appear after
	 * notifyDataSetChanged.
	 */
	private List<SeekBean> list = new ArrayList<SeekBean>();
	private Context context;
	public MyOnlineAdapter(Context context, List<SeekBean> list) {
		this.list=list;
		this.context=context;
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
		// The position doubles as the id, because the rows carry no id of their own here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps the texts and visibility of the item it last showed, so each status
		// case below sets all of them again.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_online_child, null);
		}
		ImageView face=ViewHolder.get(convertView, R.id.online_head);
		TextView name=ViewHolder.get(convertView, R.id.online_name);
		TextView qtime=ViewHolder.get(convertView, R.id.online_top_time);
		TextView question=ViewHolder.get(convertView, R.id.online_question);
		TextView answer=ViewHolder.get(convertView, R.id.online_content);
		TextView atime=ViewHolder.get(convertView, R.id.online_result_time);
		TextView status=ViewHolder.get(convertView, R.id.online_result_status);
		status.setVisibility(View.VISIBLE);
		View hengxian=ViewHolder.get(convertView, R.id.online_hengxian);
		ImageView brand=ViewHolder.get(convertView, R.id.online_face);
		// Cleared first so that a recycled row does not show the previous item's avatar while the
		// new one loads.
		face.setImageBitmap(null);
		if (list.get(position).img!=null) {
		ImageLoader.getInstance().displayImage("http://server.example" + list.get(position).img, face,
				ImageUtils.getSpecialOptions(),new ImageLoadingListener(){

					@Override
					public void onLoadingStarted(String arg0, View arg1) {}

					@Override
					public void onLoadingFailed(String arg0, View arg1,FailReason arg2) {}

					@Override
					public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
						ImageView imageView=(ImageView)view;
						imageView.setImageBitmap(ImageUtils.toRoundBitmap(loadedImage));
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {}
			
		});}else{
			face.setImageResource(R.drawable.touxiang);
		}
		name.setText(list.get(position).nickname);
		qtime.setText(list.get(position).addtime);
		question.setText(list.get(position).content);
		answer.setText(list.get(position).replycontent);
		atime.setText(list.get(position).replytime);
		// A switch on a String compares with equals, so ishide must be non-null. A value other
		// than "0", "1" or "2" matches no case, and the row keeps the status and visibility from
		// its last use.
		switch (list.get(position).ishide) {
		// "0" means approved: a green label with the ok icon, and the divider, brand image, reply
		// time and reply text are all shown.
		case "0":
			status.setText("审核通过");
			status.setTextColor(context.getResources().getColor(R.color.statusgreen));
			Drawable ok = context.getResources().getDrawable(R.drawable.ok);
			// setCompoundDrawables draws nothing without bounds, so the icon is set to a 15 by 15
			// square to the left of the text.
			ok.setBounds(0, 0, 15, 15);
			status.setCompoundDrawables(ok, null, null, null);
			
			hengxian.setVisibility(View.VISIBLE);
			brand.setVisibility(View.VISIBLE);
			atime.setVisibility(View.VISIBLE);
			answer.setVisibility(View.VISIBLE);
			break;
		// "1" (pending) and "2" (rejected) differ only in their text, colour and icon; both hide
		// the whole reply part.
		case "1":
			status.setText("待审核");
			status.setTextColor(context.getResources().getColor(R.color.statusorangce));
			Drawable wait = context.getResources().getDrawable(R.drawable.wait);
			wait.setBounds(0, 0, 15, 15);
			status.setCompoundDrawables(wait, null, null, null);
			
			hengxian.setVisibility(View.GONE);
			brand.setVisibility(View.GONE);
			atime.setVisibility(View.GONE);
			answer.setVisibility(View.GONE);
			break;
		case "2":
			status.setText("审核不通过");
			status.setTextColor(context.getResources().getColor(R.color.statusred));
			Drawable no = context.getResources().getDrawable(R.drawable.no);
			no.setBounds(0, 0, 15, 15);
			status.setCompoundDrawables(no, null, null, null);
			
			hengxian.setVisibility(View.GONE);
			brand.setVisibility(View.GONE);
			atime.setVisibility(View.GONE);
			answer.setVisibility(View.GONE);
			break;
		}	
		return convertView;
	}
}
