/*
 * Manual test screen for ImageProvider with three buttons: insert a row, delete the most recently
 * inserted row, and delete all rows. postInit loads a bitmap from external storage if the file
 * exists, and each insert stores it as a PNG blob. Uris returned by inserts are kept on a stack so
 * that remove undoes inserts in reverse order. Clearing deletes through the provider's base URI.
 */
package com.obdaza.test;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.obdaza.R;
import com.obdaza.db.provider.ImageProvider;
import com.obdaza.ui.activity.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.LinkedList;

public class ProviderTestActvity extends BaseActivity implements View.OnClickListener{
	public static final String TAG = ProviderTestActvity.class.getSimpleName();
	
	private Button mInsertButton;
	private Button mRemoveButton;
	private Button mClearButton;
	
	/**
	 * Push and pop both work at the head of the list, so it is LIFO; it holds only rows inserted
	 * by this activity instance.
	 */
	private LinkedList<Uri> mInsertedStack;
	private Bitmap mLauncherBitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_provider_test);
		init();
	} 

	@Override
	protected void preInit() {
		super.preInit();
		
		mInsertedStack = new LinkedList<Uri>();
	}
	
	@Override
	protected void findViews() {
		super.findViews();
		
		mInsertButton = (Button) this.findViewById(R.id.btn_insert);
		mRemoveButton = (Button) this.findViewById(R.id.btn_remove);
		mClearButton = (Button) this.findViewById(R.id.btn_clear);
	}
	
	/** 
	 * Set in/out Listeners
	 */
	@Override
	protected void setListeners() {
		super.setListeners();
		
		mInsertButton.setOnClickListener(this);
		mRemoveButton.setOnClickListener(this);
		mClearButton.setOnClickListener(this);
	}
	
	/** 
	 * Init data at this time
	 */
	@Override
	protected void postInit() {
		super.postInit();
		
		//get an image
		String sFilePath = Environment.getExternalStorageDirectory()
				+ "/obdaza/ic_launcher.png" ;
		// If the file is missing, mLauncherBitmap stays null and inserts carry no image column.
		File f = new File( sFilePath );
		if(f.exists()){
			mLauncherBitmap = BitmapFactory.decodeFile( sFilePath);
		
			Log.d(TAG, "got image file");
		}
	}
	
	/*
	 * (non-Javadoc)
	 * android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_insert: {
			Log.d(TAG, "press insert");
			InsertOne();
		}
			break;
			
		case R.id.btn_remove: {
			Log.d(TAG, "press remove");
			RemoveLastInserted();
		}
			break;
			
		case R.id.btn_clear: {
			Log.d(TAG, "press clear");
			ClearAll();
		}
			break;
			
		default:
			break;
		}
	}
	
	private void InsertOne() {
		ContentValues values = new ContentValues();
		// Every insert uses the same fixed imageId and uploadUserId; only the upload time differs
		// between rows.
		values.put("imageId", 100001);
		values.put("uploadUserId", 100001);
		values.put("imgUploadTime", System.currentTimeMillis());
		if(mLauncherBitmap != null) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect; the bytes land in
			// imageTinyUrl, which AlbumFragment decodes as a bitmap.
			mLauncherBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			values.put("imageTinyUrl", os.toByteArray());
		}
		Uri uri = this.getContentResolver()
				.insert(ImageProvider.CONTENT_URI, values);
		mInsertedStack.push(uri);
		Log.d(TAG, "insert :" + uri);
	}
	
	private void RemoveLastInserted() {
		if(mInsertedStack.isEmpty()) {
			Log.d(TAG, "empty inserted stack");
		}else {
			Uri uri = mInsertedStack.pop();
			// Deletes just the single row addressed by the Uri that insert returned.
			this.getContentResolver()
				.delete(uri, null, null);
			Log.d(TAG, "remove last inserted");
		}
	}
	
	private void ClearAll() {
		// Null selection removes every row. The stack is not emptied, so later removes pop Uris of
		// rows already gone.
		this.getContentResolver()
		.delete(ImageProvider.CONTENT_URI, null, null);
		Log.d(TAG, "clear all");
	}
}
