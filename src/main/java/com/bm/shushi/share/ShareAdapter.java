/*
 * Binds a list of ShareBean posts to feed rows, each with a cover picture, a round avatar, the
 * nickname, the time, a comment count and an optional title. Rows are recycled through
 * ViewHolder.get, and images are loaded asynchronously by the shared ImageLoader from
 * server-relative paths. Tapping a row opens ShareDetailActivity for that post's showid and passes
 * the adapter's flag as "from".
 */
package com.bm.shushi.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.shushi.R;
import com.bm.shushi.bean.ShareBean;
import com.bm.shushi.utils.ImageUtils;
import com.bm.shushi.utils.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ShareAdapter extends BaseAdapter {

	private Context mcontext;
	private List<ShareBean> datas;
	private LayoutInflater mInflater;
	/**
	 * Target width of the cover picture in pixels. The height is derived from it.
	 */
	private int coloumWidth;
	/**
	 * Not used for layout. It is forwarded to the detail screen as its "from" extra.
	 */
	private int flag;
	public ShareAdapter(Context context,
			List<ShareBean> datas, int coloumWidth,int flag) {
		this.mcontext = context;
		this.datas = datas;
		this.coloumWidth = coloumWidth;
		this.flag=flag;
		mInflater=LayoutInflater.from(mcontext);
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
			convertView = mInflater.inflate(R.layout.item_sharepicture, null);
		}
		
		ImageView iv_pic = ViewHolder.get(convertView, R.id.iv_content);
		ImageView iv_touxiang = ViewHolder.get(convertView, R.id.iv_touxiang);
		TextView tv_nick_name = ViewHolder.get(convertView, R.id.tv_nick_name);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		TextView tv_sum = ViewHolder.get(convertView, R.id.tv_sum);
		TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
		
		ShareBean data=datas.get(position);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_pic.getLayoutParams();
		// Keeps a 17:10 cover ratio. For example, a width of 340 gives a height of 340 * 10 / 17 =
		// 200.
		params.height = coloumWidth*10/17;
		params.width = coloumWidth;
		iv_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);

		iv_pic.setLayoutParams(params);
		// Clears both images first, so a recycled row never shows the previous item's pictures
		// while the new ones load or when this item has no path.
		iv_pic.setImageBitmap(null);
		iv_touxiang.setImageBitmap(null);
		if (data!=null) {
			if (!TextUtils.isEmpty(data.imgsrc)) {
				// Image fields hold server-relative paths, so the base address is prefixed. Empty
				// paths are skipped and their view stays blank.
				ImageLoader.getInstance().displayImage("http://oa.app.example"+data.imgsrc,
						iv_pic,ImageUtils.getSpecialOptions());
			}
			if (!TextUtils.isEmpty(data.img)) {
				ImageLoader.getInstance().displayImage("http://oa.app.example"+data.img,
						iv_touxiang,ImageUtils.getSpecialOptions(),new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String imageUri, View view) {								
							}
							
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								
							}
							
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								 ImageView imageView = (ImageView) view;
								 // The loaded avatar is replaced with a rounded copy. The other
								 // loading callbacks do nothing.
								 imageView.setImageBitmap(ImageUtils.toRoundBitmap(loadedImage));
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {

							}
						});
			}
			
			tv_nick_name.setText(data.nickname);
			// Slashes in the time are shown as dashes, so "a/b/c" becomes "a-b-c". A null addtime
			// would throw here.
			tv_time.setText(data.addtime.replace("/", "-"));
			tv_sum.setText(data.comcount);
			// The title row is collapsed when there is no title, so the row takes no space for it.
			if (!TextUtils.isEmpty(data.title)) {
				tv_title.setText(data.title);
				tv_title.setVisibility(View.VISIBLE);
			}else{
				tv_title.setVisibility(View.GONE);
			}
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mcontext, ShareDetailActivity.class);
				// The captured position is read at click time, so the click uses whatever item is
				// at that index in datas then.
				intent.putExtra("showid", datas.get(position).showid);
				intent.putExtra("from", flag);
				mcontext.startActivity(intent);
			}
		});
		
		return convertView;
	}

}
