/*
 * Reads typed values out of a JSONObject without throwing: each getter returns the caller's
 * default, or the class default, when the key is absent or its value cannot be converted. The
 * defaults are -1 for numbers, false for booleans and null for strings and objects.
 */
package com.obdaza.http.response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
	public static final String DEF_STRING = null;
	public static final int DEF_INT = -1;
	public static final long DEF_LONG = -1;
	public static final double DEF_DOUBLE = -1;
	public static final boolean DEF_BOOLEAN = false;
	public static final JSONObject DEF_OBJ = null;
	
	/**
	 * Returns a boxed Boolean, so a null def passes through as null.
	 */
	public static Boolean GetBoolean(JSONObject obj, String key, Boolean def) {
		Boolean result = def;
		try {
			// has() is checked first so an absent key returns def directly; a present value that
			// getBoolean rejects throws, leaving result at def.
			result = obj.has(key) ? obj.getBoolean(key) : def;
		} catch (JSONException e) {
		}
		return result;
	}
	
	public static Boolean GetBoolean(JSONObject obj, String key) {
		return GetBoolean(obj, key, DEF_BOOLEAN);
	}
	
	public static int GetInt(JSONObject obj, String key, int def) {
		int result = def;
		try {
			// Example: {"a":"7"} gives 7, {"a":"x"} makes getInt throw and gives def, and {} gives
			// def without a lookup.
			result = obj.has(key) ? obj.getInt(key) : def;
		} catch (JSONException e) {
		}
		return result;
	}
	
	public static int GetInt(JSONObject obj, String key) {
		return GetInt(obj, key, DEF_INT);
	}
	
	public static long GetLong(JSONObject obj, String key, long def) {
		long result = def;
		try {
			result = obj.has(key) ? obj.getLong(key) : def;
		} catch (JSONException e) {
		}
		return result;
	}
	
	public static long GetLong(JSONObject obj, String key) {
		return GetLong(obj, key, DEF_LONG);
	}
	
	public static double GetDouble(JSONObject obj, String key, double def) {
		double result = def;
		try {
			result = obj.has(key) ? obj.getDouble(key) : def;
		} catch (JSONException e) {
		}
		return result;
	}
	
	public static double GetDouble(JSONObject obj, String key) {
		return GetDouble(obj, key, DEF_DOUBLE);
	}
	
	public static String GetString(JSONObject obj, String key, String def) {
		String result = def;
		try {
			result = obj.has(key) ? obj.getString(key) : def;
		} catch (JSONException e) {
		}
		return result;
	}
	
	public static String GetString(JSONObject obj, String key) {
		return GetString(obj, key, DEF_STRING);
	}
	
	public static JSONObject GetJSONObject(JSONObject obj, String key, JSONObject def) {
		JSONObject result = def;
		try {
			result = obj.has(key) ? obj.getJSONObject(key) : def;
		} catch (JSONException e) {
		}
		return result;
	}
	
	public static JSONObject GetJSONObject(JSONObject obj, String key) {
		return GetJSONObject(obj, key, DEF_OBJ);
	}
	
	/**
	 * Has no overload with a default: a missing or non-array value returns null.
	 */
	public static JSONArray GetJSONArray(JSONObject obj, String key) {
		JSONArray result = null;
		try {
			result = obj.has(key) ? obj.getJSONArray(key) : null;
		} catch (JSONException e) {
		}
		return result;
	}
}
