/*
 * Exposes the _image SQLite table as a ContentProvider, using the same URI scheme and method logic
 * as GroupProvider. A table URI (_image) addresses all rows, and an item URI (_image/<number>)
 * addresses one row by _id. Each method dispatches on the sURIMatcher code and rejects any other
 * URI. The static DDL and index strings are run by ObdazaDatabaseHelper. The class also defines
 * constants for the upload/download state and delete-status columns, although none of its own
 * methods read or enforce them. onCreate must run first because it sets mDBHelper.
 */
package com.obdaza.db.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.obdaza.db.helper.ObdazaDatabaseHelper;

public class ImageProvider extends ContentProvider {
	
//	state: 0未上传，1正在上传，2已上传未下载（或者更新），3已同步(下载)
	public static final int STATE_NOT_UPLOADED = 0;
	/**
	 * Together with STATE_NOT_UPLOADED above, these codes pair with the imgState column. Nothing
	 * here checks them, so the INTEGER column will store any number.
	 */
	public static final int STATE_UPLOADING = 1;
	public static final int STATE_NOT_DOWNLOADED = 2;
	public static final int STATE_SYNCHRONISED = 3;
	
	/**
	 * Values for the imgDeleteStatus column. That column is indexed, so filtering on it stays
	 * cheap.
	 */
	public static final int DELETE_STATUS_EXIST = 0;
	public static final int DELETE_STATUS_DELETED = 1;
	
	public static final String TAG = ImageProvider.class.getSimpleName();
	/**
	 * Resolves to "com.obdaza.db.provider.ImageProvider". Renaming the class changes this
	 * authority and every URI built from it.
	 */
	public static final String AUTHORITY = "com.obdaza.db.provider." + TAG;
	public static final int CONTENT_N_DIR = 1;
	public static final int CONTENT_N_ITEM = 2;
	public static final String CONTENT_TYPE_DIR = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.com.obdaza.db.provider._image";
	public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.com.obdaza.db.provider._image";
	
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/_image");
	public static final String TABLE_NAME = "_image";
	/**
	 * Sorts the newest upload first, using the indexed imgUploadTime column. query does not apply
	 * this sort unless the caller passes it.
	 */
	public static final String DEFAULT_SORT = Column.IMG_UPLOAD_TIME + " DESC";
	
	public static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sURIMatcher.addURI(AUTHORITY, "_image", CONTENT_N_DIR);
		// "#" accepts only digits, so _image/4 is an item URI and _image/x is rejected.
		sURIMatcher.addURI(AUTHORITY, "_image/#", CONTENT_N_ITEM);
	}
	
	/**
	 * Only _id is unique. imageId and imageVersionId are plain INTEGER columns, so several rows
	 * may share them. Longitude and latitude are stored as REAL.
	 */
	public static final String SQL_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS _image ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ Column.GROUP_ID + " INTEGER,"
			+ Column.IMAGE_VERSION_ID + " INTEGER,"
			+ Column.IMAGE_ID + " INTEGER,"
			+ Column.DEVICE_ID + " TEXT,"
			+ Column.UPLOAD_USER_ID + " INTEGER,"
			+ Column.IMAGE_URL + " TEXT,"
			+ Column.IMAGE_TINY_URL + " TEXT,"
			+ Column.IMAGE_NAME + " TEXT,"
			+ Column.IMAGE_LONGITUDE + " REAL,"
			+ Column.IMAGE_LATITUDE + " REAL,"
			+ Column.IMG_DELETE_STATUS + " INTEGER,"
			+ Column.IMG_UPLOAD_TIME + " INTEGER,"
			+ Column.IMG_UPDATE_TIME + " INTEGER,"
			+ Column.IMAGE_LOCAL + " TEXT,"
			+ Column.IMAGE_TINY_LOCAL + " TEXT,"
			+ Column.IMAGE_LOAD + " TEXT,"
			+ Column.IMAGE_TINY_LOAD + " TEXT,"
			+ Column.IMG_STATE + " INTEGER"
			+ ");";
	/**
	 * When this table is dropped, all seven of its indices are removed with it. The helper relies
	 * on this before it runs onCreate again.
	 */
	public static final String SQL_TABLE_DROP = "DROP TABLE IF EXISTS _image";
	
	public static final String[] SQL_INDICES_CREATE;
	static {
		// Creates one index per listed column, named idx__image_<column>. Without IF NOT EXISTS,
		// these statements succeed only on a newly created table.
		SQL_INDICES_CREATE = new String[] {
				"CREATE INDEX idx__image_" + Column.GROUP_ID + " on " + TABLE_NAME + "("+ Column.GROUP_ID + ")",
				"CREATE INDEX idx__image_" + Column.IMAGE_VERSION_ID + " on " + TABLE_NAME + "("+ Column.IMAGE_VERSION_ID + ")",
				"CREATE INDEX idx__image_" + Column.IMAGE_ID + " on " + TABLE_NAME + "("+ Column.IMAGE_ID + ")",
				"CREATE INDEX idx__image_" + Column.UPLOAD_USER_ID + " on " + TABLE_NAME + "("+ Column.UPLOAD_USER_ID + ")",
				"CREATE INDEX idx__image_" + Column.IMG_UPLOAD_TIME + " on " + TABLE_NAME + "("+ Column.IMG_UPLOAD_TIME + ")",
				"CREATE INDEX idx__image_" + Column.IMG_DELETE_STATUS + " on " + TABLE_NAME + "("+ Column.IMG_DELETE_STATUS + ")",
				"CREATE INDEX idx__image_" + Column.IMG_STATE + " on " + TABLE_NAME + "("+ Column.IMG_STATE + ")",
		};
	}
	
	/**
	 * Stays null until onCreate assigns it.
	 */
	private ObdazaDatabaseHelper mDBHelper;

	@Override
	public boolean onCreate() {
		// The database file is not opened here but on the first get*Database call.
		mDBHelper = new ObdazaDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE_NAME);
        switch (sURIMatcher.match(uri)) {
        case CONTENT_N_DIR:
            break;
        case CONTENT_N_ITEM:
            // The segment is numeric because of the matcher's "#". For _image/4, appendWhere
            // restricts the results to _id=4, combined with the caller's selection.
            String id = uri.getLastPathSegment();
            qb.appendWhere(BaseColumns._ID + "=" + id);
            break;
        default:
            throw new IllegalArgumentException("Illegal uri: " + uri);
        }
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to this URI so that later notifyChange calls from writes reach its
        // observers.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        Log.d(TAG, "queried records: " + c.getCount());
        return c;
	}

	/**
	 * Returns the number of rows changed, and notifies only when that number is positive. With a
	 * table URI and a null selection, every row is updated.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		switch (sURIMatcher.match(uri)) {
        case CONTENT_N_DIR:
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            count = db.update(TABLE_NAME, values, selection, selectionArgs);
            if (count > 0) {
            	getContext().getContentResolver().notifyChange(uri, null);
            }
            Log.d(TAG, "update records: " + count);
            break;
        case CONTENT_N_ITEM:
            long id = ContentUris.parseId(uri);
            // For example, _image/4 with "imgState=?" becomes "_id=4 and ( imgState=? )". The
            // parentheses keep an OR in the selection inside the _id restriction.
            String whereClause = BaseColumns._ID + "=" + id
                    + (TextUtils.isEmpty(selection) ? "" : " and ( " + selection + " )");
            count = mDBHelper.getWritableDatabase().update(TABLE_NAME, values, whereClause, selectionArgs);
            if (count > 0) {
            	getContext().getContentResolver().notifyChange(uri, null);
            }
            break;
        default:
            throw new IllegalArgumentException("Illegal uri: " + uri);
        }
        return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		String where = null;
		// For a table URI, a null selection is replaced by "1" so that every row is deleted and
		// the real count is returned. An item URI builds the same _id clause as update.
		switch (sURIMatcher.match(uri)) {
        case CONTENT_N_DIR:
            where = (selection == null ? "1" : selection);
            break;
        case CONTENT_N_ITEM:
            long id = ContentUris.parseId(uri);
            String idWhere = BaseColumns._ID + "=" + id;
            where = idWhere + (TextUtils.isEmpty(selection) ? "" : " and ( " + selection + " )");
            break;
            default:
            throw new IllegalArgumentException("Illegal uri: " + uri);
		}
		
        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        count = db.delete(TABLE_NAME, where, selectionArgs);
        if (count > 0) {
        	getContext().getContentResolver().notifyChange(uri, null);
        }
        Log.d(TAG, "deleted records: " + count);
        return count;
	}

	@Override
	public String getType(Uri uri) {
        // Maps the table URI to the vnd.android.cursor.dir type and the item URI to the
        // vnd.android.cursor.item type, both with the _image subtype.
        switch (sURIMatcher.match(uri)) {
            case CONTENT_N_DIR:
                Log.d(TAG, "got type <" + CONTENT_TYPE_DIR + ">");
                return CONTENT_TYPE_DIR;
            case CONTENT_N_ITEM:
                Log.d(TAG, "got type <" + CONTENT_TYPE_ITEM + ">");
                return CONTENT_TYPE_ITEM;
            default:
                throw new IllegalArgumentException("Illegal uri: " + uri);
        }
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Inserting through an item URI is rejected. Only the table URI is accepted.
		if (sURIMatcher.match(uri) != CONTENT_N_DIR) {
            throw new IllegalArgumentException("Illegal uri: " + uri);
        }

        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // CONFLICT_IGNORE returns -1 instead of throwing when a constraint fails. Here that
        // happens only when values repeat an existing _id, and the method then returns null.
        long rowId = db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        Uri insertedUri = null;
        if (rowId != -1) {
        	// The new row's URI, for example .../_image/21, uses its _id. The notification goes to
        	// the table URI passed in.
        	insertedUri = ContentUris.withAppendedId(uri, rowId);
            Log.d(TAG, "inserted uri: " + insertedUri);
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return insertedUri;
	}

	/**
	 * Column names shared by the DDL, the index statements and callers. Field names in ImageDBD
	 * use these same strings.
	 */
	public class Column {
		/**
         * The unique ID for a row.
         * <P>Type: INTEGER (long)</P>
         */
        public static final String _ID = "_id";
        
        public static final String GROUP_ID = "groupId";
        
        public static final String IMAGE_VERSION_ID = "imageVersionId";

        public static final String IMAGE_ID = "imageId";
        
        public static final String DEVICE_ID = "deviceId";
        
        public static final String UPLOAD_USER_ID = "uploadUserId";
        
        public static final String IMAGE_URL = "imageUrl";
        
        public static final String IMAGE_TINY_URL = "imageTinyUrl";
        
        public static final String IMAGE_NAME = "imageName";
        
        public static final String IMAGE_LONGITUDE = "imageLongitude";
        
        public static final String IMAGE_LATITUDE = "imageLatitude";
        
        public static final String IMG_DELETE_STATUS = "imgDeleteStatus";
        
        public static final String IMG_UPLOAD_TIME = "imgUploadTime";
        
        public static final String IMG_UPDATE_TIME = "imgUpdateTime";
        
        public static final String IMAGE_LOCAL = "imageLocal";
        
        public static final String IMAGE_TINY_LOCAL = "imageTinyLocal";
        
        public static final String IMAGE_LOAD = "imageLoad";
        
        public static final String IMAGE_TINY_LOAD = "imageTinyLoad";
        
        public static final String IMG_STATE = "imgState";
	}
}
