package com.bm.shushi.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

import com.bm.shushi.R;

/**
 * A loading dialog that shows a centred, continuously rotating icon. The back key hides it instead
 * of dismissing it.
 */
public class DialogLoading extends Dialog {

	ImageView vLoading;
	Animation anim;
	Context context;

	public DialogLoading(Context context) {
		super(context, R.style.HKDialogLoading);
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this comes before
		// super.onCreate and addContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(-1);
		super.onCreate(savedInstanceState);
		anim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_repeat);
		anim.setInterpolator(new LinearInterpolator());

		vLoading = new ImageView(context);
		vLoading.setImageResource(R.drawable.dlg_loading_icon);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		addContentView(vLoading, lp);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Hiding keeps the dialog created, so a later show can reuse the same view and
			// animation.
			hide();
			return true;
		}
		return false;
	}

	@Override
	public void show() {
		// super.show() runs onCreate on first display, so vLoading and anim exist before the
		// animation starts.
		super.show();
		vLoading.startAnimation(anim);
	}
}
