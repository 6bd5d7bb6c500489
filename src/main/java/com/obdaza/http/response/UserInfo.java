/*
 * Holds one user record parsed from JSON: ids, profile text, image references, contact handles,
 * and numbers such as status, level and a generate time. Its constructor passes the object to
 * BaseJSONInfo. The initFromJsonObj override fills every field from the inherited mObj through
 * JSONUtils, choosing long, int or String per key. Unlike MemberInfo, it has no setters for the
 * typed fields. getmObj gives access to the raw object.
 */
package com.obdaza.http.response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends BaseJSONInfo {

	public static final String FIELD_USER_ID = "userId";
	public static final String FIELD_USER_NICKNAME = "userNickname";
	public static final String FIELD_USER_TINY_IMAGE = "userTinyImage";
	public static final String FIELD_GROUP_ID = "groupId";
	public static final String FIELD_USER_ORIGINAL_IMAGE = "userOriginalImage";
	public static final String FIELD_DEVICE_ID = "deviceId";
	public static final String FIELD_SESSION_ID = "sessionId";
	public static final String FIELD_USER_PHONE_NUMBER = "userPhoneNumber";
	public static final String FIELD_USER_STATUS = "userStatus";
	public static final String FIELD_USER_LEVEL = "userLevel";
	public static final String FIELD_USER_SEX = "userSex";
	public static final String FIELD_USER_AGE = "userAge";
	public static final String FIELD_USER_BIRTHDAY = "userBirthday";
	public static final String FIELD_USER_BIRTHPLACE = "userBirthplace";
	public static final String FIELD_USER_EMAIL = "userEmail";
	public static final String FIELD_USER_QQ = "userQQ";
	public static final String FIELD_USER_WEIBO = "userWeibo";
	public static final String FIELD_GENERATE_TIME = "generateTime";

	private long userId;
	private long groupId;
	private String userNickname;
	private String userTinyImage;
	private String userOriginalImage;
	private String deviceId;
	private String sessionId;
	/**
	 * Held as a long, so the phone number cannot carry leading zeros or a plus sign.
	 */
	private long userPhoneNumber;
	private int userStatus;
	private int userLevel;
	private int userSex;
	private int userAge;
	/**
	 * Birthday stays as the raw string from the JSON; no date parsing or format check happens in
	 * this class.
	 */
	private String userBirthday;
	private String userBirthplace;
	private String userEmail;
	private String userQQ;
	private String userWeibo;
	private long generateTime;

	public UserInfo(JSONObject obj) throws JSONException {
		super(obj);
	}

	@Override
	protected void initFromJsonObj() throws JSONException {
		super.initFromJsonObj();

		// Each line reads one key into its own field, and no read depends on another, so their
		// order among themselves does not matter. All of them come after the parent step above.
		userId = JSONUtils.GetLong(mObj, FIELD_USER_ID);
		groupId = JSONUtils.GetLong(mObj, FIELD_GROUP_ID);
		deviceId = JSONUtils.GetString(mObj, FIELD_DEVICE_ID);
		sessionId = JSONUtils.GetString(mObj, FIELD_SESSION_ID);
		userPhoneNumber = JSONUtils.GetLong(mObj, FIELD_USER_PHONE_NUMBER);
		userNickname = JSONUtils.GetString(mObj, FIELD_USER_NICKNAME);
		userTinyImage = JSONUtils.GetString(mObj, FIELD_USER_TINY_IMAGE);
		userOriginalImage = JSONUtils.GetString(mObj,
				FIELD_USER_ORIGINAL_IMAGE);
		userStatus = JSONUtils.GetInt(mObj, FIELD_USER_STATUS);
		userLevel = JSONUtils.GetInt(mObj, FIELD_USER_LEVEL);

		// Sex and age are read as plain ints, like status and level; this class gives those
		// numbers no meaning.
		userSex = JSONUtils.GetInt(mObj, FIELD_USER_SEX);
		userAge = JSONUtils.GetInt(mObj, FIELD_USER_AGE);
		userBirthday = JSONUtils.GetString(mObj, FIELD_USER_BIRTHDAY);
		userBirthplace = JSONUtils.GetString(mObj, FIELD_USER_BIRTHPLACE);
		userEmail = JSONUtils.GetString(mObj, FIELD_USER_EMAIL);
		userQQ = JSONUtils.GetString(mObj, FIELD_USER_QQ);
		userWeibo = JSONUtils.GetString(mObj, FIELD_USER_WEIBO);

		generateTime = JSONUtils.GetLong(mObj, FIELD_GENERATE_TIME);
	}

	public long getGroupId() {
		return groupId;
	}

	public String getUserNickname() {
		return userNickname;
	}

	public String getUserTinyImage() {
		return userTinyImage;
	}

	public String getUserOriginalImage() {
		return userOriginalImage;
	}

	public int getUserSex() {
		return userSex;
	}

	public int getUserAge() {
		return userAge;
	}

	public String getUserBirthday() {
		return userBirthday;
	}

	public String getUserBirthplace() {
		return userBirthplace;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public String getUserQQ() {
		return userQQ;
	}

	public String getUserWeibo() {
		return userWeibo;
	}

	/**
	 * Returns the very JSONObject this record was parsed from. Changing it later does not update
	 * the fields already read from it.
	 */
	public JSONObject getmObj() {
		return mObj;
	}

	public long getUserId() {
		return userId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public long getUserPhoneNumber() {
		return userPhoneNumber;
	}

	public int getUserStatus() {
		return userStatus;
	}

	public int getUserLevel() {
		return userLevel;
	}

	public long getGenerateTime() {
		return generateTime;
	}

}
