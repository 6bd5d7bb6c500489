/*
 * Exercises the app's device-facing screens under Robolectric: the camera screen with shadowed
 * cameras and a sound pool, the photo viewer reading image-provider rows, a provider test screen,
 * a head-portrait picker that goes through gallery and crop requests, and a multipart uploader
 * posting to the local backend. Each test builds its activity directly and feeds it the hardware
 * callbacks or activity results a phone would deliver. It then checks files on the shadow external
 * storage, provider rows, drawables or the server's reply. Work that finishes off the UI thread is
 * awaited with AppTestSupport.waitFor, which keeps idling the main looper until the condition
 * holds.
 */
package com.obdaza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.obdaza.db.provider.ImageProvider;
import com.obdaza.global.GlobalApplication;
import com.obdaza.test.HttpUpload;
import com.obdaza.test.PickupHeadImageActivity;
import com.obdaza.test.ProviderTestActvity;
import com.obdaza.ui.activity.PhotoViewActivity;
import com.obdaza.ui.activity.TakePhotoActivity;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
	static {
		// Reading the field forces AppTestSupport's static initializer, which starts the backend
		// on a free loopback port and sets the obdaza.api.server property; the port value itself
		// is discarded.
		AppTestSupport.SERVER.getPort();
	}

	/**
	 * Writes a solid red w by h JPEG at quality 90 to f, creating any missing parent directories,
	 * and returns f so calls can be nested; a file given a .png name still holds JPEG bytes.
	 */
	private static File jpeg(File f, int w, int h) throws Exception {
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	/**
	 * Returns the drawable resource id the view's background was created from, so background
	 * changes can be compared with R.drawable constants.
	 */
	private static int bg(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void takePhotoSavesOriginTinyAndRow() throws Exception {
		// The camera screen is expected to stamp saved pictures with these preference values; the
		// groupId of 3 is checked again on the saved image row.
		GlobalApplication.getUserSPM().put("userId", 7L);
		GlobalApplication.getGroupSPM().put("groupId", 3L);
		// A fresh CameraInfo faces back, so camera id 0 is the back camera and id 1 the front one;
		// the screen should open id 0 first.
		Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		TakePhotoActivity a = Robolectric.buildActivity(TakePhotoActivity.class,
				new Intent().putExtra("has_logined", true)).setup().get();
		SurfaceView surface = a.findViewById(R.id.takephoto_surface_view);
		// The shadow surface never creates a real surface, so every registered callback is invoked
		// by hand; only after this does the test expect an open, previewing camera.
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(surface.getHolder());
		}
		// mCamera is read by reflection because the screen exposes no getter, and it is read again
		// after the camera switch because the object is replaced.
		Camera cam = ReflectionHelpers.getField(a, "mCamera");
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(cam).isPreviewing());
		// Expected portrait setup: 90 degree display orientation, an 800 px wide picture size and
		// flash starting on auto.
		assertEquals(90, shadowOf(cam).getDisplayOrientation());
		assertEquals(800, cam.getParameters().getPictureSize().width);
		assertEquals("auto", cam.getParameters().getFlashMode());

		View flash = a.findViewById(R.id.takephoto_flash_mode_btn);
		// Starting from auto, three clicks should cycle the flash on, off and back to auto, each
		// step also swapping the button background; index i pairs a mode with its drawable.
		String[] modes = { "on", "off", "auto" };
		int[] bgs = { R.drawable.btn_takephoto_flash_open, R.drawable.btn_takephoto_flash_disable,
				R.drawable.btn_takephoto_flash_auto };
		for (int i = 0; i < 3; i++) {
			flash.performClick();
			assertEquals(modes[i], cam.getParameters().getFlashMode());
			assertEquals(bgs[i], bg(flash));
		}

		// Switching cameras must release the old camera and open id 1, with flash reset to auto;
		// cam is fetched again because the old reference is released.
		a.findViewById(R.id.takephoto_change_camera_btn).performClick();
		assertTrue(shadowOf(cam).isReleased());
		cam = ReflectionHelpers.getField(a, "mCamera");
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals("auto", cam.getParameters().getFlashMode());

		View music = a.findViewById(R.id.layout_takephoto_music_container);
		// Choosing the duck sound shows the music panel, picking the duck hides it again and gives
		// the shutter the duck background.
		a.findViewById(R.id.takephoto_choose_music_btn).performClick();
		assertEquals(View.VISIBLE, music.getVisibility());
		a.findViewById(R.id.takephoto_music_duck_btn).performClick();
		assertEquals(View.INVISIBLE, music.getVisibility());
		View shutter = a.findViewById(R.id.takephoto_take_picture_btn);
		assertEquals(R.drawable.btn_takephoto_take_picture_duck, bg(shutter));
		// A press (ACTION_DOWN at 1,1) on the shutter should play the chosen duck sound from the
		// screen's sound pool.
		shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		SoundPool pool = ReflectionHelpers.getField(a, "mSoundPool");
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.duck));

		// The click should request autofocus, but the shadow camera never delivers a picture, so
		// onPictureTaken is called directly with the bytes of a 40x30 JPEG.
		shutter.performClick();
		assertTrue(shadowOf(cam).hasRequestedAutoFocus());
		a.onPictureTaken(Files.readAllBytes(jpeg(new File(a.getCacheDir(), "p.jpg"), 40, 30).toPath()), cam);
		String ok = a.getString(R.string.take_photo_save_img_success);
		// Saving finishes asynchronously; the success toast is the signal that the row and both
		// files exist.
		AppTestSupport.waitFor(() -> ok.equals(ShadowToast.getTextOfLatestToast()));

		// Exactly one row is expected, carrying groupId 3 from the preferences and imgState 0.
		Cursor c = a.getContentResolver().query(ImageProvider.CONTENT_URI, null, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(3, c.getLong(c.getColumnIndex("groupId")));
		assertEquals(0, c.getInt(c.getColumnIndex("imgState")));
		File origin = new File(c.getString(c.getColumnIndex("imageLocal")));
		File tiny = new File(c.getString(c.getColumnIndex("imageTinyLocal")));
		c.close();
		// The full picture goes under obdaza/img/origin on external storage, and the tiny copy has
		// the same name with /tiny/ in place of /origin/.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "obdaza/img/origin"), origin.getParentFile());
		assertEquals(origin.getPath().replace("/origin/", "/tiny/"), tiny.getPath());
		// front camera, portrait: turned 270 degrees; the tiny copy is 300x400
		Bitmap o = BitmapFactory.decodeFile(origin.getPath()), t = BitmapFactory.decodeFile(tiny.getPath());
		// Both sizes are joined into one string so a failure reports them together: 40x30 turned
		// 270 degrees gives 30x40.
		assertEquals("30x40 300x400", o.getWidth() + "x" + o.getHeight() + " " + t.getWidth() + "x" + t.getHeight());
	}

	@Test
	public void photoViewShowsTheRowsPictureOrTheEmptyImage() throws Exception {
		// No row has _id 99, so the viewer must fall back to the img_loading_failed drawable.
		PhotoViewActivity none = Robolectric.buildActivity(PhotoViewActivity.class,
				new Intent().putExtra("_id", 99L)).setup().get();
		ImageView v = none.findViewById(R.id.photo_view_image);
		assertEquals(R.drawable.img_loading_failed, shadowOf(v.getDrawable()).getCreatedFromResId());

		File f = jpeg(new File(Environment.getExternalStorageDirectory(), "x/p.jpg"), 64, 16);
		ContentValues row = new ContentValues();
		row.put("imageLoad", "file://" + f.getPath());
		Uri uri = none.getContentResolver().insert(ImageProvider.CONTENT_URI, row);
		PhotoViewActivity a = Robolectric.buildActivity(PhotoViewActivity.class,
				new Intent().putExtra("_id", Long.parseLong(uri.getLastPathSegment()))).setup().get();
		ImageView view = a.findViewById(R.id.photo_view_image);
		// Loading counts as done once the progress view is gone and the drawable is no longer the
		// img_loading placeholder.
		AppTestSupport.waitFor(() -> a.findViewById(R.id.photo_view_loading).getVisibility() == View.GONE
				&& shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.img_loading);
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Width equal to four times height shows the 64:16 shape survived any scaling on the way
		// to the view.
		assertEquals(shown.getHeight() * 4, shown.getWidth());
	}

	@Test
	public void providerTestScreenChangesTheTableAndListsIt() throws Exception {
		// Places an 8x8 image at obdaza/ic_launcher.png on external storage so list rows have a
		// picture to show; the test checks each listed row has a drawable.
		jpeg(new File(Environment.getExternalStorageDirectory(), "obdaza/ic_launcher.png"), 8, 8);
		ProviderTestActvity a = Robolectric.buildActivity(ProviderTestActvity.class).setup().get();
		ListView list = a.findViewById(android.R.id.list);
		View insert = a.findViewById(R.id.btn_insert);
		// Three inserts and one removal should leave two rows; the list adapter is filled
		// asynchronously, hence the wait.
		insert.performClick();
		insert.performClick();
		insert.performClick();
		a.findViewById(R.id.btn_remove).performClick();
		AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View item = list.getAdapter().getView(0, null, list);
		assertNotNull(((ImageView) item.findViewById(R.id.test_list_item_headportrait)).getDrawable());
		// The first row's id may be 1 or 2, so the test does not fix which row the removal took.
		assertTrue(((TextView) item.findViewById(R.id.test_list_item_id)).getText().toString().matches("[12]"));
		// Clearing must empty the table and the list with it.
		a.findViewById(R.id.btn_clear).performClick();
		AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void pickupHeadImageShowsAndSavesTheCroppedPicture() throws Exception {
		PickupHeadImageActivity a = Robolectric.buildActivity(PickupHeadImageActivity.class).setup().get();
		// Tapping the portrait opens a choice dialog; its negative button is the gallery choice.
		a.findViewById(R.id.pickup_head_circularimage_view).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dialog's click reaches the screen through the main looper, so it is idled before the
		// started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// This media uri is never resolved; it only has to be passed on unchanged as the crop
		// request's data.
		Uri picked = Uri.parse("content://media/external/images/media/5");
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		Bitmap cropped = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		ImageView v = a.findViewById(R.id.pickup_head_circularimage_view);
		// The view must show the very bitmap object the crop returned, and the same bitmap must be
		// saved as a 24 px wide JPEG at obdaza/head_portrait/user_portrait.jpg.
		assertSame(cropped, ((BitmapDrawable) v.getDrawable()).getBitmap());
		File saved = new File(Environment.getExternalStorageDirectory(), "obdaza/head_portrait/user_portrait.jpg");
		assertEquals(24, BitmapFactory.decodeFile(saved.getPath()).getWidth());
	}

	@Test
	public void httpUploadSendsTheFileTheServerStores() throws Exception {
		// Registers a fresh user straight on the server and reads its groupId, which becomes the
		// upload's id parameter.
		String cookie = AppTestSupport.registerOnServer(AppTestSupport.newPhone(), "secret1");
		long group = new JSONObject(AppTestSupport.http("GET", "/user/getinfo", null, cookie)).getJSONObject("result")
				.getJSONArray("userInfo").getJSONObject(0).getLong("groupId");
		// A repeating byte pattern (i * 7, wrapping at 256) rather than image data, so any change
		// the server made to the bytes would fail the final comparison.
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 7);
		}
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "up.jpg");
		Files.write(f.toPath(), data);
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", String.valueOf(group));
		params.put("bizType", "1");
		// The address is passed without a scheme; the reply's first imageInfo entry names the URL
		// where the server serves the stored file, which is downloaded and compared byte for byte.
		String reply = new HttpUpload().send("127.0.0.1:" + AppTestSupport.SERVER.getPort() + "/img/upload", f, cookie, params);
		String url = new JSONObject(reply).getJSONObject("result").getJSONArray("imageInfo").getJSONObject(0)
				.getString("imageUrl");
		assertArrayEquals(data, new URL(url).openStream().readAllBytes());
	}
}
