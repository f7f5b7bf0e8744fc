/*
 * Shrinks and fades pages as they move away from the centre. Pages beyond one page width are
 * hidden outright.
 */
package com.bm.shushi.share;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 翻页时缩小并淡出
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View view, float position) {
		// A position below -1 or above 1 means the page is fully off screen, so it is only made
		// invisible.
		if (position < -1 || position > 1) {
			view.setAlpha(0);
			return;
		}
		int width = view.getWidth();
		int height = view.getHeight();
		// Scale stops at MIN_SCALE. Position 0.1 gives scale 0.9 and alpha 0.5 + (0.05 / 0.15) *
		// 0.5 ≈ 0.67. Position 0.5 gives 0.85 and alpha 0.5. With width 1000 and height 1600 at
		// scale 0.9, the page moves 50 - 40 = 10 px towards the centre.
		float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
		float vertMargin = height * (1 - scale) / 2;
		float horzMargin = width * (1 - scale) / 2;
		if (position < 0) {
			view.setTranslationX(horzMargin - vertMargin / 2);
		} else {
			view.setTranslationX(-horzMargin + vertMargin / 2);
		}
		view.setScaleX(scale);
		view.setScaleY(scale);
		view.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
	}
}
