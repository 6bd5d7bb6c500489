/*
 * Opens the shared SQLite file and builds the schema for the providers from their static SQL
 * strings, so each table's layout is defined in its provider class. SQLiteOpenHelper calls
 * onCreate when the file has no schema yet, and onUpgrade when the stored version is older than
 * the one passed to the constructor. GroupProvider and ImageProvider each build their own instance
 * of this helper in their onCreate.
 */
package com.obdaza.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdaza.db.provider.GroupProvider;
import com.obdaza.db.provider.ImageProvider;
import com.obdaza.db.provider.MemberProvider;
import com.obdaza.db.provider.MsgProvider;
import com.obdaza.db.provider.UserProvider;
import com.obdaza.global.GlobalConfig;

public class ObdazaDatabaseHelper extends SQLiteOpenHelper {
	public static final String TAG = ObdazaDatabaseHelper.class.getSimpleName();
	
	/**
	 * All five providers share the one file obdaza.db at schema version 1. Raising the version
	 * makes onUpgrade run.
	 */
	public ObdazaDatabaseHelper(Context context) {
		super(context, GlobalConfig.DB_NAME, null, GlobalConfig.DB_VERSION);
	}

	/**
	 * Each table is created before its indices, because CREATE INDEX needs the table to exist.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		db.execSQL(UserProvider.SQL_TABLE_CREATE);
		for (String sql : UserProvider.SQL_INDICES_CREATE) {
			db.execSQL(sql);
		}
		
		db.execSQL(GroupProvider.SQL_TABLE_CREATE);
		for (String sql : GroupProvider.SQL_INDICES_CREATE) {
			db.execSQL(sql);
		}
		
		db.execSQL(MemberProvider.SQL_TABLE_CREATE);
		for (String sql : MemberProvider.SQL_INDICES_CREATE) {
			db.execSQL(sql);
		}
		
		db.execSQL(ImageProvider.SQL_TABLE_CREATE);
		for (String sql : ImageProvider.SQL_INDICES_CREATE) {
			db.execSQL(sql);
		}
		
		db.execSQL(MsgProvider.SQL_TABLE_CREATE);
		for (String sql : MsgProvider.SQL_INDICES_CREATE) {
			db.execSQL(sql);
		}

	}

	/**
	 * Any upgrade, whatever the old and new versions, drops all five tables and so loses every
	 * stored row. Dropping a table also removes its indices, so the CREATE INDEX statements that
	 * onCreate runs next do not collide with old ones.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(UserProvider.SQL_TABLE_DROP);
		db.execSQL(GroupProvider.SQL_TABLE_DROP);
		db.execSQL(MemberProvider.SQL_TABLE_DROP);
		db.execSQL(ImageProvider.SQL_TABLE_DROP);
		db.execSQL(MsgProvider.SQL_TABLE_DROP);
		onCreate(db);
	}

}
