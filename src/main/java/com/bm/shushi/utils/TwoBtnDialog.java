/*
 * Builds a dialog with no title bar from dialog_two_btn that shows the given title, with both
 * buttons wired to one listener supplied by the caller.
 */
package com.bm.shushi.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bm.shushi.R;

/**
 * 取消(btn_left)/确定(btn_right) 对话框, 两个按钮都交给同一个监听
 */
public class TwoBtnDialog extends Dialog {

	public TwoBtnDialog(Context context, String title, View.OnClickListener listener) {
		super(context);
		// Must come before setContentView, because the window's features are fixed once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_two_btn);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		((TextView) findViewById(R.id.tv_title)).setText(title);
		// Because both buttons share this listener, it must use the clicked view's id to tell them
		// apart.
		findViewById(R.id.btn_left).setOnClickListener(listener);
		findViewById(R.id.btn_right).setOnClickListener(listener);
	}
}
