/*
 * A ViewPager with one page per Project and a set of dot ImageViews that follow the selected page.
 * start copies the list, installs the adapter and page listener, rebuilds the dots and starts a
 * main-looper Handler timer. The timer advances one page every switchTime ms and wraps to the
 * first page; a touch pauses it, and detaching the view stops it.
 */
package com.bm.shushi.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bm.shushi.R;
import com.bm.shushi.bean.Project;
import com.bm.shushi.constant.Urls;
import com.bm.shushi.utils.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播: 每个工程分类一页(名称、图标、进度), 每页一个圆点, 定时自动翻页
 */
public class MyAdGallery extends ViewPager {
	/**
	 * A copy of the caller's list; the adapter and the timer both read it, and start replaces its
	 * contents.
	 */
	private final List<Project> projects = new ArrayList<Project>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LinearLayout ovalLayout;
	private int focusedDot, normalDot;
	private int switchTime;
	private MyOnItemClickListener listener;

	/**
	 * The task reposts itself, so it forms one repeating chain; for example, with 3 projects page
	 * 2 wraps to (2+1)%3 = 0. It stops reposting once fewer than two projects remain.
	 */
	private final Runnable timerTask = new Runnable() {
		@Override
		public void run() {
			if (projects.size() > 1) {
				setCurrentItem((getCurrentItem() + 1) % projects.size(), true);
				handler.postDelayed(this, switchTime);
			}
		}
	};

	public MyAdGallery(Context context) {
		super(context);
	}

	public MyAdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param isBindy 未使用(调用方传 null)
	 */
	public void start(Context context, List<Project> list, int switchMs, LinearLayout dots, int focusedDot,
			int normalDot, Boolean isBindy) {
		// Clears any pending tick first, so no tick meant for the previous list stays queued while
		// the list is replaced.
		stopTimer();
		projects.clear();
		if (list != null) {
			projects.addAll(list);
		}
		this.switchTime = switchMs;
		this.ovalLayout = dots;
		this.focusedDot = focusedDot;
		this.normalDot = normalDot;
		setAdapter(new SlideAdapter(context));
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		if (ovalLayout != null) {
			ovalLayout.removeAllViews();
			// 4 dp converted to pixels; at density 2 each dot gets 8 px on each side.
			int margin = (int) (4 * getResources().getDisplayMetrics().density);
			for (int i = 0; i < projects.size(); i++) {
				ImageView dot = new ImageView(context);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.setMargins(margin, 0, margin, 0);
				ovalLayout.addView(dot, lp);
			}
		}
		// The dots are added without an image, and showDot(0) gives them their first images to
		// match page 0.
		showDot(0);
		startTimer();
	}

	private void showDot(int position) {
		if (ovalLayout == null) {
			return;
		}
		for (int i = 0; i < ovalLayout.getChildCount(); i++) {
			((ImageView) ovalLayout.getChildAt(i)).setImageResource(i == position ? focusedDot : normalDot);
		}
	}

	public void startTimer() {
		handler.removeCallbacks(timerTask);
		// No timer runs for zero or one page or for a switchTime that is not positive; removing
		// callbacks first leaves at most one pending tick.
		if (projects.size() > 1 && switchTime > 0) {
			handler.postDelayed(timerTask, switchTime);
		}
	}

	public void stopTimer() {
		handler.removeCallbacks(timerTask);
	}

	public void setMyOnItemClickListener(MyOnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 手指按住时不自动翻页
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			stopTimer();
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// Restarting here makes the next automatic page turn come a full switchTime after the
			// finger lifts.
			startTimer();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Dropping the pending tick here means the main-thread Handler no longer holds this view.
		stopTimer();
		super.onDetachedFromWindow();
	}

	private class SlideAdapter extends PagerAdapter {
		private final LayoutInflater inflater;

		SlideAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return projects.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so comparing
			// identity is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			Project p = projects.get(position);
			View view = inflater.inflate(R.layout.item_gallery_child, container, false);
			((TextView) view.findViewById(R.id.gallery_child_name)).setText(p.dicname);
			int progress = 0;
			try {
				// Example: "0.456" becomes 45.6 and is truncated to 45; a null or unparsable value
				// shows 0.
				progress = (int) (Double.parseDouble(p.progress) * 100);
			} catch (Exception e) {
				// 进度为空或格式不对时按0显示
			}
			((ProgressBar) view.findViewById(R.id.gallery_child_progess)).setProgress(progress);
			((TextView) view.findViewById(R.id.gallery_child_center)).setText(progress + "%");
			ImageView icon = (ImageView) view.findViewById(R.id.gallery_child_image);
			if (!TextUtils.isEmpty(p.icon)) {
				ImageLoader.getInstance().displayImage(Urls.IMG + p.icon, icon, ImageUtils.getSpecialOptions());
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(position);
					}
				}
			});
			// The page must be added to the container here, and destroyItem removes it again.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	public interface MyOnItemClickListener {
		void onItemClick(int curIndex);
	}
}
