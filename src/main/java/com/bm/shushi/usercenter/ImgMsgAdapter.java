/*
 * Shows a list of remote images from Image beans. Each image is loaded by ImageLoader from the
 * site's base address plus the bean's imgsrc, and sized to a square. A fresh row view is inflated
 * on every getView call, and its bitmap is cleared before loading starts.
 */
package com.bm.shushi.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bm.shushi.R;
import com.bm.shushi.bean.Image;
import com.bm.shushi.utils.CommentUtils;
import com.bm.shushi.utils.ImageUtils;
import com.bm.shushi.utils.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 
 * 文件名：ImgMsgAdapter
 * 功能描述：照片列表
 * 
 */
public class ImgMsgAdapter extends BaseAdapter {
	private Context mcontext;
	private LayoutInflater mInflater;
	private List<Image> list;

	public ImgMsgAdapter(Context context, List<Image> l) {
		this.mcontext = context;
		mInflater = LayoutInflater.from(context);
		list = l;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.item_img, null);
		ImageView iv_pic = ViewHolder.get(view, R.id.iv_pic);
		// Clearing the bitmap first keeps the view blank until the loader delivers an image.
		iv_pic.setImageBitmap(null);
		if (list != null) {
			setpic("http://portal.example" + list.get(position).imgsrc, iv_pic);
		}
		return view;
	}

	private void setpic(String path, ImageView view) {
		// The square's side is one third of the screen width left after subtracting 180 dp. For
		// example, if dip2px gives 540 px for 180 dp, a 1080 px screen yields (1080 - 540) / 3 =
		// 180 px.
		int coloumWidth = (CommentUtils.getWidth(mcontext) - CommentUtils.dip2px(mcontext, 180)) / 3;
		ImageLoader.getInstance().displayImage(path, view, ImageUtils.getSpecialOptions());
		// This cast requires item_img to place the ImageView inside a LinearLayout; otherwise it
		// throws ClassCastException.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		params.height = coloumWidth;
		params.width = coloumWidth;
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		view.setLayoutParams(params);
	}
}
