/*
 * Exposes one SQLite table of member rows through Android's ContentProvider API, and also holds
 * the SQL that creates its table and indices and drops the table. A UriMatcher sorts each incoming
 * URI into either the whole table or one row by numeric _id, and any other URI makes the operation
 * throw IllegalArgumentException. Reads use a readable database and writes use a writable one,
 * both taken from the helper built in onCreate. Inserts that succeed, and deletes or updates that
 * touch at least one row, call notifyChange on the request URI. Query cursors register on their
 * URI so they receive those notifications.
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

public class MemberProvider extends ContentProvider {
	
	public static final String TAG = MemberProvider.class.getSimpleName();
	/**
	 * The authority is built from the simple class name, giving
	 * "com.obdaza.db.provider.MemberProvider". Renaming the class changes the authority and
	 * every URI derived from it.
	 */
	public static final String AUTHORITY = "com.obdaza.db.provider." + TAG;
	public static final Uri CONTENT_URI = 
			Uri.parse("content://" + AUTHORITY + "/" + MemberProvider.TABLE_NAME);
	
	public class Column
	{
		public static final String
			_ID = "_id",
			GROUP_ID = "groupId",
			ROLE = "role",
			SEX = "sex",
			MEMBER_ID = "memberId",
			ORG_IMG_URL = "orgImgUrl",
			TINY_IMG_URL = "tinyImgUrl",
			NICK_NAME = "nickName",
			PHONE_NUMBER = "phoneNumber";
	}
	
	/**
	 * query does not apply DEFAULT_SORT by itself, so a caller who wants rows ordered by role must
	 * pass it as sortOrder; a null sortOrder leaves the order to SQLite.
	 */
	public static final String
		TABLE_NAME = "_member",
		DEFAULT_SORT = MemberProvider.Column.ROLE + " ASC";
	
	/**
	 * getType returns these MIME types, the dir form for the whole table and the item form for one
	 * row, following the vnd.android.cursor convention.
	 */
	public static final String 
		CONTENT_TYPE_DIR = 
			"vnd.android.cursor.dir/vnd.com.obdaza.db.provider." + TABLE_NAME,
		CONTENT_TYPE_ITEM = 
			"vnd.android.cursor.item/vnd.com.obdaza.db.provider." + TABLE_NAME;
	
	public static final String SQL_TABLE_CREATE =
        "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + Column._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + Column.GROUP_ID + " INTEGER,"
            + Column.ROLE + " INTEGER,"
            + Column.SEX + " INTEGER,"
            + Column.MEMBER_ID + " INTEGER,"
            + Column.ORG_IMG_URL + " TEXT,"
            + Column.TINY_IMG_URL + " TEXT,"
            + Column.NICK_NAME + " TEXT,"
            + Column.PHONE_NUMBER + " INTEGER); "
    ;
	
	/**
	 * These statements lack IF NOT EXISTS, so they must run once, after SQL_TABLE_CREATE, on a
	 * database where these index names are not yet defined; a second run raises an SQL error.
	 */
	public static final String[] SQL_INDICES_CREATE = new String[]{ 
		"CREATE INDEX idx_" + TABLE_NAME 
		+ "_" + Column.GROUP_ID + " on " + TABLE_NAME 
		+ "(" + Column.GROUP_ID + ")",
		
		"CREATE INDEX idx_" + TABLE_NAME 
		+ "_" + Column.MEMBER_ID + " on " + TABLE_NAME 
		+ "(" + Column.MEMBER_ID + ")",
		
		"CREATE INDEX idx_" + TABLE_NAME 
		+ "_" + Column.ROLE + " on " + TABLE_NAME 
		+ "(" + Column.ROLE + ")",
		
		"CREATE INDEX idx_" + TABLE_NAME 
		+ "_" + Column.PHONE_NUMBER + " on " + TABLE_NAME 
		+ "(" + Column.PHONE_NUMBER + ")"
	};
    	
    public static final String SQL_TABLE_DROP =
            "DROP TABLE IF EXISTS " + MemberProvider.TABLE_NAME;
	
	/**
	 * sURIMatcher returns these codes. Any other URI yields UriMatcher.NO_MATCH, which each
	 * operation below turns into IllegalArgumentException.
	 */
	public static final int CONTENT_N_DIR = 1;
	public static final int CONTENT_N_ITEM  = 2;	
	public static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		
		// The "#" wildcard matches only a segment made of digits, so _member/7 maps to
		// CONTENT_N_ITEM while _member/abc matches nothing.
		sURIMatcher.addURI(MemberProvider.AUTHORITY, 
				MemberProvider.TABLE_NAME, CONTENT_N_DIR);
		sURIMatcher.addURI(MemberProvider.AUTHORITY, 
				MemberProvider.TABLE_NAME+"/#", CONTENT_N_ITEM);
	}
	
	@Override
	public boolean onCreate() {
		mDBHelper = new ObdazaDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		qb.setTables(MemberProvider.TABLE_NAME);
		
		// For a single-row URI the numeric last segment becomes an _id filter. SQLiteQueryBuilder
		// then requires both it and the caller's selection, so _member/7 with selection "role=?"
		// returns at most the row with _id 7, and only if its role also matches.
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
		
		// Registering the request URI lets the notifyChange calls in insert, delete and update
		// mark this cursor's data as stale.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		Log.d(TAG, "queried records: " + cursor.getCount());
		
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// The whole-table case breaks out of the switch and reaches the final return, while the
		// row case returns at once.
		switch (sURIMatcher.match(uri)) {
		case CONTENT_N_DIR:
			Log.d(TAG, "got type <" + MemberProvider.CONTENT_TYPE_DIR + ">");
			break;
		case CONTENT_N_ITEM:
			Log.d(TAG, "got type <" + MemberProvider.CONTENT_TYPE_ITEM + ">");
			return MemberProvider.CONTENT_TYPE_ITEM;
		default:
			throw new IllegalArgumentException("Illegal uri: " + uri);
		}
		
		return MemberProvider.CONTENT_TYPE_DIR;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri ret = null;
		
		// Only the whole-table URI accepts inserts, because the new row's URI is built by
		// appending the generated id to it.
		if (sURIMatcher.match(uri) != CONTENT_N_DIR)
        {
            throw new IllegalArgumentException("Illegal uri: " + uri);
        }
		
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// With CONFLICT_IGNORE, a row that breaks a constraint is skipped and -1 is returned
		// instead of an exception. Here the only constraint is a duplicate _id supplied in values.
		long id = db.insertWithOnConflict(MemberProvider.TABLE_NAME,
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
			// A null selection becomes "1", so SQLite deletes every row and still reports how many
			// it removed.
			select_clause = ((selection != null) ? selection : "1");
			break;
		case CONTENT_N_ITEM:
			long id = ContentUris.parseId(uri);
			// The URI id is combined with any caller selection, which is wrapped in parentheses so
			// an OR inside it cannot widen the match. For example, _member/5 with "role=?" becomes
			// "_id=5 and ( role=? )".
			select_clause = Column._ID + "=" + id +
            (!TextUtils.isEmpty(selection) ? " and ( " + selection + " )" : "");
			break;
		default:
			throw new IllegalArgumentException("Illegal uri: " + uri);
		}
		
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		int ret = db.delete(MemberProvider.TABLE_NAME, select_clause, selectionArgs);

		 // Observers hear of a delete only when at least one row went away, and the notice goes to
		 // the request URI as given.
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
			// A null selection stays null, so db.update changes every row in the table.
			select_clause = ((selection != null) ? selection : null);
			
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			ret = db.update(MemberProvider.TABLE_NAME, values, select_clause, selectionArgs);
			
			if (ret > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			Log.d(TAG, "update records: " + ret);
			
			return ret;
		case CONTENT_N_ITEM:
			long id = ContentUris.parseId(uri);
			// The single-row clause is built the same way as in delete, but this path writes no
			// debug log.
			select_clause = Column._ID + "=" + id +
			(!TextUtils.isEmpty(selection) ? " and ( " + selection + " )" : "");
			ret = mDBHelper.getWritableDatabase().update(MemberProvider.TABLE_NAME, values, select_clause, selectionArgs);
			if (ret > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			return ret;
		// Unmatched URIs leave the switch and reach the throw below; both matched cases return
		// inside it.
		default:
			break;
		}
		
		throw new IllegalArgumentException("Illegal uri: " + uri);
	}
	

	/**
	 * This field is assigned in onCreate and stays null until the framework calls it; every query
	 * and write goes through it.
	 */
	private ObdazaDatabaseHelper mDBHelper;

}
