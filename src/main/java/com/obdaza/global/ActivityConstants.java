/*
 * Holds the integer request codes, numbered 101 through 120 with no gaps, and the string keys used
 * to pass values between screens; it has only constants.
 */
package com.obdaza.global;

public class ActivityConstants {
	// Activity request codes
	public static final int REQC_ABOUT = 101;
	/**
	 * Codes run consecutively, and keeping each one distinct lets a returned result be matched to
	 * its request by code alone.
	 */
	public static final int REQC_ADD_LOCAL_ALBUM = 102;
	public static final int REQC_ALBUM = 103;
	public static final int REQC_BABY_INFO = 104;
	public static final int REQC_FEEDBACK = 105;
	public static final int REQC_HELP = 106;
	public static final int REQC_MESSAGE_CENTER = 107;
	public static final int REQC_OFFICIAL_WEBSITE = 108;
	public static final int REQC_PHOTO_VIEW = 109;
	public static final int REQC_SETTINGS = 110;
	public static final int REQC_TAKE_PHOTO = 111;
	public static final int REQC_USER_INFO = 112;
	public static final int REQC_USER_LOGIN = 113;
	public static final int REQC_USER_REGISTER_PHONENUMBER = 114;
	public static final int REQC_USER_REGISTER_SETPWD = 115;
	public static final int REQC_USER_REGISTER_VERIFYCODE = 116;
	public static final int REQC_WELCOME = 117;
	public static final int REQC_USER_FINDPWD_PHONENUMBER = 118;
	public static final int REQC_USER_FINDPWD_SETPWD = 119;
	public static final int REQC_USER_FINDPWD_VERIFYCODE = 120;
	
	// Bundle keys
	public static final String BK_HAS_LOGINED = "has_logined";
	public static final String BK_USER_PHONE_NUMBER = "user_phone_number";
	/**
	 * Shares its text with the usual database row ID column name.
	 */
	public static final String BK_BASE_ID = "_id";
}
