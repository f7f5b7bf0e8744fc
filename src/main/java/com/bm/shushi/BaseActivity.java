package com.bm.shushi;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Base of every screen: the title bar's back button finishes the screen.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Title into tv_center, the back button (ibt_top_back) to this.
	 */
	public void initTitleBar(String title) {
		// Call after setContentView; a layout without tv_center or ibt_top_back just skips that
		// part.
		TextView tv_center = (TextView) findViewById(R.id.tv_center);
		if (tv_center != null) {
			tv_center.setText(title);
		}
		View back = findViewById(R.id.ibt_top_back);
		if (back != null) {
			back.setOnClickListener(this);
		}
	}

	/**
	 * Hides the soft keyboard.
	 */
	public void CloseKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		// When nothing has focus, the decor view's window token still lets the keyboard be hidden.
		if (view == null) {
			view = getWindow().getDecorView();
		}
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Opens the screen cls.
	 */
	public void gotoOtherActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	@Override
	public void onClick(View v) {
		// Subclasses that override onClick must call super.onClick to keep the back button
		// working.
		switch (v.getId()) {
		case R.id.ibt_top_back:
			finish();
			break;
		default:
			break;
		}
	}
}
