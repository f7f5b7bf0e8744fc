/*
 * Builds untitled dialogs with a transparent background in two forms. One is a two-button prompt
 * whose buttons close it until callers replace their listeners. The other is a full-screen picture
 * loaded from Urls.IMG plus the given name, closed by a tap. Both constructors show the dialog
 * before returning.
 */
package com.bm.shushi.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.shushi.R;
import com.bm.shushi.constant.Urls;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 两个按钮的提示框(创建即显示), 或验收图片大图(点击关闭)
 */
public class DialogUtils {
	private Dialog dialog;
	private TextView tv_title;
	private Button btn_left, btn_right;

	/**
	 * Only this constructor sets tv_title, btn_left and btn_right; setTitle and the two button
	 * setters throw NullPointerException on a dialog built with the picture constructor.
	 */
	public DialogUtils(Context context) {
		dialog = create(context, R.layout.dialog_two_btn);
		tv_title = (TextView) dialog.findViewById(R.id.tv_title);
		btn_left = (Button) dialog.findViewById(R.id.btn_left);
		btn_right = (Button) dialog.findViewById(R.id.btn_right);
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		btn_left.setOnClickListener(close);
		btn_right.setOnClickListener(close);
		// The dialog is already showing when the constructor returns, and the setters then change
		// its text and buttons in place.
		dialog.show();
	}

	/**
	 * 显示验收图片大图
	 */
	public DialogUtils(Context context, String checkimg) {
		dialog = create(context, R.layout.show_big_imge);
		ImageView iv = (ImageView) dialog.findViewById(R.id.show_big_imge);
		ImageLoader.getInstance().displayImage(Urls.IMG + checkimg, iv, ImageUtils.getSpecialOptions());
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		dialog.show();
		// Called after show, on the window of the shown dialog, so the picture fills the whole
		// screen.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	private static Dialog create(Context context, int layout) {
		Dialog dialog = new Dialog(context);
		// The window feature has to be requested before setContentView; the transparent background
		// lets the layout's own shape show.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}

	public void setTitle(String title) {
		tv_title.setText(title);
	}

	public void setNoOnclickListener(String text, View.OnClickListener listener) {
		btn_left.setText(text);
		// This replaces the default closing listener, so the given listener must call dismiss
		// itself if the dialog should close.
		btn_left.setOnClickListener(listener);
	}

	public void setOkOnclickListener(String text, View.OnClickListener listener) {
		btn_right.setText(text);
		btn_right.setOnClickListener(listener);
	}

	public void dismiss() {
		// Checking isShowing first makes a second dismiss call do nothing.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
