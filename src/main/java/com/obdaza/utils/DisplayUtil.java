/*
 * Reads the display metrics to give screen height over width; for example, 1920 / 1080 ≈ 1.78 in
 * portrait.
 */
package com.obdaza.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {
	/**
	 * Screen height / width.
	 */
	public static float getScreenRate(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return (float) dm.heightPixels / (float) dm.widthPixels;
	}
}
