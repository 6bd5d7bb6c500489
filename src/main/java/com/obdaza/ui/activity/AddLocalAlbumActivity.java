/*
 * Lets the user pick pictures from the device's MediaStore images in a grid and import the chosen
 * ones into the app's album. The grid is first filled by a synchronous query sorted by date added,
 * then a CursorLoader sorted by bucket name supplies the cursor that replaces it. Selection lives
 * in mPhotoList, with mPhotoCnt kept equal to its size. Tapping a cell and tapping its check
 * button both toggle selection through addUploadPic and refresh the header button label. The
 * upload button saves each path on a worker thread that reports back through handler, while the
 * activity immediately closes and opens AlbumActivity.
 */
package com.obdaza.ui.activity;

import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obdaza.R;
import com.obdaza.utils.AlbumUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class AddLocalAlbumActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	public static final String TAG = AddLocalAlbumActivity.class.getSimpleName();
	/**
	 * FROM and TO pair _ID with the check button and DATA with the thumbnail; GroupsViewBinder
	 * handles both views itself.
	 */
	private static final String[] FROM = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
	private static final int[] TO = { R.id.local_album_item_check_btn, R.id.local_album_item_headportrait };
	/**
	 * Message codes the import thread sends to handler: one after all pictures are saved, one
	 * after each picture.
	 */
	private static final int IMPORTSUCCESS = 0;
	private static final int HANDLEONE = 1;
	private static final int LOADER_ID = 1;

	private Button mBackButton;
	private Button mFuncButton;
	private GridView mGridView;
	private ProgressBar mProgressBar;

	private SimpleCursorAdapter mAdapter;
	private DisplayImageOptions mDispOptions;
	private View.OnClickListener mBtnClickListener;
	private ImageLoader mImageLoader;

	private int mPhotoCnt;
	private List<String> mPhotoList;

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_local_album);
		init();
	}

	@Override
	protected void init() {
		super.init();
	}

	@Override
	protected void preInit() {
		super.preInit();

		mPhotoCnt = 0;
		mPhotoList = new ArrayList<String>();

		// A Handler built without a Looper binds to the creating thread's looper, so the worker
		// thread's messages update views on that thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case IMPORTSUCCESS:
					Toast.makeText(AddLocalAlbumActivity.this, "图片添加完成", Toast.LENGTH_LONG).show();
					mProgressBar.setVisibility(View.GONE);
					mGridView.setClickable(true);
					
					getLoaderManager().destroyLoader(LOADER_ID);
					break;
				case HANDLEONE:
					updateFuncText();
					// updateFuncText makes the button clickable again while pictures remain, so
					// this keeps it blocked until the import ends.
					mFuncButton.setClickable(false);
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void findViews() {
		super.findViews();

		mBackButton = (Button) findViewById(R.id.local_album_header_left_btn);
		mFuncButton = (Button) findViewById(R.id.local_album_header_right_btn);
		mGridView = (GridView) findViewById(R.id.local_album_gridview);
		mProgressBar = (ProgressBar) findViewById(R.id.local_album_progressBar);
	}

	private void savePicToDB(String path) {
		AlbumUtils.savePicToDB(path, this);
	}

	@Override
	protected void setListeners() {
		super.setListeners();

		mFuncButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast.makeText(AddLocalAlbumActivity.this, "开始添加" + String.valueOf(mPhotoCnt) + "张图片", Toast.LENGTH_LONG).show();
				
				mFuncButton.setClickable(false);
				mGridView.setClickable(false);

				// The grid is dimmed and disabled so the selection cannot change while the worker
				// thread walks mPhotoList.
				mGridView.setAlpha(0.6f);
				mGridView.setEnabled(false);

				mProgressBar.setVisibility(View.VISIBLE);

				// Each saved picture lowers mPhotoCnt, so with 3 selected the label counts 2, 1,
				// 0. Exceptions are caught, so the completion message is sent even after a failed
				// save.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							for (int i = 0; i < mPhotoList.size(); i++) {
								String path = mPhotoList.get(i);
								savePicToDB(path);
								mPhotoCnt--;
								handler.sendEmptyMessage(HANDLEONE);
							}
							mPhotoList.clear();
						} catch (Exception e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(IMPORTSUCCESS);
					}
				}).start();
				// The screen closes and AlbumActivity opens at once, without waiting for the
				// import thread.
				popFinish();
				startActivity(new Intent(AddLocalAlbumActivity.this, AlbumActivity.class));
			}
		});

		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popFinish();
				startActivity(new Intent(AddLocalAlbumActivity.this, AlbumActivity.class));
			}
		});

	}

	@Override
	protected void postInit() {
		super.postInit();

		mProgressBar.setVisibility(View.GONE);

		// With a count of 0, the label is shown plain and the button cannot be clicked.
		updateFuncText();

		// RGB_565 uses 2 bytes per pixel instead of 4, and the loading drawable also stands in for
		// an empty URI.
		mDispOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_loding).showImageForEmptyUri(R.drawable.image_loding)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).cacheOnDisk(true).build();
		mImageLoader = ImageLoader.getInstance();

		Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver contentResolver = AddLocalAlbumActivity.this.getContentResolver();
		// Initial cursor sorted by DATE_ADDED. The loader's result, sorted by bucket name,
		// replaces and closes it once it has rows.
		Cursor albumCursor = contentResolver.query(imageUri, null, null, null, MediaStore.Images.Media.DATE_ADDED);

		// Flags 0 register no content observer, so the cursor changes only when the loader
		// delivers a new one.
		mAdapter = new SimpleCursorAdapter(this, R.layout.item_local_album, albumCursor, FROM, TO, 0);
		mAdapter.setViewBinder(new GroupsViewBinder());
		
		mGridView.setAdapter(mAdapter);
		// 开启新线程载入本地图片
		getLoaderManager().initLoader(LOADER_ID, null, this);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The item is the adapter's cursor moved to this row. Column 1 is read as the
				// picture path, and the check button is found inside the tapped cell so it can be
				// redrawn.
				Cursor cursor = (Cursor) adapterView.getItemAtPosition(position);
				String curPath;
				Log.d(TAG, String.valueOf(view.getId()));
				final Button btn = (Button) view.findViewById(R.id.local_album_item_check_btn);
				Log.d(TAG, String.valueOf(cursor.getInt(0)));
				curPath = cursor.getString(1);
				if (addUploadPic(curPath))
					btn.setBackgroundResource(R.drawable.btn_local_album_checked);
				else
					btn.setBackgroundResource(R.drawable.btn_local_album_uncheck);
				updateFuncText();
			}
		});
		// Image loading pauses during both scrolling and flinging.
		mGridView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, true, true));

		// One listener serves every cell's check button; the path comes from the tag that
		// GroupsViewBinder stored.
		mBtnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final Button btn = (Button) view;
				String path = (String) btn.getTag();
				if (addUploadPic(path))
					btn.setBackgroundResource(R.drawable.btn_local_album_checked);
				else
					btn.setBackgroundResource(R.drawable.btn_local_album_uncheck);
				updateFuncText();
			}
		};

	}

	/**
	 * Toggles a path. An absent path is added and counted, returning true; a present one is
	 * removed and uncounted, returning false. A path is never stored twice.
	 */
	private boolean addUploadPic(String path) {
		boolean ret;

		Log.d(TAG, "Path:" + path);

		if (-1 == mPhotoList.indexOf(path)) {
			mPhotoList.add(path);
			mPhotoCnt++;
			ret = true;
		} else {
			if (mPhotoList.remove(path)) {
				mPhotoCnt--;
			}
			ret = false;
		}
		return ret;
	}

	/**
	 * Builds the label from the count: 0 gives the plain label, 5 gives "label(5)", and 150 gives
	 * "label(99+)".
	 */
	private void updateFuncText() {
		String funcTextString = this.getString(R.string.local_album_upload_btn);

		if (mPhotoCnt > 0) {
			if (mPhotoCnt < 100) {
				funcTextString = String.format("%s(%d)", funcTextString, mPhotoCnt);
			} else {
				funcTextString += "(99+)";
			}
			mFuncButton.setClickable(true);
		} else {
			mFuncButton.setClickable(false);
		}

		mFuncButton.setText(funcTextString);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader = null;
		// Only LOADER_ID is served; any other id returns null.
		if (id != LOADER_ID) {
			Log.d(TAG, "Invalid loader id!");
		} else {
			Log.d(TAG, "onCreateLoader");
			// A null projection returns every column, sorted by the bucket display name.
			cursorLoader = new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		}
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		Log.d(TAG, "onLoadFinished with cursor: " + cursor.getCount());
		// An empty result leaves the current cursor in place; otherwise changeCursor swaps in the
		// new one and closes the old one.
		if (!cursor.moveToFirst()) {
			Log.d(TAG, "No content in curser!");
		} else {
			mAdapter.changeCursor(cursor);
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		// swapCursor releases the loader's cursor without closing it, because the loader owns it.
		mAdapter.swapCursor(null);
	}

	/**
	 * Returns true for views it binds itself and false otherwise, so the adapter's default binding
	 * handles the rest.
	 */
	class GroupsViewBinder implements SimpleCursorAdapter.ViewBinder {
		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			boolean ret = true;

			if (view == null) {
				Log.d(TAG, "Null view!");
				ret = false;
			} else {
				switch (view.getId()) {
				case R.id.local_album_item_headportrait:
					String path = cursor.getString(columnIndex);
					Log.d(TAG, "Load img:" + path);
					ImageView v = (ImageView) view;
					// Caps the thumbnail height at one column's width, e.g. 1080 px over 3 columns
					// gives 360.
					int iWidth = getResources().getDisplayMetrics().widthPixels / mGridView.getNumColumns();
					v.setMaxHeight(iWidth);
					mImageLoader.displayImage("file://" + path, v, mDispOptions);
					break;
				case R.id.local_album_item_check_btn:
					// TO maps this button to _ID, so the path is looked up by the DATA column name
					// instead of using columnIndex.
					int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					String path1 = cursor.getString(index);
					final Button btn = (Button) view;
					btn.setTag(path1);
					btn.setOnClickListener(mBtnClickListener);
					// Cells are recycled, so the checked look is recomputed from mPhotoList each
					// time a row is bound.
					if (mPhotoList != null && mPhotoList.indexOf(path1) != -1)
						btn.setBackgroundResource(R.drawable.btn_local_album_checked);
					else
						btn.setBackgroundResource(R.drawable.btn_local_album_uncheck);
					btn.setOnClickListener(mBtnClickListener);
					break;
				default:
					ret = false;
					break;
				}
			}
			return ret;
		}
	}

}
