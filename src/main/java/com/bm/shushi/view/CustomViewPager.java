/*
 * A ViewPager subclass that adds no behavior: both constructors pass straight through to
 * ViewPager.
 */
package com.bm.shushi.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 工程详情的分类翻页
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
