/*
 * Robolectric tests of the album screen against the local test server. They cover listing saved
 * photos, opening one, uploading, deleting, refreshing with photos shared from another device, and
 * importing device photos through the add panel. Each test starts from a newly logged-in user
 * through camera() and runs the services the app started by hand with runStartedServices, so syncs
 * finish inside the test. The grids fill asynchronously, so counts and cursor values are waited
 * for rather than read at once.
 */
package com.obdaza;

import static com.obdaza.AppTestSupport.open;
import static com.obdaza.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.obdaza.global.ActivityConstants;
import com.obdaza.global.GlobalApplication;
import com.obdaza.test.HttpUpload;
import com.obdaza.ui.activity.AddLocalAlbumActivity;
import com.obdaza.ui.activity.AlbumActivity;
import com.obdaza.ui.activity.PhotoViewActivity;
import com.obdaza.ui.activity.SettingsActivity;
import com.obdaza.ui.activity.TakePhotoActivity;
import com.obdaza.utils.AlbumUtils;
import com.obdaza.utils.ContentProviderUtils;
import com.obdaza.utils.FileUtils;
import com.obdaza.utils.SPMUtils;

/** Job 7 (album) and the album's add panel (job 8 reached from it). */
@RunWith(RobolectricTestRunner.class)
public class AlbumJobsTest {
	static {
		// Loads AppTestSupport so its server exists before the tests run.
		AppTestSupport.SERVER.getPort();
	}

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * A small blank bitmap is enough content for the saved and uploaded photos.
	 */
	private final Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);

	/** A new user logged in, with the background sync done; returns the camera screen. */
	private static TakePhotoActivity camera() throws Exception {
		TakePhotoActivity camera = AppTestSupport.logIn(AppTestSupport.newPhone(), "secret1");
		// Runs the services started during login, so the album starts from a settled state.
		AppTestSupport.runStartedServices();
		return camera;
	}

	/**
	 * Adapter position of the row with that id, or -1 when the grid no longer holds it.
	 */
	private static int position(GridView grid, long id) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (grid.getAdapter().getItemId(i) == id) {
				return i;
			}
		}
		return -1;
	}

	private static void waitForToast(int resId) throws Exception {
		String text = RuntimeEnvironment.getApplication().getString(resId);
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void albumListsOpensUploadsDeletesAndRefreshes() throws Exception {
		TakePhotoActivity camera = camera();
		assertTrue(AlbumUtils.savePicToDB(photo, app));
		// A short pause between the two saves keeps them apart in time.
		Thread.sleep(5);
		assertTrue(AlbumUtils.savePicToDB(photo, app));
		AlbumActivity album = open(camera, R.id.takephoto_photo_cache_btn, AlbumActivity.class);
		GridView grid = (GridView) album.findViewById(R.id.album_gridview);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		// The grid lists newest first, and ids grow with each save.
		long newest = grid.getAdapter().getItemId(0), older = grid.getAdapter().getItemId(1);
		assertTrue(newest > older);

		// Clicking a photo opens PhotoViewActivity with its row id as the _id extra.
		grid.performItemClick(null, 0, newest);
		Intent view = shadowOf(album).getNextStartedActivity();
		assertEquals(PhotoViewActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(newest, view.getLongExtra("_id", -1));

		// Builds a fresh item view for the older photo; its upload button is visible before the
		// upload.
		View upload = grid.getAdapter().getView(1, null, grid).findViewById(R.id.album_item_upload_btn);
		assertEquals(View.VISIBLE, upload.getVisibility());
		upload.performClick();
		waitForToast(R.string.album_upload_img_success);
		// After upload, the row's image URL points at the local server.
		assertTrue(ContentProviderUtils.getImageDBDByBaseId(app, older).imageUrl.startsWith("http://127.0.0.1"));
		// The long press reads the server's image id from the album's cursor, which the loader reloads.
		waitFor(() -> {
			Cursor row = (Cursor) grid.getAdapter().getItem(position(grid, older));
			return row.getLong(row.getColumnIndex("imageId")) > 0;
		});

		// Long press on the older photo, then confirm in the dialog; the row is marked deleted (1)
		// and drops out of the grid.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, position(grid, older), older);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast(R.string.album_delete_img_success);
		assertEquals(1, ContentProviderUtils.getImageDBDByBaseId(app, older).imgDeleteStatus);
		waitFor(() -> grid.getAdapter().getCount() == 1);

		// Another device of the family shares a photo; refresh brings it in.
		File file = new File(app.getCacheDir(), "other.jpg");
		// Posts to the same upload endpoint as a different device in the user's group.
		FileUtils.saveBitmap(file, photo);
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", String.valueOf(SPMUtils.getGroupId(GlobalApplication.getGroupSPM())));
		params.put("bizType", "1");
		params.put("deviceId", "other-device");
		String uploadUrl = "http://127.0.0.1:" + AppTestSupport.SERVER.getPort() + "/img/upload";
		new HttpUpload().send(uploadUrl, file, AppTestSupport.appCookie(), params);
		album.findViewById(R.id.album_header_right_btn).performClick();
		AppTestSupport.runStartedServices();
		waitForToast(R.string.ablum_sync_to_latest);
		// Two rows: the remaining local photo plus the shared one; the deleted photo does not come
		// back.
		waitFor(() -> grid.getAdapter().getCount() == 2);
		assertEquals(-1, position(grid, older));

		// Two more shared photos come back in a batch sent newest first; both are kept.
		AppTestSupport.SERVER.setFetchNewestFirst(true);
		// The server now returns its batch newest first.
		try {
			new HttpUpload().send(uploadUrl, file, AppTestSupport.appCookie(), params);
			new HttpUpload().send(uploadUrl, file, AppTestSupport.appCookie(), params);
			album.findViewById(R.id.album_header_right_btn).performClick();
			AppTestSupport.runStartedServices();
			// A count of four means both photos of the batch were stored, not only the first.
			waitFor(() -> grid.getAdapter().getCount() == 4);
		} finally {
			// Reset in finally, so later tests see the default order even if this part fails.
			AppTestSupport.SERVER.setFetchNewestFirst(false);
		}
	}

	@Test
	public void albumPanelImportsTwoDevicePhotosAndOpensTheUserCenter() throws Exception {
		// Registers DeviceProvider at the MediaStore authority and fills it with three images in
		// the Camera bucket, each added one second after the one before.
		DeviceProvider media = Robolectric.setupContentProvider(DeviceProvider.class, MediaStore.AUTHORITY);
		for (int i = 0; i < 3; i++) {
			File file = new File(app.getCacheDir(), "IMG_" + i + ".jpg");
			FileUtils.saveBitmap(file, photo);
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
			v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
			v.put(MediaStore.Images.Media.DATE_ADDED, 1400000000L + i);
			media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		}
		AlbumActivity album = open(camera(), R.id.takephoto_photo_cache_btn, AlbumActivity.class);
		View panel = album.findViewById(R.id.album_title_relLayout);
		// The title button toggles the add panel: visible, then gone.
		album.findViewById(R.id.album_header_title_btn).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		album.findViewById(R.id.album_header_title_btn).performClick();
		assertEquals(View.GONE, panel.getVisibility());

		// Opened again to reach the panel's add-photo button.
		album.findViewById(R.id.album_header_title_btn).performClick();
		AddLocalAlbumActivity add = open(album, R.id.album_add_photo_btn, AddLocalAlbumActivity.class);
		assertEquals(ActivityConstants.REQC_ADD_LOCAL_ALBUM, shadowOf(album).getNextStartedActivityForResult().requestCode);
		GridView picks = (GridView) add.findViewById(R.id.local_album_gridview);
		waitFor(() -> picks.getAdapter().getCount() == 3);
		for (int i = 0; i < 2; i++) {
			// Ticks the first two of the three listed photos.
			picks.getAdapter().getView(i, null, picks).findViewById(R.id.local_album_item_check_btn).performClick();
		}
		add.findViewById(R.id.local_album_header_right_btn).performClick();
		// The intent the add screen started builds the album it returns to, which should list the
		// two imports.
		AlbumActivity back = Robolectric.buildActivity(AlbumActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) back.findViewById(R.id.album_gridview);
		waitFor(() -> grid.getAdapter().getCount() == 2);

		// The panel's add-people button opens settings for a result.
		open(album, R.id.album_add_people_btn, SettingsActivity.class);
		assertEquals(ActivityConstants.REQC_SETTINGS, shadowOf(album).getNextStartedActivityForResult().requestCode);
	}
}
