/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshListView (the PullToRefresh
 * library, in the variant with loadFinish; not served here). This is NOT the library's code:
 * written from the app's callers and their layouts, which use it as a tag
 * <com.handmark.pulltorefresh.library.PullToRefreshListView android:id=... />.
 * The layout's attributes also reach the inner ListView (divider, selector, ...), except its
 * id, padding, background, visibility and alpha, which stay on this container.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = attrs == null ? new ListView(context) : new ListView(context, attrs);
		// The real library gives the inner list android.R.id.list; here it has no id.
		list.setId(View.NO_ID);
		list.setPadding(0, 0, 0, 0);
		list.setBackground(null);
		list.setVisibility(View.VISIBLE);
		list.setAlpha(1f);
		return list;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		if (list.getCount() == 0 || list.getChildCount() == 0) {
			return true;
		}
		return list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getListPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		int count = list.getCount();
		int children = list.getChildCount();
		if (count == 0 || children == 0) {
			return false;
		}
		return list.getLastVisiblePosition() == count - 1
				&& list.getChildAt(children - 1).getBottom() <= list.getHeight() - list.getListPaddingBottom();
	}
}
