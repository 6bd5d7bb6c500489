/*
 * Turns camera bytes, a file path or a bitmap into a stored photo. Each savePicToDB overload
 * passes a bitmap to the Bitmap version, which picks a free file name, writes a full-size copy and
 * a thumbnail copy into two app directories, and then registers both paths through
 * ContentProviderUtils. saveLoadedImage writes a downloaded bitmap into one of those same
 * directories, under a name taken from its URL, and records the path against a row id.
 * uploadImageByBaseId reads a row's local path and sends that file to the server for the current
 * group. Its asynchronous callbacks then update the row's state and broadcast a result intent.
 */
package com.obdaza.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.obdaza.R;
import com.obdaza.db.provider.ImageProvider;
import com.obdaza.global.Constants;
import com.obdaza.global.GlobalApplication;
import com.obdaza.http.api.ImgAPI;
import com.obdaza.http.handler.BasicAsyncHttpResponseHandler;
import com.obdaza.http.response.ImageInfo;
import com.obdaza.http.response.ServerResponse;
import com.obdaza.ui.activity.AlbumActivity;

import java.io.File;

import org.json.JSONException;

public class AlbumUtils {

	private static final String TAG = AlbumUtils.class.getSimpleName();

	public static final boolean savePicToDB(byte[] data, int orientation,
			boolean isFront, Context context) {
		// Only portrait rotates: 270 degrees for the front camera, 90 otherwise. Other values
		// pass the decoded bitmap through unchanged.
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d(TAG, "Need rotate!");
			Matrix matrix = new Matrix();
			matrix.reset();
			if (isFront) {
				Log.d(TAG, "Front camera!");
				matrix.postRotate(270);
			} else {
				matrix.postRotate(90);
			}
			// The matrix is applied to the whole source rectangle, so a 90 or 270 degree turn
			// swaps the output width and height; filter true smooths the result.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}

		return savePicToDB(bitmap, context);
	}

	public static final boolean savePicToDB(String srcPath, Context context) {
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
		return savePicToDB(bitmap, context);
	}

	/**
	 * Returns true only when both files were written and the provider insert reports success. A
	 * null bitmap, no free name or a missing directory each give false, and only the missing-name
	 * case shows a toast.
	 */
	public static final boolean savePicToDB(Bitmap originBitmap, Context context) {
		boolean saved = false;

		if (null != originBitmap) {
			String imgFilename = getUniqOriginImgName(context);
			if (TextUtils.isEmpty(imgFilename)) {
				ToastUtils.showLongToast(context,
						R.string.take_photo_save_storage_error);
			} else {
				// scale uses separate x and y factors, so the thumbnail is stretched to the fixed
				// constant size whatever the source aspect ratio.
				Bitmap tinyBitmap = BitmapUtils.scale(originBitmap, Constants.THUMBNAIL_WIDTH,
						Constants.THUMBNAIL_HEIGHT);
				File imgOriginDir = FileUtils.createFileDir(context,
						Constants.IMAGE_ORIGIN_PATH);
				File imgTinyDir = FileUtils.createFileDir(context,
						Constants.IMAGE_TINY_PATH);

				if (null != imgOriginDir && imgOriginDir.exists()
						&& null != imgTinyDir && imgTinyDir.exists()) {
					File imgOriginFile = new File(imgOriginDir, imgFilename);
					File imgTinyFile = new File(imgTinyDir, imgFilename);

					// Both files use one name in different directories; the name was checked as
					// free only in the origin directory.
					if (null != imgOriginFile && null != imgTinyFile
							&& saveImgToSdcard(originBitmap, tinyBitmap,
									imgOriginFile, imgTinyFile)) {
						// The && short-circuits, so the database row is inserted only after both
						// file writes succeed.
						saved = ContentProviderUtils.insertImageFromLocal(
								context, imgOriginFile.getAbsolutePath(),
								imgTinyFile.getAbsolutePath());
					}
				}
			}
		}

		return saved;
	}

	/**
	 * Builds "<formatted current time>-<userId>", leaving userId empty when it is -1, and returns
	 * null if the origin directory cannot be made. If "<prefix>.jpg" exists it tries
	 * "<prefix>_0.jpg", "<prefix>_1.jpg" and so on. For example, with "<prefix>.jpg" and
	 * "<prefix>_0.jpg" both present, the loop stops at cnt 1 and returns "<prefix>_1.jpg".
	 */
	public static String getUniqOriginImgName(Context context) {
		long userId = SPMUtils.getUserId(GlobalApplication.getUserSPM());
		String sUserIdPrefix = "";
		if (userId != -1) {
			sUserIdPrefix = String.valueOf(userId);
		}

		File imgOriginDir = FileUtils.createFileDir(context,
				Constants.IMAGE_ORIGIN_PATH);
		if (null != imgOriginDir && imgOriginDir.exists()) {
			String uniqImgNamePrefix = new StringBuilder()
					.append(TimeUtils.timestampToYYYYMMDD_HHMMSS(System
							.currentTimeMillis()))
					.append("-").append(sUserIdPrefix).toString();
			String uniqImgName = uniqImgNamePrefix;
			File imgOriginFile = new File(imgOriginDir, new StringBuilder()
					.append(uniqImgNamePrefix).append(".jpg").toString());
			int cnt = 0;
			// append a counter until the file name is free
			while (null == imgOriginFile || imgOriginFile.exists()) {
				uniqImgName = new StringBuilder().append(uniqImgNamePrefix)
						.append("_").append(String.valueOf(cnt)).toString();
				imgOriginFile = new File(imgOriginDir, new StringBuilder()
						.append(uniqImgName).append(".jpg").toString());
				cnt++;
			}
			return new StringBuilder().append(uniqImgName).append(".jpg")
					.toString();
		}

		return null;
	}

	public static boolean saveImgToSdcard(Bitmap originBitmap,
			Bitmap tinyBitmap, File imgOriginFile, File imgTinyFile) {
		// The thumbnail is written only after the full-size write succeeds; if the thumbnail write
		// fails, the full-size file stays on disk.
		return (FileUtils.saveBitmap(imgOriginFile, originBitmap) && FileUtils
				.saveBitmap(imgTinyFile, tinyBitmap));
	}

	public static String extractFileNameFromLoadUrl(String loadUrl) {
		String fileName = null;
		if (!TextUtils.isEmpty(loadUrl)) {
			int pos = loadUrl.lastIndexOf("/");
			if (-1 != pos) {
				fileName = new StringBuilder().append(loadUrl.substring(pos + 1))
						.append(".jpg").toString();
			}
		}
		return fileName;
	}

	public static boolean saveLoadedImage(String loadUrl, Bitmap bp, long _id,
			boolean isThumbnail, Context context) {
		if (null != bp && !TextUtils.isEmpty(loadUrl)) {
			if (loadUrl.startsWith("http://")) {
				File svDir;
				if (isThumbnail) {
					svDir = FileUtils.createFileDir(context,
							Constants.IMAGE_TINY_PATH);
				} else {
					svDir = FileUtils.createFileDir(context,
							Constants.IMAGE_ORIGIN_PATH);
				}
				if (null != svDir && svDir.exists()) {
					String fileName = extractFileNameFromLoadUrl(loadUrl);
					File localFile = new File(svDir, fileName);
					if (!FileUtils.saveBitmap(localFile, bp)) {
						return false;
					}

					ContentProviderUtils.updateDownloadedImageByBaseId(context,
							_id, isThumbnail, localFile.getAbsolutePath());

					Log.d("Dbug", "save image to sdcard @ "
							+ localFile.getAbsolutePath());
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The result says only whether the upload was started: false when the stored group id is -1,
	 * true otherwise, even if no row was found. The upload outcome arrives later in the callbacks.
	 */
	public static boolean uploadImageByBaseId(final Context context, final long _id) {
		ContentResolver cr = context.getContentResolver();
		Uri uri = ContentUris.withAppendedId(ImageProvider.CONTENT_URI, _id);
		Cursor cur = cr.query(uri, null, null, null, null);

		if (null != cur && cur.moveToFirst()) {
			int imgOriginLocalIndex = cur
					.getColumnIndex("imageLocal");
			String sImgOriginLocal = cur.getString(imgOriginLocalIndex);
			long groupId = SPMUtils.getGroupId(GlobalApplication.getGroupSPM());
			// Closed here because this early return skips the close near the end of the method.
			if (-1 == groupId) {
				cur.close();
				return false;
			}

			// upload img to server
			ImgAPI.getInstance().uploadSharedPhoto(
					groupId,
					GlobalApplication.getDeviceStringUUID(),
					new File(sImgOriginLocal),
					new BasicAsyncHttpResponseHandler(ImgAPI.TAG, "upload") {
						// On failure the row is set back to STATE_NOT_UPLOADED and
						// MSG_UPLOAD_FAILED is broadcast for any registered receiver.
						@Override
						protected void afterFailure(String content) {
							super.afterFailure(content);
							ContentProviderUtils.updateImageStateById(context,
									_id,
									ImageProvider.STATE_NOT_UPLOADED);

							Intent showUploadFailedToastIntent = new Intent(
									AlbumActivity.MSG_UPLOAD_FAILED);
							context.sendBroadcast(showUploadFailedToastIntent);
						}

						// On success the first object of the response's image-info array is stored
						// on row _id with STATE_SYNCHRONISED. A JSONException while reading it is
						// handled the same way as a failure.
						@Override
						protected void afterSuccess(ServerResponse sres) {
							super.afterSuccess(sres);
							try {
								ImageInfo imgInfo = new ImageInfo(
										sres.getJSONArrayFirstObjFromObjResult(ServerResponse.KEY_ARRAY_IMAGE_INFO));
								ContentProviderUtils.updateImageInfoByBaseId(
										context, _id, imgInfo,
										ImageProvider.STATE_SYNCHRONISED);

								Intent showUploadSuccessToastIntent = new Intent(
										AlbumActivity.MSG_UPLOAD_SUCCESS);
								context.sendBroadcast(showUploadSuccessToastIntent);
							} catch (JSONException e) {
								e.printStackTrace();
								ContentProviderUtils
										.updateImageStateById(context, _id,
												ImageProvider.STATE_NOT_UPLOADED);
								context.sendBroadcast(new Intent(
										AlbumActivity.MSG_UPLOAD_FAILED));
							}
						}
					});
		}

		// Reached when the query gave no row as well as after the upload has been started, so the
		// cursor is released on both paths.
		if (null != cur) {
			cur.close();
		}
		return true;
	}

}
