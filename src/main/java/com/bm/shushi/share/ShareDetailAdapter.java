/*
 * Adapter for the comment rows of ShareDetailActivity. It keeps the activity's list by reference,
 * so the activity's clear, addAll and notifyDataSetChanged are what refresh it. Rows are recycled
 * through convertView, and their children are found with ViewHolder.get.
 */
package com.bm.shushi.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.shushi.R;
import com.bm.shushi.bean.CommentBean;
import com.bm.shushi.utils.ImageUtils;
import com.bm.shushi.utils.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/** 
 * @todo (晒图详情-adapter) 
 */
public class ShareDetailAdapter extends BaseAdapter{
	private Context mcontext;
	/**
	 * The caller's list, which the caller mutates; getCount and getView read it live.
	 */
	private List<CommentBean> datas;
	private LayoutInflater mInflater;
	
	public  ShareDetailAdapter(Context context,List<CommentBean> list) {
		this.mcontext=context;
		this.datas=list;
		this.mInflater=LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when there is no recycled view, and it is inflated without a
			// parent.
			convertView = mInflater.inflate(R.layout.item_sharedetail, null);
		}
		ImageView iv_touxiang=ViewHolder.get(convertView, R.id.iv_touxiang);
		TextView tv_nick_name=ViewHolder.get(convertView, R.id.tv_nick_name);
		TextView tv_time=ViewHolder.get(convertView, R.id.tv_time);
		TextView tv_content=ViewHolder.get(convertView, R.id.tv_content);
		
		CommentBean data=datas.get(position);
		// A null entry leaves whatever the recycled row last showed.
		if(data!=null){
			// Clearing the image first stops a recycled row from showing another comment's avatar
			// while the new one loads. A null img uses the touxiang drawable, and a loaded image
			// is rounded.
			iv_touxiang.setImageBitmap(null);
			if (data.img != null) {
				ImageLoader.getInstance().displayImage("http://oa.app-server.example" + data.img, iv_touxiang, ImageUtils.getSpecialOptions(), new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						ImageView imageView = (ImageView) view;// 显示为圆形头像
						imageView.setImageBitmap(ImageUtils.toRoundBitmap(loadedImage));
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
			} else {
				iv_touxiang.setImageResource(R.drawable.touxiang);
			}
			tv_nick_name.setText(data.nickname);
			tv_time.setText(data.addtime);
			tv_content.setText(data.comment);
		}
		return convertView;
	}

}
