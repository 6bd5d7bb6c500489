/*
 * Names the files that hold head portraits. User and group files put the numeric ID between a
 * prefix and the .jpg suffix, while the baby has one fixed name. Each has a temp variant with a
 * temp prefix, and the three request codes tag gallery, camera and crop results.
 */
package com.obdaza.global;

public class HeadPortraitConstants {

	// Image Capture requestCodes
	public static final int REQC_GALLERY = 0;
	/**
	 * The codes are distinct, so one result handler can tell gallery, camera and crop results
	 * apart.
	 */
	public static final int REQC_CAMERA = 1;
	public static final int REQC_CROP = 2;

	// the path for store user's head portrait
	public static final String HEAD_PORTRAIT_DIR = "obdaza/head_portrait";

	// the platform stored(target user) user & group head portrait file_prefix & file_suffix
	public static final String HEAD_PORTRAIT_USER_FILENAME_PREFIX = "user_portrait_";
	public static final String HEAD_PORTRAIT_GROUP_FILENAME_PREFIX = "group_portrait_";
	
	/**
	 * The baby prefixes lack the trailing underscore because no ID follows them, giving
	 * baby_portrait.jpg and baby_portrait_temp.jpg.
	 */
	public static final String HEAD_PORTRAIT_BABY_FILENAME_PREFIX = "baby_portrait";
	public static final String HEAD_PORTRAIT_FILENAME_SUFFIX = ".jpg";

	// the temp file_prefix for store user & group head portrait
	public static final String HEAD_PORTRAIT_USER_TEMP_FILENAME_PREFIX = "user_portrait_temp_";
	public static final String HEAD_PORTRAIT_GROUP_TEMP_FILENAME_PREFIX = "group_portrait_temp_";
	public static final String HEAD_PORTRAIT_BABY_TEMP_FILENAME_PREFIX = "baby_portrait_temp";

	/**
	 * Example: userid 42 gives user_portrait_42.jpg, and String.valueOf keeps a minus sign for
	 * negative IDs.
	 */
	public static final String GetUserHeadPortraitFilename(long userid) {
		return HEAD_PORTRAIT_USER_FILENAME_PREFIX + String.valueOf(userid) + HEAD_PORTRAIT_FILENAME_SUFFIX;
	}

	public static final String GetUserHeadPortraitTempFilename(long userid) {
		return HEAD_PORTRAIT_USER_TEMP_FILENAME_PREFIX + String.valueOf(userid) + HEAD_PORTRAIT_FILENAME_SUFFIX;
	}

	public static final String GetBabyHeadPortraitFilename() {
		return HEAD_PORTRAIT_BABY_FILENAME_PREFIX + HEAD_PORTRAIT_FILENAME_SUFFIX;
	}

	public static final String GetBabyHeadPortraitTempFilename() {
		return HEAD_PORTRAIT_BABY_TEMP_FILENAME_PREFIX + HEAD_PORTRAIT_FILENAME_SUFFIX;
	}

	public static final String GetGroupHeadPortraitFilename(long groupid) {
		return HEAD_PORTRAIT_GROUP_FILENAME_PREFIX + String.valueOf(groupid) + HEAD_PORTRAIT_FILENAME_SUFFIX;
	}

	/**
	 * Example: groupid 7 gives group_portrait_temp_7.jpg.
	 */
	public static final String GetGroupHeadPortraitTempFilename(long groupid) {
		return HEAD_PORTRAIT_GROUP_TEMP_FILENAME_PREFIX + String.valueOf(groupid) + HEAD_PORTRAIT_FILENAME_SUFFIX;
	}
}
