/*
 * A horizontally scrolling AdapterView that keeps as children only the adapter items overlapping
 * its width, and recycles the rest. Touches move the target position mNextX or start a Scroller
 * fling, and then request a layout. onLayout clamps mNextX, drops children that went off-screen,
 * adds adapter items to fill gaps, positions the children and records mCurrentX. A data change
 * resets the scroll state, so the list rebuilds from item 0.
 */
package com.bm.shushi.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 横向滚动的列表: 子项从左到右排列, 手指拖动/滑动滚动, 点击交给 OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/**
	 * Adapter position just left of the first child, or -1 when item 0 is first; child i is at
	 * position mLeftViewIndex + 1 + i.
	 */
	private int mLeftViewIndex = -1;
	/**
	 * Adapter position of the next item to add on the right, one past the last child.
	 */
	private int mRightViewIndex = 0;
	private int mCurrentX;
	private int mNextX;
	/**
	 * Largest scroll position; it stays at MAX_VALUE until the last adapter item has been added.
	 */
	private int mMaxX = Integer.MAX_VALUE;
	private int mDisplayOffset;
	private boolean mDataChanged;
	private final Queue<View> mRemovedViews = new LinkedList<View>();
	private final Scroller mScroller;
	private final GestureDetector mGesture;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// The reset is deferred to onLayout, which then rebuilds the list from item 0.
			mDataChanged = true;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
			invalidate();
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Keeps a parent, such as a vertical scroller, from taking over the gesture once
				// the drag starts.
				getParent().requestDisallowInterceptTouchEvent(true);
				// dx is the previous x minus the current x, so dragging the finger left gives a
				// positive dx and scrolls toward later items.
				mNextX += (int) dx;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// Velocity is negated because a rightward fling (positive vx) must move the scroll
				// position back toward 0; the fling is bounded to 0..mMaxX.
				mScroller.fling(mNextX, 0, (int) -vx, 0, 0, mMaxX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						int position = mLeftViewIndex + 1 + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	private void reset() {
		mLeftViewIndex = -1;
		mRightViewIndex = 0;
		mDisplayOffset = 0;
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = Integer.MAX_VALUE;
		mRemovedViews.clear();
		removeAllViewsInLayout();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		reset();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 高度不固定时取第一项的高度
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null
				&& mAdapter.getCount() > 0) {
			// Borrows the first child, or builds item 0 from a recycled view; a view that isn't
			// attached goes back to the queue so fillList reuses it.
			View child = getChildCount() > 0 ? getChildAt(0) : mAdapter.getView(0, mRemovedViews.poll(), this);
			if (child.getParent() == null) {
				mRemovedViews.offer(child);
			}
			// Example: AT_MOST 300 with padding 10+10 caps the item at 280; an item 200 tall gives
			// 220, and min(220, 300) keeps 220. Other modes leave the item height unlimited.
			measureItem(child, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
					? MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom() : 0, false);
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	/**
	 * 按子项自己的宽高量; 高度不定时最多 maxHeight(0 为不限), fill 时 match_parent 占满
	 */
	private void measureItem(View child, int maxHeight, boolean fill) {
		if (child.getLayoutParams() == null) {
			child.setLayoutParams(generateDefaultLayoutParams());
		}
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		// Fixed widths are measured exactly; wrap_content and match_parent are both measured
		// unspecified, so the item takes its natural width.
		int w = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int h;
		if (lp.height >= 0) {
			h = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else if (maxHeight > 0) {
			h = MeasureSpec.makeMeasureSpec(maxHeight, fill && lp.height == ViewGroup.LayoutParams.MATCH_PARENT
					? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
		} else {
			h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(w, h);
	}

	private void addAndMeasureChild(View child, int viewPos) {
		measureItem(child, getHeight() - getPaddingTop() - getPaddingBottom(), true);
		addViewInLayout(child, viewPos, child.getLayoutParams(), true);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			// 数据变了从头排
			reset();
			mDataChanged = false;
		}
		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}
		// Clamping to [0, mMaxX] also stops a fling that reaches either end.
		if (mNextX <= 0) {
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		if (mNextX >= mMaxX) {
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}
		// Scrolling 30 px toward later items puts mNextX 30 past mCurrentX, so dx is -30 and every
		// child shifts 30 px left.
		int dx = mCurrentX - mNextX;
		// Removal runs before filling so that recycled views are already queued for reuse; both
		// steps add dx because the children still sit at their old positions.
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		mCurrentX = mNextX;
		// While a fling runs, each layout posts the next one, which animates the fling frame by
		// frame.
		if (!mScroller.isFinished()) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	private void fillList(int dx) {
		View last = getChildAt(getChildCount() - 1);
		int edge = last != null ? last.getRight() : 0;
		while (edge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
			View child = mAdapter.getView(mRightViewIndex, mRemovedViews.poll(), this);
			addAndMeasureChild(child, -1);
			edge += child.getMeasuredWidth();
			if (mRightViewIndex == mAdapter.getCount() - 1) {
				// Example: with mCurrentX 0 and content 600 wide in a 480 view, mMaxX is 120;
				// content narrower than the view gives 0.
				mMaxX = Math.max(0, mCurrentX + edge - getWidth());
			}
			mRightViewIndex++;
		}
		View first = getChildAt(0);
		edge = first != null ? first.getLeft() : 0;
		// Each item added on the left moves mDisplayOffset back by that item's width, so the
		// existing children keep their place.
		while (edge + dx > 0 && mLeftViewIndex >= 0) {
			View child = mAdapter.getView(mLeftViewIndex, mRemovedViews.poll(), this);
			addAndMeasureChild(child, 0);
			edge -= child.getMeasuredWidth();
			mLeftViewIndex--;
			mDisplayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(int dx) {
		View child = getChildAt(0);
		while (child != null && child.getRight() + dx <= 0) {
			// Example: a first child 100 wide at offset -80 with dx -30 would end at -10, so it is
			// removed and the offset becomes 20; positionItems then adds dx, which keeps the next
			// child at -10.
			mDisplayOffset += child.getMeasuredWidth();
			mRemovedViews.offer(child);
			removeViewInLayout(child);
			mLeftViewIndex++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		while (child != null && child.getLeft() + dx >= getWidth()) {
			mRemovedViews.offer(child);
			removeViewInLayout(child);
			mRightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(int dx) {
		if (getChildCount() > 0) {
			mDisplayOffset += dx;
			int left = mDisplayOffset;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int width = child.getMeasuredWidth();
				child.layout(left, getPaddingTop(), left + width, getPaddingTop() + child.getMeasuredHeight());
				left += width;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
