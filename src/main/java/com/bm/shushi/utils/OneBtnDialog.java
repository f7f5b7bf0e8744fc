/*
 * An untitled dialog with a transparent background that sets a title, a content text and one
 * button. The button runs only the caller's listener.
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
 * 标题 + 内容 + 一个按钮的对话框
 */
public class OneBtnDialog extends Dialog {

	public OneBtnDialog(Context context, String title, String content, View.OnClickListener listener) {
		super(context);
		// The title feature must be removed before setContentView, or the request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_one_btn);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		((TextView) findViewById(R.id.tv_title)).setText(title);
		((TextView) findViewById(R.id.tv_content)).setText(content);
		// The dialog does not close itself on this button; the listener has to dismiss it.
		findViewById(R.id.btn_sure).setOnClickListener(listener);
	}
}
