package com.obdaza.test;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdaza.R;
import com.obdaza.db.provider.ImageProvider;

/**
 * Lists the rows of ImageProvider, newest first, and shows each row's id and stored image.
 */
public class AlbumFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	public static final String TAG = AlbumFragment.class.getSimpleName();
	
	private SimpleCursorAdapter mAdapter;
	
	/** Identity for AlbumLoader */
	private static final int LOADER_ID = 0x77;
	
	/**
	 * FROM and TO pair up by position: "_id" fills the id text view and "imageTinyUrl" fills the
	 * image view. Keep both arrays the same length and order.
	 */
	private static final String[] FROM = new String[]{
		"_id",
		"imageTinyUrl"
	};
	
	private static final int[] TO = new int[]{
		R.id.test_list_item_id,
		R.id.test_list_item_headportrait
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The adapter starts with no cursor, so the list stays empty until onLoadFinished swaps
		// one in. Flags 0 leave re-querying to the loader.
		mAdapter = new SimpleCursorAdapter(getActivity(), R.layout.item_test_list, 
				null, FROM, TO, 0);
		mAdapter.setViewBinder(new GroupsViewBinder());
		setListAdapter(mAdapter);
		
		// Prepare the loader. Either re-connect with an existing one,
		// or start a new one.
		getLoaderManager().initLoader(LOADER_ID, null, this);
	}
	
	/** 
	 * android.app.LoaderManager.LoaderCallbacks<Cursor>
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader = null;
		// Any other id yields null, so LOADER_ID is the only id this fragment may pass to
		// initLoader.
		if (id == LOADER_ID) {
			Log.d(TAG, "onCreateLoader");
			// A null projection loads every column, which covers those named in FROM. Rows are
			// sorted by upload time, newest first.
			cursorLoader = new CursorLoader(getActivity(), ImageProvider.CONTENT_URI,
					null, null, null, ImageProvider.DEFAULT_SORT);
		}
		return cursorLoader;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		Log.d(TAG, "onLoadFinished with cursor: " + cursor.getCount());
		
		// swapCursor leaves closing the previous cursor to the loader.
		mAdapter.swapCursor(cursor);
	}
	
	/**
	 * This is called when the last Cursor provided to onLoadFinished()
	 * above is about to be closed. We need to make sure we are no
	 * longer using it
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
	}
	
	class GroupsViewBinder implements SimpleCursorAdapter.ViewBinder{
		/** 
		 * Binds the Cursor column defined by the specified index to the 
		 * specified view.
		 *
		 * When binding is handled by this ViewBinder, this method must return true.
		 *
		 * If this method returns false, SimpleCursorAdapter will attempt to handle
		 * the binding on its own.
		 *
		 * @param view the view to bind the data to
		 * @param cursor the cursor to get the data from
		 * @param columnIndex the column at which the data can be found in the cursor
		 * @return true if the data was bound to the view, false otherwise 
		 */
		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			boolean bValue = true;
			switch(view.getId()) {
			case R.id.test_list_item_id: {
				int id = cursor.getInt(columnIndex);
				((TextView)view).setText(String.valueOf(id));
			}
				break;
				
			case R.id.test_list_item_headportrait: {
				// This column holds raw image bytes, as ProviderTestActvity stores them, not URL
				// text. They are decoded on each bind.
				byte[] blobData = cursor.getBlob(columnIndex);
				// rows may be stored without an image
				Bitmap bitmap = blobData == null ? null
						: BitmapFactory.decodeByteArray(blobData, 0, blobData.length);
				((ImageView)view).setImageBitmap(bitmap);
			}
				break;

			// Returning false lets the adapter bind any other view itself.
			default:
				bValue = false;
				break;	
			}
			return bValue;
		}
	}
}
