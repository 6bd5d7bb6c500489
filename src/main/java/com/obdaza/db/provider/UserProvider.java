/*
 * Publishes a table of user records through the ContentProvider interface, with the SQL for
 * creating that table, its three indices and its removal declared as public constants beside it.
 * Incoming URIs pass through a static UriMatcher that tells the user list apart from one user row
 * addressed by numeric _id. All other URIs are rejected with IllegalArgumentException by each
 * operation. Queries run on the helper's readable database, and inserts, deletes and updates run
 * on its writable one; the helper is made in onCreate. Every write that changes data announces it
 * with notifyChange on the request URI, and every query cursor is registered on its own URI to
 * pick up those announcements.
 */
package com.obdaza.db.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.obdaza.db.helper.ObdazaDatabaseHelper;

public class UserProvider extends ContentProvider {

	public static final String TAG = UserProvider.class.getSimpleName();
	/**
	 * The authority is built from the simple class name, giving
	 * "com.obdaza.db.provider.UserProvider". Renaming the class changes the authority and every
	 * URI derived from it.
	 */
	public static final String AUTHORITY = "com.obdaza.db.provider." + TAG;
	public static final Uri CONTENT_URI = 
			Uri.parse("content://" + AUTHORITY + "/" + UserProvider.TABLE_NAME);
	
	public class Column
	{
		public static final String
			_ID = "_id",
			USER_ID = "userId",
			GROUP_ID = "groupId",
			DEVICE_ID = "deviceId",
			SESSION_ID = "sessionId",
			USER_PHONE_NUMBER = "userPhoneNumber",
			USER_NICKNAME = "userNickname",
			USER_TINY_IMAGE = "userTinyImage",
			USER_ORIGINAL_IMAGE = "userOriginalImage",
			USER_STATUS = "userStatus",
			USER_LEVEL = "userLevel",
			USER_SEX = "userSex",
			USER_AGE = "userAge",
			USER_BIRTHDAY = "userBirthday",	
			USER_BIRTHPLACE = "userBirthplace",
			USER_EMAIL = "userEmail",
			USER_QQ = "userQQ",	
			USER_WEIBO = "userWeibo",
			GENERATE_TIME = "generateTime";
	}
	
	/**
	 * This ordering by userId ascending is not applied automatically. query uses only the caller's
	 * sortOrder, and with null the row order is left to SQLite.
	 */
	public static final String
		TABLE_NAME = "_user",
		DEFAULT_SORT = UserProvider.Column.USER_ID + " ASC";
	
	/**
	 * getType reports these MIME types: the dir variant for the whole table and the item variant
	 * for a single row.
	 */
	public static final String 
		CONTENT_TYPE_DIR = 
			"vnd.android.cursor.dir/vnd.com.obdaza.db.provider." + TABLE_NAME,
		CONTENT_TYPE_ITEM = 
			"vnd.android.cursor.item/vnd.com.obdaza.db.provider." + TABLE_NAME;
	
	/**
	 * Only _id carries a constraint, as an autoincrement primary key, so duplicate userId or
	 * deviceId values are accepted by the table.
	 */
	public static final String SQL_TABLE_CREATE =
        "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + Column._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + Column.USER_ID + " INTEGER,"
            + Column.GROUP_ID + " INTEGER,"
            + Column.DEVICE_ID + " TEXT,"
            + Column.SESSION_ID + " TEXT,"
            + Column.USER_PHONE_NUMBER + " INTEGER,"
            + Column.USER_NICKNAME + " TEXT,"
            + Column.USER_TINY_IMAGE + " TEXT,"
            + Column.USER_ORIGINAL_IMAGE + " TEXT,"
            + Column.USER_STATUS + " INTEGER,"
            + Column.USER_LEVEL + " INTEGER,"
            + Column.USER_SEX + " INTEGER,"
            + Column.USER_AGE + " INTEGER,"
            + Column.USER_BIRTHDAY + " TEXT,"
            + Column.USER_BIRTHPLACE + " TEXT,"
            + Column.USER_EMAIL + " TEXT,"
            + Column.USER_QQ + " TEXT,"
            + Column.USER_WEIBO + " TEXT,"
            + Column.GENERATE_TIME + " INTEGER); "
    ;
	
	/**
	 * Lacking IF NOT EXISTS, these three statements succeed only once per database, after
	 * SQL_TABLE_CREATE. Running them again fails because the index names already exist.
	 */
	public static final String[] SQL_INDICES_CREATE = new String[]{ 
		"CREATE INDEX idx_" + TABLE_NAME 
		+ "_" + Column.GROUP_ID + " on " + TABLE_NAME 
		+ "(" + Column.GROUP_ID + ")",
		
		"CREATE INDEX idx_" + TABLE_NAME 
		+ "_" + Column.USER_ID + " on " + TABLE_NAME 
		+ "(" + Column.USER_ID + ")",
		
		"CREATE INDEX idx_" + TABLE_NAME 
		+ "_" + Column.USER_PHONE_NUMBER + " on " + TABLE_NAME 
		+ "(" + Column.USER_PHONE_NUMBER + ")"
	};
    	
    public static final String SQL_TABLE_DROP =
            "DROP TABLE IF EXISTS " + UserProvider.TABLE_NAME;
	
	/**
	 * Match results for the two accepted URI shapes; UriMatcher.NO_MATCH covers the rest and leads
	 * to IllegalArgumentException in every operation.
	 */
	public static final int CONTENT_N_DIR = 1;
	public static final int CONTENT_N_ITEM  = 2;	
	public static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		
		// "_user/#" accepts only an all-digit last segment, so _user/8 is a row URI while _user/me
		// matches neither pattern.
		sURIMatcher.addURI(UserProvider.AUTHORITY, 
				UserProvider.TABLE_NAME, CONTENT_N_DIR);
		sURIMatcher.addURI(UserProvider.AUTHORITY, 
				UserProvider.TABLE_NAME+"/#", CONTENT_N_ITEM);
	}
	
	/**
	 * Creating the helper is the provider's only start-up work; returning true tells the framework
	 * the provider loaded.
	 */
	@Override
	public boolean onCreate() {
		mDBHelper = new ObdazaDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		qb.setTables(UserProvider.TABLE_NAME);
		
		// For a row URI the segment is appended as _id=<segment>, and the builder requires it
		// together with any caller selection. For example, _user/8 with "userStatus=?" can return
		// only user 8, and only if the status also matches.
		switch (sURIMatcher.match(uri)) {
		case CONTENT_N_DIR:
			break;
		case CONTENT_N_ITEM:
			qb.appendWhere(Column._ID + "=" + uri.getLastPathSegment());
			break;
		default:
			throw new IllegalArgumentException("Illegal uri: " + uri);
		}
		
		SQLiteDatabase db = mDBHelper.getReadableDatabase();		
		Cursor cursor = qb.query(db, projection, selection, selectionArgs,
				null, null, sortOrder);
		
		// Tying the cursor to the request URI means a notifyChange from this provider on that URI
		// marks the cursor as out of date.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		Log.d(TAG, "queried records: " + cursor.getCount());
		
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// Whole-table URIs break to the return at the end of the method, and single-row URIs
		// return at once.
		switch (sURIMatcher.match(uri)) {
		case CONTENT_N_DIR:
			Log.d(TAG, "got type <" + UserProvider.CONTENT_TYPE_DIR + ">");
			break;
		case CONTENT_N_ITEM:
			Log.d(TAG, "got type <" + UserProvider.CONTENT_TYPE_ITEM + ">");
			return UserProvider.CONTENT_TYPE_ITEM;
		default:
			throw new IllegalArgumentException("Illegal uri: " + uri);
		}
		
		return UserProvider.CONTENT_TYPE_DIR;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri ret = null;
		
		// Inserts must target the table URI, since the result is made by appending the new row id
		// to that URI.
		if (sURIMatcher.match(uri) != CONTENT_N_DIR)
        {
            throw new IllegalArgumentException("Illegal uri: " + uri);
        }
		
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// CONFLICT_IGNORE makes a clash on an existing _id skip the row and return -1 rather than
		// throw.
		long id = db.insertWithOnConflict(UserProvider.TABLE_NAME,
                null, values, SQLiteDatabase.CONFLICT_IGNORE
                
		);
		
		 if (id != -1) {
			 ret = ContentUris.withAppendedId(uri, id);
			 Log.d(TAG, "inserted uri: " + ret);
			 
			 getContext().getContentResolver().notifyChange(uri, null);
			 
         }
		
		return ret;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String select_clause = null;
		
		switch (sURIMatcher.match(uri)) {
		case CONTENT_N_DIR:
			// "1" stands in for a null selection so every row is deleted while SQLite still
			// returns the removed count.
			select_clause = ((selection != null) ? selection : "1");
			break;
		case CONTENT_N_ITEM:
			long id = ContentUris.parseId(uri);
			// The row id and the caller's selection must both hold, with the selection in
			// parentheses so an OR in it cannot reach other rows; _user/8 with "userLevel=?"
			// becomes "_id=8 and ( userLevel=? )".
			select_clause = Column._ID + "=" + id +
            (!TextUtils.isEmpty(selection) ? " and ( " + selection + " )" : "");
			break;
		default:
			throw new IllegalArgumentException("Illegal uri: " + uri);
		}
		
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		int ret = db.delete(UserProvider.TABLE_NAME, select_clause, selectionArgs);

		 // No notification is sent when nothing matched; otherwise it goes to the URI exactly as
		 // the caller passed it.
		 if (ret > 0) {
			 getContext().getContentResolver().notifyChange(uri, null);
		 }
		 
		 Log.d(TAG, "deleted records: " + ret);
		
		return ret;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		String select_clause = null;
		int ret = 0;
		
		switch (sURIMatcher.match(uri)) {
		case CONTENT_N_DIR:
			// The selection is kept as is, so a null one makes the update apply to every user row.
			select_clause = ((selection != null) ? selection : null);
			
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			ret = db.update(UserProvider.TABLE_NAME, values, select_clause, selectionArgs);
			
			if (ret > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			Log.d(TAG, "update records: " + ret);
			
			return ret;
		case CONTENT_N_ITEM:
			long id = ContentUris.parseId(uri);
			// The clause is built as in delete, and this branch skips the debug log that the table
			// branch writes.
			select_clause = Column._ID + "=" + id +
			(!TextUtils.isEmpty(selection) ? " and ( " + selection + " )" : "");
			ret = mDBHelper.getWritableDatabase().update(UserProvider.TABLE_NAME, values, select_clause, selectionArgs);
			if (ret > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			return ret;
		// The default case only breaks, so unknown URIs reach the throw after the switch, while
		// both known cases have already returned.
		default:
			break;
		}
		
		throw new IllegalArgumentException("Illegal uri: " + uri);
	}
	

	/**
	 * Assigned once in onCreate and shared by all four data operations; until onCreate runs it is
	 * null.
	 */
	private ObdazaDatabaseHelper mDBHelper;

}
