/*
 * Wraps one private SharedPreferences file, picked by a Prefs constant, with typed put and get
 * overloads keyed by String. Each put opens its own editor and calls commit(), which writes at
 * once, so a run of puts makes one write per value.
 */
package com.obdaza.global;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file per Prefs entry. A missing String reads back as the
 * DEF_STRING_ERROR instance itself, so callers may compare it with ==.
 */
public class SharedPreferencesManager {
	public static final String DEF_STRING_ERROR = new String("DEF_STRING_ERROR");

	public enum Prefs {
		user_prefs, group_prefs, baby_prefs, setting_prefs
	}

	private final SharedPreferences mPrefs;

	public SharedPreferencesManager(Context context, Prefs prefs) {
		// The file is named after the enum constant, so renaming a constant points at a new, empty
		// file.
		mPrefs = context.getSharedPreferences(prefs.name(), Context.MODE_PRIVATE);
	}

	public void put(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).commit();
	}

	public void put(String key, int value) {
		mPrefs.edit().putInt(key, value).commit();
	}

	public void put(String key, long value) {
		mPrefs.edit().putLong(key, value).commit();
	}

	public void put(String key, String value) {
		mPrefs.edit().putString(key, value).commit();
	}

	public boolean get(String key, boolean defValue) {
		return mPrefs.getBoolean(key, defValue);
	}

	public int get(String key, int defValue) {
		return mPrefs.getInt(key, defValue);
	}

	/**
	 * Pass a long default such as 0L: a bare 0 picks the int overload, and getInt on a key stored
	 * as a long throws ClassCastException.
	 */
	public long get(String key, long defValue) {
		return mPrefs.getLong(key, defValue);
	}

	public String get(String key, String defValue) {
		return mPrefs.getString(key, defValue);
	}
}
