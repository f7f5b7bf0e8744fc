/*
 * Shows the user's collected items, each row with a cover image sized from the column width, the
 * poster's rounded avatar, a category name, a time and a nickname. Rows reuse convertView, so
 * every view is reset on each call. Tapping the cover opens MyCollectPicActivity with the whole
 * CollectBean as the extra "url". Tapping delete opens a two-button confirm dialog whose right
 * button calls NumRequest(index) on the hosting MycollectActivity.
 */
package com.bm.shushi.usercenter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.shushi.R;
import com.bm.shushi.bean.CollectBean;
import com.bm.shushi.utils.ImageUtils;
import com.bm.shushi.utils.TwoBtnDialog;
import com.bm.shushi.utils.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class MyCollectAdapter extends BaseAdapter{
	private Context mcontext;
	/**
	 * The cover width in pixels; the height is derived as 5/11 of it.
	 */
	private int coloumWidth;
	/**
	 * Shared by all rows; the button handler dismisses whichever dialog was created last.
	 */
	private Dialog dlg;
	private List<CollectBean> datas;
	private  LayoutInflater mInflater;
	public MyCollectAdapter(Context mcontext,List<CollectBean> datas,int coloumWidth){
		this.mcontext = mcontext;
		this.datas = datas;
		this.coloumWidth = coloumWidth;
		mInflater =LayoutInflater.from(mcontext);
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_collect, null);
		}
		ImageView iv_content;
		View iv_delete;
		TextView tv_dic,tv_time,tv_nick_name;
		iv_delete = ViewHolder.get(convertView, R.id.iv_delete);
		iv_content = ViewHolder.get(convertView, R.id.iv_content);
		tv_dic = ViewHolder.get(convertView, R.id.tv_dic);
		tv_time = ViewHolder.get(convertView, R.id.tv_time);
		ImageView iv_touxiang = ViewHolder.get(convertView, R.id.iv_touxiang);
		tv_nick_name = ViewHolder.get(convertView, R.id.tv_nick_name);
		
		CollectBean data = datas.get(position);
		if (data!=null) {
			// Cleared before loading so a reused row does not show the previous item's cover while
			// the new one loads or when imgsrc is null.
			iv_content.setImageBitmap(null);
			if(datas.get(position).imgsrc!=null){
				ImageLoader.getInstance().displayImage("http://server.example"+datas.get(position).imgsrc,
						iv_content, ImageUtils.getSpecialOptions());
			}
			
			iv_touxiang.setImageBitmap(null);
			if(data.img!=null){
				ImageLoader.getInstance().displayImage("http://server.example"+data.img, iv_touxiang, ImageUtils.getSpecialOptions(), new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}
					
					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						ImageView imageView = (ImageView) view;
						imageView.setImageBitmap(ImageUtils.toRoundBitmap(loadedImage));
					}
					
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
			}
			tv_dic.setText(data.dicname);
			// addtime must be non-null; each slash is replaced with a dash for display.
			tv_time.setText(data.addtime.replace("/","-"));
			tv_nick_name.setText(data.nickname);
		}
		
		// The position is stored in the tag and read back on click, so a reused row reports its
		// current position rather than the one it first had.
		iv_delete.setTag(position);
		iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int index = (Integer) v.getTag();
				dlg = new TwoBtnDialog(mcontext,"是否删除?",new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.btn_left:
							//取消
							dlg.dismiss();
							break;
						case R.id.btn_right:
							//删除
							((MycollectActivity)mcontext).NumRequest(index);
							dlg.dismiss();
							break;

						default:
							break;
						}
					}
				});
				dlg.show();
				
			}
		});
		iv_content.setTag(position);
		iv_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				Intent intent = new Intent(mcontext,MyCollectPicActivity.class);
				// This putExtra overload takes the CollectBean itself, so CollectBean must be
				// Serializable or Parcelable.
				intent.putExtra("url", datas.get(pos));
				mcontext.startActivity(intent);
			}
		});
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_content.getLayoutParams();
		// The cast above requires the cover's parent to be a RelativeLayout. For example, a
		// coloumWidth of 440 gives 440*5/11 = 200; integer division truncates any remainder.
		params.height = coloumWidth*5/11;
		params.width = coloumWidth;
		iv_content.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv_content.setLayoutParams(params);
		
		return convertView;
	}
	
	


}
