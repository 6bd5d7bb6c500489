package com.obdaza.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

public class FileUtils {
	public static final String TAG = FileUtils.class.getSimpleName();

	/**
	 * The folder at that path under external storage, made if missing; null when it can't be.
	 */
	public static File createFileDir(Context context, String relativePath) {
		File dir = new File(Environment.getExternalStorageDirectory(), relativePath);
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return dir;
	}

	/**
	 * Writes the bitmap as JPEG; true on success.
	 */
	public static boolean saveBitmap(File file, Bitmap bitmap) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			Log.e(TAG, "saveBitmap " + file, e);
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * Deletes the file, or a folder with everything in it when recursive.
	 */
	public static void delFile(File file, boolean recursive) {
		if (null == file || !file.exists()) {
			return;
		}
		File[] children = file.listFiles();
		if (recursive && null != children) {
			for (File child : children) {
				delFile(child, true);
			}
		}
		file.delete();
	}

	/**
	 * Downloads url into file on a thread of its own, as its callers run on the main thread.
	 */
	public static void downloadFile(final String url, final File file) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream in = null;
				OutputStream out = null;
				try {
					in = new URL(url).openStream();
					out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} catch (IOException e) {
					Log.e(TAG, "downloadFile " + url, e);
				} finally {
					close(in);
					close(out);
				}
			}
		}).start();
	}

	private static void close(java.io.Closeable c) {
		if (null != c) {
			try {
				c.close();
			} catch (IOException e) {
				Log.e(TAG, "close", e);
			}
		}
	}
}
