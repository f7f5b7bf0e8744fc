/*
 * Fills each row of the consult list from the SeekBean list the caller passes in. It keeps that
 * list by reference, so entries the activity adds or clears show up after notifyDataSetChanged.
 * Rows are reused: the avatar is cleared first, then either loaded by ImageLoader and rounded when
 * it arrives, or any load still pending on that view is cancelled; the text fields are rewritten
 * on every call.
 */
package com.bm.shushi.online;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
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

@SuppressLint("NewApi")
public class OnlinAdapter extends BaseAdapter{
	private List<SeekBean> list=new ArrayList<SeekBean>();
	private boolean flag;
	private Context context;
	public OnlinAdapter(Context context,Boolean flag,List<SeekBean> list) {
		this.list=list;
		this.flag=flag;
		this.context=context;
	}
	@Override
	public int getCount() {
		// The count follows the shared list, so clearing the list in the activity empties this
		// view on the next notify.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=View.inflate(context, R.layout.item_online_child, null);
		}
		ImageView face=ViewHolder.get(convertView, R.id.online_head);
		TextView name=ViewHolder.get(convertView, R.id.online_name);
		TextView qtime=ViewHolder.get(convertView, R.id.online_top_time);
		TextView question=ViewHolder.get(convertView, R.id.online_question);
		TextView answer=ViewHolder.get(convertView, R.id.online_content);
		TextView atime=ViewHolder.get(convertView, R.id.online_result_time);
		// A recycled row still holds the last entry's avatar; clearing it keeps that picture from
		// showing while the new one loads or when this entry has no image.
		face.setImageBitmap(null);
		if(!TextUtils.isEmpty(list.get(position).img)){
		// The entry's img path is appended to a fixed host prefix, and only a non-empty path
		// starts a load.
		ImageLoader.getInstance().displayImage("http://api.example"+list.get(position).img, face,ImageUtils.getSpecialOptions(),new ImageLoadingListener(){
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// show the loaded avatar as a round image
				ImageView imageView=(ImageView) view;
				imageView.setImageBitmap(ImageUtils.toRoundBitmap(loadedImage));
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		}else{
			// a load still pending for the entry this row showed before must not land here
			ImageLoader.getInstance().cancelDisplayTask(face);
		}
		// Every text field is set on each call, since a reused row still carries the values of the
		// entry it showed before.
		name.setText(list.get(position).nickname);
		qtime.setText(list.get(position).addtime);
		question.setText(list.get(position).content);
		answer.setText(list.get(position).replycontent);
		atime.setText(list.get(position).replytime);
		return convertView;
	}

}
