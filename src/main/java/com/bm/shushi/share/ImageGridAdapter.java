/*
 * Shows picked images in a grid followed by one extra add cell. Items flagged ishttp load from the
 * server through ImageLoader. Other items are decoded from their local path and rotated by the
 * angle ImageUtils reads for that path. Every cell is a square of coloumWidth, and each picture
 * cell shows a delete mark.
 */
package com.bm.shushi.share;

import android.annotation.SuppressLint;
import android.content.Context;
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

public class ImageGridAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Context context;
	private List<ImageBean> list;
	private int coloumWidth;

	public ImageGridAdapter(Context context, List<ImageBean> list, int coloumWidth, boolean ishttpPic) {
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		this.coloumWidth = coloumWidth;
	}

	@Override
	public int getCount() {
		// The extra count is the trailing add cell at index list.size().
		return list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is not reused, so each cell starts
		// from the layout's defaults.
		convertView = layoutInflater.inflate(R.layout.image_grid_item, parent, false);
		ImageView iv_image = ViewHolder.get(convertView, R.id.iv_image);
		ImageView iv_image_delete = ViewHolder.get(convertView, R.id.iv_image_delete);
		iv_image.setImageBitmap(null);

		if (position == list.size()) {
			iv_image.setImageResource(R.drawable.plus_img);
			// With nine images the add cell sits at index 9 and is hidden, so the grid offers no
			// way to add a tenth.
			if (position == 9) {// 只有9张

				iv_image.setVisibility(View.GONE);
			}
			iv_image_delete.setVisibility(View.GONE);
		} else {
			if (list.get(position).ishttp) {
				ImageLoader.getInstance().displayImage("http://api.example" + list.get(position).imgsrc, iv_image,
						ImageUtils.getSpecialOptions());
			}else if (list.get(position).imgsrc != null) {
				// An item with a null imgsrc that is not flagged ishttp keeps the cleared bitmap.
				int degrees = ImageUtils.readPictureDegree(list.get(position).imgsrc);
				iv_image.setImageBitmap(ImageUtils.rotateBitmap(ImageUtils.getimage(list.get(position).imgsrc),
						degrees));
			}
			iv_image_delete.setVisibility(View.VISIBLE);
		}

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_image.getLayoutParams();
		params.height = coloumWidth;
		params.width = coloumWidth;
		// FIT_XY stretches each picture to fill the square without keeping its aspect ratio.
		iv_image.setScaleType(ImageView.ScaleType.FIT_XY);
		iv_image.setLayoutParams(params);
		return convertView;
	}
}
