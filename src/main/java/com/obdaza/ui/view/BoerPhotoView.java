package com.obdaza.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that fits its picture, whole and centred, to the screen size it is given.
 */
public class BoerPhotoView extends ImageView {
	private int mScreenW;
	private int mScreenH;

	public BoerPhotoView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public BoerPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	/**
	 * Fitting needs only the screen size, so the activity is not kept.
	 */
	public void setmActivity(Activity activity) {
	}

	public void setScreen_W(int screenW) {
		if (mScreenW != screenW) {
			mScreenW = screenW;
			requestLayout();
		}
	}

	public void setScreen_H(int screenH) {
		if (mScreenH != screenH) {
			mScreenH = screenH;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mScreenW > 0 && mScreenH > 0) {
			setMeasuredDimension(mScreenW, mScreenH);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
