/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase (the PullToRefresh library,
 * in the variant with loadFinish that the app was built against; that variant is not served here).
 * This is NOT the library's code: written from the app's callers (SharepictureActivity,
 * OnlineSeekActivity, MycollectActivity, MyOnlineActivity, MsgActivity).
 *
 * A vertical container: a header text, the refreshable view, a footer text. Pulling is real touch
 * (dispatchTouchEvent sees every event, also after the inner view stops interception): from
 * ACTION_DOWN to ACTION_UP, a drag down of more than max(height / 8, 40dp) that started with the
 * view at its top refreshes from the header; a drag up past the same distance that started with
 * the view showing its end refreshes from the footer, unless loadFinish(true) was called. A
 * refresh from the header lifts loadFinish(true), as the screens then start again from page 1. The
 * listener is called once per pull and not again until onRefreshComplete.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private T refreshableView;
	private TextView headerText;
	private TextView footerText;
	private OnRefreshListener<T> onRefreshListener;

	private boolean refreshing;
	private boolean fromHeader;
	private boolean finished;

	private boolean tracking;
	private float downY;
	private boolean readyStartAtDown;
	private boolean readyEndAtDown;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		headerText = makeText(context, "正在刷新…");
		addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		footerText = makeText(context, "正在加载…");
		addView(footerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private TextView makeText(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv.setTextColor(Color.parseColor("#FF666666"));
		tv.setGravity(Gravity.CENTER);
		int pad = dp(10);
		tv.setPadding(0, pad, 0, pad);
		tv.setVisibility(GONE);
		return tv;
	}

	private int dp(float value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Makes the view that is pulled; called once, from the constructor. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the view is scrolled to its very top (a pull down may refresh). */
	protected abstract boolean isReadyForPullStart();

	/** True when the view shows its last row (a pull up may load more). */
	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	/** True while a refresh runs that came from pulling down at the top; false otherwise. */
	public boolean isHeaderShown() {
		return refreshing && fromHeader;
	}

	/** Ends the running refresh: hides the header/footer text and allows the next pull. */
	public void onRefreshComplete() {
		refreshing = false;
		// Hidden at once; the real library scrolls the header back out smoothly.
		headerText.setVisibility(GONE);
		footerText.setVisibility(GONE);
	}

	/** true: no more pulling up to load (the last page is in); false allows it again. */
	public void loadFinish(boolean finish) {
		finished = finish;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			tracking = true;
			downY = ev.getY();
			readyStartAtDown = isReadyForPullStart();
			readyEndAtDown = isReadyForPullEnd();
			break;
		case MotionEvent.ACTION_UP:
			if (tracking) {
				tracking = false;
				// Decided only on release; nothing moves while dragging, unlike the real library,
				// which pulls the header into view under the finger.
				pulled(ev.getY() - downY);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void pulled(float dy) {
		if (refreshing) {
			return;
		}
		int threshold = Math.max(getHeight() / 8, dp(40));
		if (dy > threshold && readyStartAtDown && isReadyForPullStart()) {
			startRefresh(true);
		} else if (-dy > threshold && readyEndAtDown && !finished && isReadyForPullEnd()) {
			startRefresh(false);
		}
	}

	private void startRefresh(boolean header) {
		refreshing = true;
		fromHeader = header;
		finished = finished && !header;
		headerText.setVisibility(header ? VISIBLE : GONE);
		footerText.setVisibility(header ? GONE : VISIBLE);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		}
	}
}
