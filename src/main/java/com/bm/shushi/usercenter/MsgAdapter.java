/*
 * Adapter for both message tabs. The constructor chosen fixes flag and the backing list: the first
 * takes a flag and MsgBean rows, and the second takes CommentMsgBean rows and sets flag to 1.
 * getCount and getItem read the list selected by flag. getView inflates a fresh row on every call
 * and fills it as a comment row or a system row. Comment rows show an optional image strip, a
 * rounded avatar and a red dot, and a tap opens either the share detail screen or the progress
 * comment screen.
 */
package com.bm.shushi.usercenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.shushi.R;
import com.bm.shushi.ShuShiApplication;
import com.bm.shushi.bean.CommentMsgBean;
import com.bm.shushi.bean.MsgBean;
import com.bm.shushi.project.progress.ProgressCommentActivity;
import com.bm.shushi.share.ShareDetailActivity;
import com.bm.shushi.utils.ImageUtils;
import com.bm.shushi.utils.ViewHolder;
import com.bm.shushi.view.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class MsgAdapter extends BaseAdapter{
	private Context mcontext;
	//判断是系统消息还是评论消息
	private int flag ;
	private List<MsgBean> data;
	/**
	 * Set only by the second constructor; with the first constructor it stays null.
	 */
	private List<CommentMsgBean> list;
	private LayoutInflater mInflater;
	/**
	 * Reassigned for each comment row that has images, so it only holds the most recently created
	 * image adapter.
	 */
	private ImgMsgAdapter adapter;
	public MsgAdapter(Context mcontext,int flag,List<MsgBean> data){
		this.mcontext = mcontext;
		this.flag =flag;
		this.data = data;
		mInflater =LayoutInflater.from(mcontext);
	}
	public MsgAdapter(Context mcontext,List<CommentMsgBean> list){
		this.mcontext = mcontext;
		this.list = list;
		this.flag = 1;
		mInflater =LayoutInflater.from(mcontext);
	}
	@Override
	public int getCount() {
		// The caller's lists are read by reference, so rows added by the activity appear after
		// notifyDataSetChanged.
		return flag==0?data.size():list.size();
	}

	@Override
	public Object getItem(int position) {
		return flag==0?data.get(position):list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		View view = null;
		//评论消息
		if (flag == 1) {
			// convertView is ignored and a new row is inflated on every call, so ViewHolder.get
			// always works on a fresh view.
			view = mInflater.inflate(R.layout.item_msg, null);
			TextView tv_time = ViewHolder.get(view, R.id.tv_time);
			TextView tv_content = ViewHolder.get(view, R.id.tv_content);
			TextView tv_nick_name = ViewHolder.get(view, R.id.tv_nick_name);
			TextView tv_title = ViewHolder.get(view, R.id.tv_title);
			ImageView iv_red_dot =ViewHolder.get(view, R.id.iv_red_dot); 
			HorizontalListView Hlistview = ViewHolder.get(view, R.id.hlist);
			ImageView iv_touxiang = ViewHolder.get(view, R.id.iv_touxiang);
			final CommentMsgBean listdata = list.get(position);
			// imglist must be non-null; an empty list hides the horizontal image strip.
			if (listdata.imglist.size() >0 ) {
				Hlistview.setVisibility(View.VISIBLE);
				adapter = new ImgMsgAdapter(mcontext, listdata.imglist);
				Hlistview.setAdapter(adapter);
				Hlistview.setVisibility(View.VISIBLE);;
			}else {
				Hlistview.setVisibility(View.GONE);;
			}
			// ishide must be non-null; "0" hides the dot and any other value shows it.
			if (listdata.ishide.equals("0")) {
				//没有小红点
				iv_red_dot.setVisibility(View.INVISIBLE);
			}else {
				iv_red_dot.setVisibility(View.VISIBLE);
			}
			tv_time.setText(listdata.addtime);
			tv_content.setText(listdata.comment);
			tv_nick_name.setText(listdata.nickname);
			tv_title.setText(listdata.dicname);
			iv_touxiang.setImageBitmap(null);
			// The avatar is cleared first and stays empty when img is null; img is a path appended
			// to the host.
			if(listdata.img!=null){
				ImageLoader.getInstance().displayImage("http://server.example"+listdata.img,
						iv_touxiang, ImageUtils.getSpecialOptions(),new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}
					
					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						ImageView imageView = (ImageView) view;
						// The rounded version is applied only once loading completes; the other
						// callbacks leave the view as the loader set it.
						imageView.setImageBitmap(ImageUtils.toRoundBitmap(loadedImage));
					}
					
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
			}
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A showid of "0" marks a progress comment; any other value, for example "12",
					// opens ShareDetailActivity with from 0.
					if (!listdata.showid.equals("0")) {
						//打开分享详情
						Intent intent = new Intent(mcontext,ShareDetailActivity.class);
						intent.putExtra("showid", listdata.showid);
						intent.putExtra("from", 0);
						mcontext.startActivity(intent);
					}else {
						//打开进展评论
						Intent intent = new Intent(mcontext,ProgressCommentActivity.class);
						intent.putExtra("showid", listdata.showid);
						intent.putExtra("inodeid", listdata.inodeid);
						intent.putExtra("title", listdata.nodename);
						// projectid and dicid are handed over through the application singleton
						// rather than as intent extras.
						ShuShiApplication.getInstance().projectid = listdata.projectid;
						ShuShiApplication.getInstance().dicid = listdata.dicid;
						intent.putExtra("from", 2);
						mcontext.startActivity(intent);
					}
					
				}
			});
		}else {
			// System rows show only time, content and the red dot, and they get no click handler.
			view = mInflater.inflate(R.layout.item_system_msg, null);
			TextView tv_time = ViewHolder.get(view, R.id.tv_time);
			TextView tv_content = ViewHolder.get(view, R.id.tv_content);
			ImageView iv_red_dot =ViewHolder.get(view, R.id.iv_red_dot); 
			MsgBean datas = data.get(position);
			tv_time.setText(datas.addtime);
			tv_content.setText(datas.content);
			
			if (datas.ishide.equals("0")) {
				iv_red_dot.setVisibility(View.INVISIBLE);
			}else {
				iv_red_dot.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}

}
