/*
 * Feeds a horizontal strip of images. Each row inflates or reuses item_hlistview, clears its
 * picture, and loads the item's imgsrc through ImageLoader with the host in front of it. Each cell
 * is coloumWidth wide and nine tenths as tall, cropped to fill.
 */
package com.bm.shushi.share;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bm.shushi.R;
import com.bm.shushi.bean.ImageBean;
import com.bm.shushi.utils.ImageUtils;
import com.bm.shushi.utils.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HorizonAdapter extends BaseAdapter {
	private Context mcontext;
	private LayoutInflater mInflater;
	private List<ImageBean> datas;
	private int coloumWidth;

	public HorizonAdapter(Context mcontext, List<ImageBean> datas, int coloumWidth) {
		super();
		this.mcontext = mcontext;
		this.datas = datas;
		this.coloumWidth = coloumWidth;
		mInflater = LayoutInflater.from(mcontext);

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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_hlistview, null);
		}
		ImageView view = ViewHolder.get(convertView, R.id.iv_pic);
		// Clearing first stops a reused row from showing the previous item's picture while the new
		// one loads, or at all when imgsrc is empty.
		view.setImageBitmap(null);

		if (!TextUtils.isEmpty(datas.get(position).imgsrc)) {
			ImageLoader.getInstance().displayImage("http://api.example" + datas.get(position).imgsrc, view,
					ImageUtils.getSpecialOptions());
		}
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		// This is integer arithmetic: a width of 205 gives 205 * 9 / 10 = 184 pixels of height.
		params.height = coloumWidth * 9 / 10;
		params.width = coloumWidth;
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		view.setLayoutParams(params);
		return convertView;
	}
}
