package com.obdaza.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.obdaza.global.Constants;

public class BitmapUtils {

	private static final int DEFAULT_E = 2;
	
	/**
	 * The greedy group keeps everything before the last suffix. The e count is a single digit, and
	 * text after the suffix is dropped.
	 */
	private static final Pattern P_TINY_URL = Pattern.compile("(.*)@\\d+w_\\d+h_\\de");
	
	/**
	 * Scales the bitmap to the given width and height.
	 */
	public static Bitmap scale(Bitmap originBitmap, int tWidth, int tHeight) {
		int width = originBitmap.getWidth();
		int height = originBitmap.getHeight();

		Matrix matrix = new Matrix();
		// Each axis scales separately; 1200x800 to 300x400 uses factors 0.25 and 0.5.
		matrix.postScale((float) tWidth / width, (float) tHeight / height);
		return Bitmap.createBitmap(originBitmap, 0, 0, width, height, matrix,
				true);
	}
	
	/**
	 * Replaces the "@{w}w_{h}h_{e}e" suffix of the url with the given values.
	 * Returns an empty string if the url has no such suffix.
	 */
	public static String transTinyUrl(String url, int w, int h, int e) {
		StringBuilder sb = new StringBuilder();
		Matcher m = P_TINY_URL.matcher(url);
		if (m.find()) {
			sb.append(m.group(1));
		}
		// An empty captured prefix, as in "@1w_1h_1e", also yields an empty string.
		if (sb.length() > 0) {
			sb.append("@")
			.append(String.valueOf(w)).append("w")
			.append("_")
			.append(String.valueOf(h)).append("h")
			.append("_")
			.append(String.valueOf(e)).append("e");
		}
		return sb.toString();
	}
	
	public static String transTinyUrl(String url) {
		// Default size 300x400
		return transTinyUrl(url, Constants.THUMBNAIL_WIDTH, Constants.THUMBNAIL_HEIGHT, DEFAULT_E);
	}
}
