/*
 * Shows one stored image full-screen, chosen by a base id passed in the intent extras. preInit
 * builds the display options and gets the loader, and postInit uses both, so preInit must run
 * first. postInit looks up the ImageDBD record through ContentProviderUtils and hands its
 * imageLoad URL to Universal Image Loader, using memory and disk caching. The loader callbacks
 * toggle the progress bar, and on success the bitmap and the same id go to
 * AlbumUtils.saveLoadedImage. The BoerPhotoView receives this activity, and after the first layout
 * that reports a status-bar height it also receives the usable screen size.
 */
package com.obdaza.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.obdaza.R;
import com.obdaza.db.data.ImageDBD;
import com.obdaza.global.ActivityConstants;
import com.obdaza.ui.view.BoerPhotoView;
import com.obdaza.utils.AlbumUtils;
import com.obdaza.utils.ContentProviderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 
 * @ClassName: PhotoViewActivity
 * @Description: 图片查看、编辑界面
 */
public class PhotoViewActivity extends BaseActivity {

	public static final String TAG = PhotoViewActivity.class.getSimpleName();

	private BoerPhotoView mPhotoView;
	private ProgressBar mImageLoadingPB;
	private DisplayImageOptions mDispOptions;
	private ImageLoader mImageLoader;

	private int mWindowWidth;
	private int mWindowHeight;
	// 状态栏高度
	private int mStatusBarHeight;
	private ViewTreeObserver viewTreeObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置显示内容
		setContentView(R.layout.activity_photo_view);
		init();
	}

	@Override
	protected void preInit() {

		// RGB_565 stores 2 bytes per pixel with no alpha, so a 1000×1000 image takes about 2 MB
		// instead of about 4 MB with ARGB_8888. EXACTLY_STRETCHED scales the decoded image to the
		// target size and may enlarge it.
		mDispOptions = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.img_loading)
						.showImageForEmptyUri(R.drawable.img_loading_failed)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.build();
		// getInstance returns the shared loader. displayImage throws unless that loader has
		// already been initialized with a configuration.
		mImageLoader = ImageLoader.getInstance();
	}

	@Override
	protected void findViews() {
		mPhotoView = (BoerPhotoView) findViewById(R.id.photo_view_image);
		mImageLoadingPB = (ProgressBar) findViewById(R.id.photo_view_loading);
	}

	@Override
	protected void setListeners() {
	}

	/*
	 * (non-Javadoc)
	 * @see com.obdaza.ui.activity.BaseActivity#postInit()
	 */
	@Override
	protected void postInit() {
		
		// 加载图片的loadUrl
		String sImageLoadUrl = "";
		// 获取传递数据
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			// The id is final so the anonymous listener below can capture it and pass the same id
			// to saveLoadedImage.
			final long _id = bundle.getLong(ActivityConstants.BK_BASE_ID, -1);
			// -1 marks a missing BK_BASE_ID. Without a bundle or id, nothing is loaded and the screen
			// size is never passed to the photo view. If no record is found, the URL stays empty
			// and the loader shows the showImageForEmptyUri drawable.
			if (-1 != _id) {
				// 根据baseId获取对应的图片信息
				ImageDBD imgDBD = ContentProviderUtils.getImageDBDByBaseId(getApplicationContext(), _id);
				// 判断图片信息是否获取成功
				if (null != imgDBD) {
					// 记录加载图片的loadUrl
					sImageLoadUrl = imgDBD.imageLoad;
				}

				// 图片加载
				mImageLoader.displayImage(sImageLoadUrl, mPhotoView, mDispOptions, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// Every other outcome callback (failed, complete, cancelled) hides the bar
						// again, so it never stays visible after a load ends.
						mImageLoadingPB.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						mImageLoadingPB.setVisibility(View.GONE);
					}

					// loadUrl is the URI that actually finished loading, and it is the one stored
					// with the bitmap.
					@Override
					public void onLoadingComplete(String loadUrl, View view, Bitmap bp) {
						// 隐藏ProgressBar
						mImageLoadingPB.setVisibility(View.GONE);
						// 缓存加载完毕的图片
						AlbumUtils.saveLoadedImage(loadUrl, bp, _id, false, PhotoViewActivity.this.getApplicationContext());
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						// 隐藏ProgressBar
						mImageLoadingPB.setVisibility(View.GONE);
					}
				});

				// 设置窗口大小，供缩放控件使用
		        WindowManager manager = getWindowManager();
		        // These deprecated Display getters give the default display size, and the height
		        // still includes the status bar, which is subtracted in the layout listener below.
		        mWindowWidth = manager.getDefaultDisplay().getWidth();
		        mWindowHeight = manager.getDefaultDisplay().getHeight();
		        mPhotoView.setmActivity(this);
		        
		        // 获取事件监听
		        viewTreeObserver = mPhotoView.getViewTreeObserver();
		        // The listener is never removed, so it fires on every layout pass; the zero check
		        // below limits its work.
		        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		            @SuppressWarnings("deprecation")
					@Override
		            public void onGlobalLayout() {
		                // mStatusBarHeight starts at 0, so the first layout reads the frame. If
		                // frame.top is still 0, for example with no visible status bar, the branch
		                // runs again on the next layout. Example: a 1080×1920 display with
		                // frame.top of 75 gives Screen_H 1845 and Screen_W 1080.
		                if (mStatusBarHeight == 0) {
		                    Rect frame = new Rect();
		                    getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		                    // The top of the window's visible display frame lies just below the
		                    // status bar, so its value equals the status-bar height.
		                    mStatusBarHeight = frame.top;
		                    mPhotoView.setScreen_H(mWindowHeight - mStatusBarHeight);
		                    mPhotoView.setScreen_W(mWindowWidth);
		                }
		            }
		        });
				
			}
		}
	}
}
