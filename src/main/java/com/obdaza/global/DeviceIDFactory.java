package com.obdaza.global;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Gives this install's device id: a random UUID made on first use and kept in its own
 * preferences file.
 */
public class DeviceIDFactory {
	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";

	private final Context mContext;
	private UUID mUuid;

	public DeviceIDFactory(Context context) {
		mContext = context;
	}

	public synchronized UUID getDeviceID() {
		if (null == mUuid) {
			SharedPreferences prefs = mContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
			String id = prefs.getString(PREFS_DEVICE_ID, null);
			if (null == id) {
				id = UUID.randomUUID().toString();
				prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
			}
			mUuid = UUID.fromString(id);
		}
		return mUuid;
	}
}
