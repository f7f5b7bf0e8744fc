/*
 * Pages through server pictures, one page per ImageBean. Each page is an itempager layout whose
 * iv_content loads Urls.IMG followed by the bean's imgsrc. instantiateItem adds the page to the
 * container and destroyItem removes it.
 */
package com.bm.shushi.share;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bm.shushi.R;
import com.bm.shushi.bean.ImageBean;
import com.bm.shushi.constant.Urls;
import com.bm.shushi.utils.ImageUtils;
import com.bm.shushi.view.HackyViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 图片大图翻页, 每页一张服务器图片
 */
public class ViewPagerAdapter extends PagerAdapter {
	private LayoutInflater inflater;
	private List<ImageBean> list;

	/**
	 * @param pager 承载本适配器的翻页控件
	 */
	public ViewPagerAdapter(Context context, List<ImageBean> list, HackyViewPager pager) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The layout is inflated unattached so it can be added exactly once below.
		View view = inflater.inflate(R.layout.itempager, container, false);
		ImageView iv = (ImageView) view.findViewById(R.id.iv_content);
		String src = list.get(position).imgsrc;
		// An empty imgsrc leaves the image view as the layout defines it, with no load started.
		if (!TextUtils.isEmpty(src)) {
			ImageLoader.getInstance().displayImage(Urls.IMG + src, iv, ImageUtils.getSpecialOptions());
		}
		// The pager expects the page in the container when this returns; destroyItem undoes this.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
