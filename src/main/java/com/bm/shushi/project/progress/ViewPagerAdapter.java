/*
 * Gives the pager one ArrayFragment per entry of the application's listP, passing each page only
 * its index. The page count is read from that shared list on every call.
 */
package com.bm.shushi.project.progress;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bm.shushi.ShuShiApplication;

/**
 * 工程详情翻页: 每个工程分类(listP)一页 ArrayFragment
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

	public ViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return ArrayFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return ShuShiApplication.getInstance().listP.size();
	}
}
