/*
 * Lets the user set a circular head portrait by tapping it and choosing the camera or the gallery
 * in a dialog. Either source is sent to a crop activity for a square image, which comes back as a
 * bitmap, is shown in the view and is written to user_portrait.jpg. onCreate sets the layout and
 * calls init. The hook overrides look up the view and attach the click listener, and postInit
 * resolves the portrait file. That file is both the camera's output target and the crop's save
 * location. onActivityResult routes each result by request code, and both the camera and gallery
 * paths funnel into crop.
 */
package com.obdaza.test;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.obdaza.R;
import com.obdaza.global.Constants;
import com.obdaza.ui.activity.BaseActivity;
import com.obdaza.ui.view.CircularImageView;
import com.obdaza.utils.FileUtils;

import java.io.File;

public class PickupHeadImageActivity extends BaseActivity implements View.OnClickListener{
	public static final String TAG = PickupHeadImageActivity.class.getSimpleName();
	private static final String HEAD_PORTRAIT_DIR = "obdaza/head_portrait";
	private static final String HEAD_PORTRAIT_BABY_FILENAME = "baby_portrait.jpg"; 
	private static final String HEAD_PORTRAIT_USER_FILENAME = "user_portrait.jpg";
	
	/**
	 * Crop output size in pixels; 0 means not known yet, and crop fills it in lazily.
	 */
	private int mHeadImgWidth = 0;
	private int mHeadImgHeight = 0;
	
	/**
	 * Request codes that let onActivityResult tell the three started activities apart.
	 */
	private final int PHOTO_REQUEST_GALLERY = 0; // 从相册中选择
	private final int PHOTO_REQUEST_CAMERA 	= 1; // 从相机中选择
	private final int PHOTO_REQUEST_CROP 	= 2; // 调用剪切功能
	
	private CircularImageView mHeadPortraitImageView;
	
	private File mHeadPortraitDir = null;
	private File mHeadPortraitImageFile = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pickup_head_image_test);
		
		init();
	}
	
	@Override
	protected void preInit() {
		super.preInit();
		
	}
	
	/** 
	 * Find views
	 */
	@Override
	protected void findViews() {
		super.findViews();
		
		mHeadPortraitImageView = (CircularImageView) this.findViewById(R.id.pickup_head_circularimage_view);
	}
	
	/** 
	 * Set in/out Listeners
	 */
	@Override
	protected void setListeners() {
		super.setListeners();
		
		mHeadPortraitImageView.setOnClickListener(this);
	}
	
	/** 
	 * Init data at this time
	 */
	@Override
	protected void postInit() {
		super.postInit();
		
		mHeadPortraitImageView.setImageResource(R.drawable.ic_launcher);
		// Before the view has been laid out these read 0, which crop treats as unknown and
		// retries.
		mHeadImgHeight = mHeadPortraitImageView.getHeight();
		mHeadImgWidth = mHeadPortraitImageView.getWidth();
		
		//get portrait saving place
		mHeadPortraitDir = FileUtils.createFileDir(getApplicationContext(), HEAD_PORTRAIT_DIR);
		
		// Shared target: the camera writes here via EXTRA_OUTPUT and the cropped bitmap is saved
		// here.
		mHeadPortraitImageFile = new File(mHeadPortraitDir, HEAD_PORTRAIT_USER_FILENAME);
		
	}
	
	/*
	 * (non-Javadoc)
	 * android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.pickup_head_circularimage_view: {
			Log.d(TAG, "pickup a head portrait");
			
			// Positive button starts the camera capture, negative button opens the gallery picker.
			Dialog alertDialog = new AlertDialog.Builder(this).
					setPositiveButton("拍照", new DialogCaptureOnClickListener()).
					setNegativeButton("相册", new DialogGalleryOnClickListener()).
					create();
			alertDialog.show();
		}
			break;
			
		default:
			break;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		// Cancelled or failed results are ignored for all three requests.
		if (resultCode != RESULT_OK) {
			Log.e(TAG, "Activity Result resultCode error");
			return;
		}
		
		switch(requestCode) {
		case PHOTO_REQUEST_GALLERY:
			// The gallery returns the chosen image as a content Uri, which goes straight to
			// cropping.
			if (data != null) {
				Uri uri = data.getData();
				crop(uri);
			}
			
			break;
			
		case PHOTO_REQUEST_CAMERA:
			// With EXTRA_OUTPUT set, the photo is expected in mHeadPortraitImageFile and is cropped
			// from there, whether or not data comes back too. Only when the camera wrote nothing
			// does a non-null data show its "data" thumbnail, with no crop and no save.
			if (data != null && mHeadPortraitImageFile.length() == 0) {
				Log.d(TAG, "Image saved to:\n" + data.getData());
			
				// Without an output file the camera returns a small thumbnail under the "data"
				// extra.
				if(data.hasExtra("data")) {
					Bitmap bitmap = data.getParcelableExtra("data");
					mHeadPortraitImageView.setImageBitmap(bitmap);
				}
	        } else {
				Log.d(TAG, "file saved on target position.");
				      
				Log.d(TAG, "view:i =>" 
						+ mHeadPortraitImageView.getWidth() 
						+", j=>"
						+ mHeadPortraitImageView.getHeight());
				if (mHeadPortraitImageFile != null) {
				    crop(Uri.fromFile(mHeadPortraitImageFile));
				}
			}
			
			break;
			
		case PHOTO_REQUEST_CROP:
			// A crop with no returned intent leaves the current image unchanged.
			if (data == null) {
				break;
			}
			
			// Because crop sets return-data, the cropped image arrives as a Bitmap extra rather
			// than a file.
			if(data.hasExtra("data")) {
				Bitmap bmp = data.getParcelableExtra("data");
				Log.d(TAG, "crop: i =>" 
						+ bmp.getWidth() 
						+", j=>"
						+ bmp.getHeight());
				
				mHeadPortraitImageView.setImageBitmap(bmp);

				// Overwrites the portrait file with the cropped bitmap.
				FileUtils.saveBitmap(mHeadPortraitImageFile, bmp);
				
			} else {
				Log.d(TAG, "No crop data gotted!");
			}
			break;
			
		default:
			break;
		}
	}
	
	/** 
	 * Crop Uri Picture
	 */
	private void crop(Uri uri) {
		// Asks for a 1:1 crop of the image at uri, returned as a JPEG-sized bitmap extra, with the
		// result delivered under PHOTO_REQUEST_CROP.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
			
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
			
		// Size fallback order: cached value, then the view's current size, then the Constants
		// defaults; a 0×0 view before layout takes both from Constants.
		if (mHeadImgWidth == 0)
			mHeadImgWidth = mHeadPortraitImageView.getWidth();
		if (mHeadImgHeight == 0)
			mHeadImgHeight = mHeadPortraitImageView.getHeight();
			
		// set a default value
		if (mHeadImgWidth == 0)
			 mHeadImgWidth = Constants.HEAD_PORTRAIT_IMAGE_WIDTH;
		if (mHeadImgHeight == 0)
			mHeadImgHeight = Constants.HEAD_PORTRAIT_IMAGE_HEIGHT;
			
		Log.d(TAG, "crop target: i =>" 
				+ mHeadImgWidth
				+", j => "
				+ mHeadImgHeight);
			
		intent.putExtra("outputX", mHeadImgWidth);
		intent.putExtra("outputY", mHeadImgHeight);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);
		
		startActivityForResult(intent, PHOTO_REQUEST_CROP);
	}
	
	private class DialogCaptureOnClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			
			// Without a target file the capture intent is sent with no EXTRA_OUTPUT.
			if(mHeadPortraitImageFile == null) {
				Log.d(TAG, "Fail to get head file url!");
			}
			else{
				Log.d(TAG, "Head file uri:" + mHeadPortraitImageFile.getPath());
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mHeadPortraitImageFile));
			}
			
			startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
		}
		
	}
	
	private class DialogGalleryOnClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Log.d(TAG, "pickup a head portrait from gallery");
			// Picks from images in the external media store.
			Intent intent =new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
		}
		
	}
}
