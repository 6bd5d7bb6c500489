/*
 * Exposes the _group SQLite table as a ContentProvider. A table URI (_group) addresses all rows,
 * and an item URI (_group/<number>) addresses one row by its _id. Every public method asks
 * sURIMatcher which form it got and throws IllegalArgumentException for any other URI. The CREATE
 * and DROP strings and the index statements are static so that ObdazaDatabaseHelper can run them.
 * onCreate must run before any other method because it sets mDBHelper. Writes that change rows
 * call notifyChange on the caller's URI, and query registers its cursor on that URI so observers
 * learn of changes.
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

public class GroupProvider extends ContentProvider {
	
	public static final String TAG = GroupProvider.class.getSimpleName();
	/**
	 * The authority is built from the simple class name, giving
	 * "com.obdaza.db.provider.GroupProvider". Renaming the class therefore changes the authority
	 * and every URI built from it.
	 */
	public static final String AUTHORITY = "com.obdaza.db.provider." + TAG;
	/**
	 * CONTENT_N_DIR and CONTENT_N_ITEM are the codes that sURIMatcher returns for the table URI
	 * and for a single-row URI.
	 */
	public static final int CONTENT_N_DIR = 1;
	public static final int CONTENT_N_ITEM = 2;
	public static final String CONTENT_TYPE_DIR = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.com.obdaza.db.provider._group";
	public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.com.obdaza.db.provider._group";
	
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/_group");
	public static final String TABLE_NAME = "_group";
	/**
	 * query does not apply this sort by itself. A null sortOrder leaves the row order to SQLite.
	 */
	public static final String DEFAULT_SORT = Column.GROUP_ID + " ASC";
	
	public static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sURIMatcher.addURI(AUTHORITY, "_group", CONTENT_N_DIR);
		// "#" matches only a numeric segment, so _group/7 yields CONTENT_N_ITEM while _group/abc
		// yields NO_MATCH and is rejected.
		sURIMatcher.addURI(AUTHORITY, "_group/#", CONTENT_N_ITEM);
	}
	
	/**
	 * _id is the row key that item URIs use. groupId is a separate INTEGER column with no UNIQUE
	 * constraint, so two rows may hold the same groupId.
	 */
	public static final String SQL_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS _group ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ Column.GROUP_ID + " INTEGER,"
			+ Column.GROUP_NAME + " TEXT,"
			+ Column.GROUP_CREATE_TIMESTAMP + " INTEGER,"
			+ Column.GROUP_DESC + " TEXT,"
			+ Column.GROUP_LEVEL + " INTEGER,"
			+ Column.GROUP_DELETE_STATUS + " INTEGER,"
			+ Column.GROUP_ORIGINAL_IMAGE + " TEXT,"
			+ Column.GROUP_TINY_IMAGE + " TEXT,"
			+ Column.GROUP_CREATE_USER_ID + " INTEGER,"
			+ Column.GROUP_UPDATE_TIMESTAMP + " INTEGER"
			+ "); ";
	public static final String SQL_TABLE_DROP = "DROP TABLE IF EXISTS _group";
	
	public static final String[] SQL_INDICES_CREATE;
	static {
		// Index names follow idx__group_<column>, for example idx__group_groupId. These statements
		// lack IF NOT EXISTS, so they run only on a freshly created table.
		SQL_INDICES_CREATE = new String[] {
				"CREATE INDEX idx__group_" + Column.GROUP_ID + " on " + TABLE_NAME + "("+ Column.GROUP_ID + ")",
				"CREATE INDEX idx__group_" + Column.GROUP_CREATE_TIMESTAMP + " on " + TABLE_NAME + "("+ Column.GROUP_CREATE_TIMESTAMP + ")",
				"CREATE INDEX idx__group_" + Column.GROUP_DELETE_STATUS + " on " + TABLE_NAME + "("+ Column.GROUP_DELETE_STATUS + ")",
				"CREATE INDEX idx__group_" + Column.GROUP_CREATE_USER_ID + " on " + TABLE_NAME + "("+ Column.GROUP_CREATE_USER_ID + ")",
		};
	}
	
	/**
	 * Stays null until onCreate runs.
	 */
	private ObdazaDatabaseHelper mDBHelper;

	@Override
	public boolean onCreate() {
		// Building the helper does not open the file. The database is opened on the first
		// getReadableDatabase or getWritableDatabase call.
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
            // The matcher's "#" guarantees this segment is digits, so concatenating it yields a
            // numeric SQL literal. For _group/7, only rows with _id=7 that also meet the caller's
            // selection are returned.
            String id = uri.getLastPathSegment();
            qb.appendWhere(BaseColumns._ID + "=" + id);
            break;
        default:
            throw new IllegalArgumentException("Illegal uri: " + uri);
        }
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // This lets the notifyChange calls in insert, update and delete reach observers of this
        // cursor.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        Log.d(TAG, "queried records: " + c.getCount());
        return c;
	}

	/**
	 * A table URI applies the caller's selection as given, so a null selection updates every row.
	 * The method returns the affected row count, which is 0 when nothing matched, and notifies
	 * only when rows changed.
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
            // The selection is wrapped in parentheses so an OR inside it cannot escape the _id
            // test. For example, _group/3 with "a=? or b=?" becomes "_id=3 and ( a=? or b=? )".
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
		// For a table URI, a null selection becomes "1", which deletes every row while still
		// returning the count of deleted rows. An item URI joins the _id test with the selection,
		// the same way update does.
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

	/**
	 * Returns the cursor MIME type. For a table URI this is
	 * "vnd.android.cursor.dir/vnd.com.obdaza.db.provider._group", and the item variant uses
	 * vnd.android.cursor.item.
	 */
	@Override
	public String getType(Uri uri) {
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

	/**
	 * Only the table URI accepts inserts. Under CONFLICT_IGNORE, a row that breaks a constraint is
	 * skipped and rowId is -1. In this table that happens only if values carry an _id that already
	 * exists. In that case the method returns null and sends no notification.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (sURIMatcher.match(uri) != CONTENT_N_DIR) {
            throw new IllegalArgumentException("Illegal uri: " + uri);
        }

        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        long rowId = db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        Uri insertedUri = null;
        if (rowId != -1) {
        	// The returned URI carries the new _id, for example .../_group/12, and can be passed
        	// straight back to query, update or delete.
        	insertedUri = ContentUris.withAppendedId(uri, rowId);
            Log.d(TAG, "inserted uri: " + insertedUri);
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return insertedUri;
	}

	/**
	 * Holds the column-name constants used both by the table DDL and by callers building
	 * ContentValues or selections. _ID equals BaseColumns._ID, which is the column that item URIs
	 * match.
	 */
	public class Column {
		/**
         * The unique ID for a row.
         * <P>Type: INTEGER (long)</P>
         */
        public static final String _ID = "_id";
        
        public static final String GROUP_ID = "groupId";
        
        public static final String GROUP_NAME = "groupName";
        
        public static final String GROUP_CREATE_TIMESTAMP = "groupCreateTimestamp";
        
        public static final String GROUP_DESC = "groupDesc";
        
        public static final String GROUP_LEVEL = "groupLevel";
        
        public static final String GROUP_DELETE_STATUS = "groupDeleteStatus";
        
        public static final String GROUP_ORIGINAL_IMAGE = "groupOriginalImage";
        
        public static final String GROUP_TINY_IMAGE = "groupTinyImage";
        
        public static final String GROUP_CREATE_USER_ID = "groupCreateUserId";
        
        public static final String GROUP_UPDATE_TIMESTAMP = "groupUpdateTimestamp";
        
	}
}
