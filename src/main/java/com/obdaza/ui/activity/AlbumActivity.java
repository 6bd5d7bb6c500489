/*
 * Shows the current group's album as a grid of thumbnails read from the image content provider,
 * and lets the user open a photo, retry a failed upload, delete an image on the server and
 * locally, and start a sync. The lifecycle hooks depend on running in the order preInit,
 * findViews, setListeners, postInit, because each uses fields an earlier one sets. postInit first
 * fills the adapter with an unfiltered query, and then a CursorLoader swaps in rows filtered by
 * group and delete status. AlbumViewBinder turns each row's state into the visibility of its retry
 * button and progress bar. MsgReceiver turns broadcast results for uploads, syncs and deletes into
 * toasts, and the sync results also restore the refresh button.
 */
package com.obdaza.ui.activity;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdaza.R;
import com.obdaza.db.provider.ImageProvider;
import com.obdaza.global.ActivityConstants;
import com.obdaza.global.GlobalApplication;
import com.obdaza.http.api.ImgAPI;
import com.obdaza.http.handler.BasicAsyncHttpResponseHandler;
import com.obdaza.http.response.ServerResponse;
import com.obdaza.service.DownloadSyncImgService;
import com.obdaza.utils.AlbumUtils;
import com.obdaza.utils.ContentProviderUtils;
import com.obdaza.utils.SPMUtils;
import com.obdaza.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class AlbumActivity 
	extends BaseActivity 
	implements LoaderManager.LoaderCallbacks<Cursor> {

	public static final String TAG = AlbumActivity.class.getSimpleName();
	
	/**
	 * Broadcast actions this activity listens for, registered in registerMsgReceiver; each one
	 * maps to a single branch in MsgReceiver.onReceive.
	 */
	public static final String MSG_UPLOAD_SUCCESS = "com.obdaza.ui.activity.AlbumActivity.MSG_UPLOAD_SUCCESS";
	public static final String MSG_UPLOAD_FAILED  = "com.obdaza.ui.activity.AlbumActivity.MSG_UPLOAD_FAILED";
	public static final String MSG_SYNC_TO_LATEST = "com.obdaza.ui.activity.AlbumActivity.MSG_SYNC_TO_LATEST";
	public static final String MSG_SYNC_FAILED    = "com.obdaza.ui.activity.AlbumActivity.MSG_SYNC_FAILED";
	public static final String MSG_IMG_DELETE_SUCCESS = "com.obdaza.ui.activity.AlbumActivity.MSG_IMG_DELETE_SUCCESS";
	public static final String MSG_IMG_DELETE_FAILED  = "com.obdaza.ui.activity.AlbumActivity.MSG_IMG_DELETE_FAILED";
	
	private Button mBackBtn;
	private Button mTitleBtn;
	private Button mRefreshBtn;
	private ProgressBar mRefreshPB;
	private GridView mImgGridView;
	private RelativeLayout mTitleLayout;
	private Button mAddPeopleBtn;
	private Button mAddPhotoBtn;
	private LinearLayout mAddPhotoLayout;
	private LinearLayout mAddPeopleLayout;
	
	private DisplayImageOptions mDispOptions;
	private ImageLoader mImageLoader;
	private SimpleCursorAdapter mAdapter;
	
	/**
	 * True while the title layout is visible; it starts false in preInit and is only changed
	 * through showTitleLayout and hideTitleLayout, so it stays in step with the view.
	 */
	private boolean mShowTitleFrame;
	
	/**
	 * One listener shared by every grid item's retry button; it finds its row through the _id that
	 * AlbumViewBinder stores in the button's tag.
	 */
	private View.OnClickListener mImgUploadBtnOnClickListener;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it receives broadcasts only for the
	 * activity's lifetime.
	 */
	private MsgReceiver mMsgReceiver; 
	
	/**
	 * onCreateLoader returns null for any other id, and onLoadFinished only logs other ids.
	 */
	private static final int LOADER_ID = 0x77;
	
	/**
	 * FROM and TO pair by index, so both arrays must keep the same length and order; imgState
	 * appears twice so that the same column can drive both the retry button and the progress bar.
	 */
	private static final String[] FROM = {
        "_id", 
        "imageTinyLoad", 
        "imgState",
        "imgState"
        };
	
	private static final int[] TO = {
		R.id.album_item_id,
		R.id.album_item_headportrait,
		R.id.album_item_upload_btn,
		R.id.album_item_upload_loading
		};
	
	/**
	 * The initial query and the loader both use this order, so the grid keeps its order when the
	 * loader's cursor replaces the first one.
	 */
	private static final String SORT = ImageProvider.DEFAULT_SORT;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);

		init();
		registerMsgReceiver();
	}
	
	@Override
	protected void onDestroy() {		
		// Done before super.onDestroy, while the activity context that registered the receiver is
		// still active.
		unregisterReceiver(mMsgReceiver);
		
		super.onDestroy();
	}
	
	@Override
	protected void preInit() {
		super.preInit();
		
		mShowTitleFrame = false;
		
		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves thumbnail
		// memory; images are cached in both memory and on disk.
		mDispOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.img_loading)
			.showImageForEmptyUri(R.drawable.img_loading_failed)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
		mImageLoader = ImageLoader.getInstance();
		
		mImgUploadBtnOnClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Button btn = (Button) v;
				
				// The tag is the row's long _id, autoboxed to a Long when the binder calls setTag.
				long _id = (Long) btn.getTag();
				// Disabling the button blocks repeated taps while the upload starts; it is
				// re-enabled only if uploadImageByBaseId returns false. On success the row moves
				// to STATE_UPLOADING, so the next bind hides this button and shows the item's
				// progress bar.
				btn.setClickable(false);
				
				// mark the image as uploading
				if (AlbumUtils.uploadImageByBaseId(getApplicationContext(), _id))
					ContentProviderUtils.updateImageStateById(getApplicationContext(), _id, ImageProvider.STATE_UPLOADING);
				else
					btn.setClickable(true);
			}
		};
	}
	
	@Override
	protected void findViews() {
		super.findViews();
		
		mBackBtn = (Button) findViewById(R.id.album_header_left_btn);
		mTitleBtn = (Button) findViewById(R.id.album_header_title_btn);
		mRefreshBtn = (Button) findViewById(R.id.album_header_right_btn);
		mRefreshPB = (ProgressBar) findViewById(R.id.album_header_refresh_loading);
		mImgGridView = (GridView) findViewById(R.id.album_gridview);
		mTitleLayout = (RelativeLayout) findViewById(R.id.album_title_relLayout);
		mAddPeopleBtn = (Button) findViewById(R.id.album_add_people_btn);
		mAddPhotoBtn = (Button) findViewById(R.id.album_add_photo_btn);
		mAddPhotoLayout = (LinearLayout) findViewById(R.id.album_add_photo_layout);
		mAddPeopleLayout = (LinearLayout) findViewById(R.id.album_add_people_layout);
	}
	
	@Override
	protected void setListeners() {
		super.setListeners();
	
		mRefreshBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	// The refresh button stays hidden behind the progress bar until MsgReceiver gets
		    	// MSG_SYNC_TO_LATEST or MSG_SYNC_FAILED.
		    	startService(new Intent(AlbumActivity.this, DownloadSyncImgService.class));
		    	mRefreshBtn.setVisibility(View.GONE);
		    	mRefreshPB.setVisibility(View.VISIBLE);
			}
		});
		
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popFinish();
		    	startActivity(new Intent(AlbumActivity.this, TakePhotoActivity.class));
			}
		});
		
		mTitleBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The title button toggles the title layout on mShowTitleFrame.
				if (mShowTitleFrame)
					hideTitleLayout();
				else
					showTitleLayout();
			}
		});
		
		mAddPhotoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(AlbumActivity.this, AddLocalAlbumActivity.class),
						ActivityConstants.REQC_ADD_LOCAL_ALBUM);
			}
		});
		
		mAddPeopleBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(AlbumActivity.this, SettingsActivity.class),
						ActivityConstants.REQC_SETTINGS);
			}
		});
	}
	
	@Override
	protected void postInit() {
		super.postInit();
		
		// Image loading pauses during both scrolling and flinging (both flags true) and resumes
		// when the grid stops.
		mImgGridView.setOnScrollListener(new PauseOnScrollListener(
				mImageLoader, 
				true,
				true));
		
		// This first query has no selection, so it returns rows of every group and delete status;
		// they are shown only until onLoadFinished delivers the filtered cursor.
		Cursor albumCursor = getContentResolver().query(
				ImageProvider.CONTENT_URI, 
				null, 
				null, 
				null, 
				SORT);
		// On an empty cursor moveToFirst returns false and the grid is just empty.
		albumCursor.moveToFirst();
		
		mAdapter = new SimpleCursorAdapter(
				this, 
				R.layout.item_album, 
				albumCursor, 
				FROM, 
				TO, 
				0);
		mAdapter.setViewBinder(new AlbumViewBinder());
		mImgGridView.setAdapter(mAdapter);
		// If a loader with this id already exists, restartLoader forces onCreateLoader to run
		// again, so the current group id is read; initLoader alone would reuse the existing loader
		// with its old selection.
		if (getLoaderManager().getLoader(LOADER_ID) == null)
			getLoaderManager().initLoader(LOADER_ID, null, this);
		else 
			getLoaderManager().restartLoader(LOADER_ID, null, this);
		
		mImgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> parent, 
					View view, 
					int position, 
					long rowid) {
				// The adapter returns its cursor moved to the clicked position, so the column
				// reads apply to that row.
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				
				int imgBaseIdIndex = cursor.getColumnIndex("_id");
				long _id = cursor.getLong(imgBaseIdIndex);
				
				Intent intent = new Intent(AlbumActivity.this, PhotoViewActivity.class);
				intent.putExtra(ActivityConstants.BK_BASE_ID, _id);
				startActivity(intent);
			}
		});
		
		mImgGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(
					AdapterView<?> parent,
					View view,
					int position, 
					long rowid) {	
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				
				int imgBaseIdIndex = cursor.getColumnIndex("_id");
				int imgIdIndex = cursor.getColumnIndex("imageId");
				int groupIdIndex = cursor.getColumnIndex("groupId");
				
				// These are final so the dialog and HTTP callbacks can capture them after the
				// cursor has moved on.
				final long groupId = cursor.getLong(groupIdIndex);
				final long imgId = cursor.getLong(imgIdIndex);
				final long _id = cursor.getLong(imgBaseIdIndex);
				
				new AlertDialog.Builder(AlbumActivity.this)
				.setMessage(R.string.album_delete_img_text)
				.setPositiveButton(R.string.album_delete_img_confirm, 
						new DialogInterface.OnClickListener() {
					
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The local row is deleted only in afterSuccess, after the server
								// accepts the delete; on failure the row stays and only a toast
								// appears.
								ImgAPI.getInstance().delete(
										groupId, 
										imgId, 
										GlobalApplication.getDeviceStringUUID(), 
										new BasicAsyncHttpResponseHandler(ImgAPI.TAG, "delete") {
											@Override
											protected void afterSuccess(ServerResponse sres) {
												super.afterSuccess(sres);
												ContentProviderUtils.deleteImageByBaseId(getApplicationContext(), _id);
												ToastUtils.showLongToast(
														getApplicationContext(), 
														R.string.album_delete_img_success);
											}
											@Override
											protected void afterFailure(String content) {
												super.afterFailure(content);
												ToastUtils.showLongToast(
														getApplicationContext(), 
														R.string.album_delete_img_failed);
											}
										});
						}})
				.setNegativeButton(R.string.album_delete_img_cancel,
						new DialogInterface.OnClickListener() {
						
							@Override
							public void onClick(DialogInterface dialog, int which) {
						}}).create().show();
				
				// Returning true consumes the long press, so the item click does not also open the
				// photo.
				return true;
			}
		});
	}
	
	/**
	 * Besides hiding the layout, it also sets the refresh button's background, so the flag,
	 * visibility and icon change together.
	 */
	private void hideTitleLayout() {
		mShowTitleFrame = false;
		mTitleLayout.setVisibility(View.GONE);
		mRefreshBtn.setBackgroundResource(R.drawable.btn_album_func_add);
		
	}
	
	private void showTitleLayout() {
		mShowTitleFrame = true;
		mTitleLayout.setVisibility(View.VISIBLE);
		mRefreshBtn.setBackgroundResource(R.drawable.btn_album_func_close);
	}
	
	/**
	 * Called once for each FROM column of each row; it returns true when it has set the view
	 * itself and false to leave the binding to the adapter's default.
	 */
	class AlbumViewBinder implements SimpleCursorAdapter.ViewBinder {
		@Override
		public boolean setViewValue(
				View view, 
				Cursor cursor, 
				int columnIndex) {
			
			// This check holds for every non-null view, so every bound view goes through the
			// switch.
			if (view instanceof View) {
				int imgBaseIdIndex = cursor.getColumnIndex("_id");
				int uploadUserIdIndex = cursor.getColumnIndex("uploadUserId");
				
				// _id and uploadUserId are read on each column call, whichever view is being
				// bound.
				final long _id = cursor.getLong(imgBaseIdIndex);
				long uploadUserId = cursor.getLong(uploadUserIdIndex);
				
				switch(view.getId()) {
				case R.id.album_item_id:
					// Although FROM maps _id here, the TextView shows the uploader's role name,
					// looked up from uploadUserId.
					int role = ContentProviderUtils.getMemberRole(getApplicationContext(), uploadUserId);
					int roleNameResId = ContentProviderUtils.getMemberRoleNameStringResId(uploadUserId, role);
					
					TextView tv = (TextView) view;
					tv.setText(roleNameResId);
					break;
					
				case R.id.album_item_headportrait:
					// Here columnIndex is the index of imageTinyLoad, and its string is passed to
					// ImageLoader as the image URI.
					String sImgTinyLoad = cursor.getString(columnIndex);
					mImageLoader.displayImage(sImgTinyLoad, (ImageView) view, mDispOptions, 
							new ImageLoadingListener() {
					
								@Override
								public void onLoadingStarted(String arg0, View arg1) {
									
								}
								@Override
								public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
									
								}
								@Override
								public void onLoadingComplete(String loadUrl, View v, Bitmap bp) {
									// Once the thumbnail has loaded, the URL, the bitmap and the
									// row _id are passed to AlbumUtils.saveLoadedImage.
									AlbumUtils.saveLoadedImage(
											loadUrl,
											bp, 
											_id, 
											true, 
											getApplicationContext());
								}
						
								@Override
								public void onLoadingCancelled(String arg0, View arg1) {
									
								}
							});
					break;
				case R.id.album_item_upload_btn:
					Button btn = (Button) view;
					
					// The tag and listener are set again on each bind because the grid reuses item
					// views; a stale tag would make the button act on another row.
					btn.setTag(_id);
					// For example, a row in STATE_NOT_UPLOADED shows the retry button, and a row
					// in STATE_UPLOADING hides it here and shows the progress bar in the next
					// case.
					int imgState = cursor.getInt(columnIndex);
					// not uploaded: upload failed, offer a retry
					if (ImageProvider.STATE_NOT_UPLOADED == imgState)
						btn.setVisibility(View.VISIBLE);
					else
						btn.setVisibility(View.GONE);
					
					btn.setOnClickListener(mImgUploadBtnOnClickListener);
					break;
				case R.id.album_item_upload_loading:
					ProgressBar pb = (ProgressBar) view;
					
					int imgState1 = cursor.getInt(columnIndex);
					// In any state other than uploading the progress bar is hidden, so a row in a
					// third state shows neither the button nor the bar.
					if (ImageProvider.STATE_UPLOADING == imgState1)
						pb.setVisibility(View.VISIBLE);
					else 
						pb.setVisibility(View.GONE);
					break;
				default :
					// Any view id not handled here falls back to the adapter's own binding.
					return false;
				}
				
				return true;
			}
			
			return false;
		}
		
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		
		if (id == LOADER_ID) {
			Log.d(TAG, "conCreateLoader");
			
			// The group id is read when the loader is created, so a later group change only takes
			// effect after restartLoader.
			long groupId = SPMUtils.getGroupId(GlobalApplication.getGroupSPM());
			String selection = "groupId=? AND imgDeleteStatus=?";
			// only images of the current group that are not marked as deleted
			String[] selectionArgs = {String.valueOf(groupId), String.valueOf(ImageProvider.DELETE_STATUS_EXIST)};
			// A CursorLoader runs the query off the main thread and queries again when the
			// provider notifies a change on this URI, which is how uploads and deletes update the
			// grid.
			loader = new CursorLoader(
					this, 
					ImageProvider.CONTENT_URI, 
					null, 
					selection, 
					selectionArgs, 
					SORT
					);
		}
		
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() != LOADER_ID) 
			Log.d(TAG, "Invalid loader id:" + String.valueOf(loader.getId()));
		else {
			Log.d(TAG, "onLoadFinished with cursor: " + cursor.getCount());
			// Positions the new cursor before the adapter takes it; the cursor it replaces is closed.
			cursor.moveToFirst();
			// changeCursor closes the cursor it replaces; the first time, that is the unfiltered
			// cursor opened in postInit.
			mAdapter.changeCursor(cursor);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// swapCursor does not close the old cursor, which stays owned by the loader being reset.
		mAdapter.swapCursor(null);
	}

	public void registerMsgReceiver() {
		mMsgReceiver = new MsgReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority only affects the order in which ordered broadcasts reach receivers.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MSG_UPLOAD_SUCCESS);
		filter.addAction(MSG_UPLOAD_FAILED);
		filter.addAction(MSG_SYNC_TO_LATEST);
		filter.addAction(MSG_SYNC_FAILED);
		filter.addAction(MSG_IMG_DELETE_SUCCESS);
		filter.addAction(MSG_IMG_DELETE_FAILED);
		
		registerReceiver(mMsgReceiver, filter);
	}
	
	public class MsgReceiver
		extends 
			BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each branch matches one action; any other action is ignored.
			if (MSG_UPLOAD_SUCCESS.equals(intent.getAction())) {
				ToastUtils.showLongToast(getApplicationContext(), R.string.album_upload_img_success);
			} else if (MSG_UPLOAD_FAILED.equals(intent.getAction())) {
				ToastUtils.showLongToast(getApplicationContext(), R.string.album_upload_img_failed);
			} else if (MSG_SYNC_TO_LATEST.equals(intent.getAction())) {
				ToastUtils.showLongToast(getApplicationContext(), R.string.ablum_sync_to_latest);
				mRefreshBtn.setVisibility(View.VISIBLE);
				mRefreshPB.setVisibility(View.GONE);
			} else if (MSG_SYNC_FAILED.equals(intent.getAction())) {
				ToastUtils.showLongToast(getApplicationContext(), R.string.album_sync_failed);
				mRefreshBtn.setVisibility(View.VISIBLE);
				mRefreshPB.setVisibility(View.GONE);
			} else if (MSG_IMG_DELETE_SUCCESS.equals(intent.getAction())) {
				ToastUtils.showLongToast(getApplicationContext(), R.string.album_delete_img_success);
			} else if (MSG_IMG_DELETE_FAILED.equals(intent.getAction())) {
				ToastUtils.showLongToast(getApplicationContext(), R.string.album_delete_img_failed);
			}
		}
	}
}
