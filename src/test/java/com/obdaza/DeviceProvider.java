package com.obdaza;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * The device's own providers the app reads (contacts, media store), held as a phone holds them:
 * rows in SQLite tables with the platform's column names, queried with the caller's selection.
 * Tests register it under "com.android.contacts" or "media" and insert the rows they need.
 */
public class DeviceProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT, display_name TEXT)");
		db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT, date_added INTEGER)");
		return true;
	}

	private static String table(Uri uri) {
		return uri.getPathSegments().contains("phones") ? "phones"
				: uri.getPathSegments().contains("images") ? "images" : "contacts";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		if (TextUtils.isDigitsOnly(uri.getLastPathSegment())) {
			selection = "_id=?";
			args = new String[] { uri.getLastPathSegment() };
		}
		return db.query(table(uri), projection, selection, args, null, null, sort);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	/** The media store's file scan (MediaStore.scanFile, run for a camera's file: output) lists the file. */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, arg);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v));
		return out;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
