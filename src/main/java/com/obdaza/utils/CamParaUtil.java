package com.obdaza.utils;

import java.util.List;

import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.util.Log;

/**
 * Picks camera picture and preview sizes. A size matches a rate when its width / height is
 * within RATE_TOLERANCE of it; of those at least minWidth wide the smallest is taken, and when
 * none matches the widest size of the list.
 */
public class CamParaUtil {
	private static final String TAG = CamParaUtil.class.getSimpleName();
	private static final float RATE_TOLERANCE = 0.03f;
	private static CamParaUtil sInstance;

	private CamParaUtil() {
	}

	public static synchronized CamParaUtil getInstance() {
		if (null == sInstance) {
			sInstance = new CamParaUtil();
		}
		return sInstance;
	}

	public Size getPropPictureSize(List<Size> list, float rate, int minWidth) {
		return getPropSize(list, rate, minWidth);
	}

	public Size getPropPreviewSize(List<Size> list, float rate, int minWidth) {
		return getPropSize(list, rate, minWidth);
	}

	private Size getPropSize(List<Size> list, float rate, int minWidth) {
		Size best = null;
		Size widest = null;
		for (Size s : list) {
			if (null == widest || s.width > widest.width) {
				widest = s;
			}
			boolean match = Math.abs((float) s.width / (float) s.height - rate) <= RATE_TOLERANCE;
			if (match && s.width >= minWidth && (null == best || s.width < best.width)) {
				best = s;
			}
		}
		return null != best ? best : widest;
	}

	public void printSupportPictureSize(Camera.Parameters params) {
		for (Size s : params.getSupportedPictureSizes()) {
			Log.i(TAG, "pictureSize: width = " + s.width + " height = " + s.height);
		}
	}

	public void printSupportPreviewSize(Camera.Parameters params) {
		for (Size s : params.getSupportedPreviewSizes()) {
			Log.i(TAG, "previewSize: width = " + s.width + " height = " + s.height);
		}
	}
}
