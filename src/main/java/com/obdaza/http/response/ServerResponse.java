/*
 * Wraps a whole server reply. The constructor parses the text, copies the success flag, error code
 * and message, keeps the result object in mObjResult, and then calls the initObjResult hook. The
 * getters and the FromObjResult helpers read from mObjResult. The KEY_ constants name keys
 * expected inside it, mostly arrays such as userInfo or groupMember.
 */
package com.obdaza.http.response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponse {

	public static final String TAG = ServerResponse.class.getSimpleName();

	public static final String FIELD_SUCCESS = "success";
	public static final String FIELD_ERROR_CODE = "errorCode";
	public static final String FIELD_ERROR_MSG = "errorMsg";
	public static final String FIELD_RESULT = "result";

	public static final String KEY_STRING_REGISTER_VERIFY_CODE = "verifyCode";
	public static final String KEY_INT_REGISTER_EXIST = "exist";

	/**
	 * JSON格式如下: { "success":..., "errorCode":..., "errorMsg":...,
	 * "result":{...} }
	 * **/
	protected boolean success;
	protected String errorCode;
	protected String errorMsg;

	protected JSONObject mObjResult;

	protected JSONObject mObj;

	public ServerResponse(String jsonString) throws JSONException {
		// new JSONObject throws JSONException for text that is not a JSON object, so a malformed
		// reply fails here and no response object is built.
		mObj = new JSONObject(jsonString);
		if (mObj != null) {
			success = JSONUtils.GetBoolean(mObj, FIELD_SUCCESS);
			errorCode = JSONUtils.GetString(mObj, FIELD_ERROR_CODE);
			errorMsg = JSONUtils.GetString(mObj, FIELD_ERROR_MSG);
			mObjResult = JSONUtils.GetJSONObject(mObj, FIELD_RESULT);
			// Called last, once the base fields are set; an override runs before the subclass's
			// own field initializers, which can then overwrite what it stored.
			initObjResult();
		}
	}

	@Override
	public String toString() {
		return mObj.toString();
	}

	public boolean getSuccess() {
		return success;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public JSONObject getObjResult() {
		return mObjResult;
	}

	protected void initObjResult() {

	}

	public String getStringFromObjResultByKey(String key) {
		return JSONUtils.GetString(mObjResult, key);
	}

	public int getIntFromObjResultByKey(String key) {
		return JSONUtils.GetInt(mObjResult, key);
	}

	public JSONArray getJSONArrayFromObjResult(String key) {
		return JSONUtils.GetJSONArray(mObjResult, key);
	}

	/**
	 * Returns the first element of the named array, or null if the array comes back null, is
	 * empty, or starts with JSON null. A first element that is not an object also gives null,
	 * because its JSONException is printed and swallowed. For "userInfo":[{"userId":7}] it returns
	 * {"userId":7}.
	 */
	public JSONObject getJSONArrayFirstObjFromObjResult(String key) {
		JSONObject obj = null;
		JSONArray array = JSONUtils.GetJSONArray(mObjResult, key);
		if (array != null && array.length() > 0 && !array.isNull(0)) {
			try {
				obj = array.getJSONObject(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return obj;
	}

	/**
	 * 用户信息
	 * */
	public static final String KEY_ARRAY_USER_INFO = "userInfo";
	public static final String KEY_ARRAY_USER_BASE_INFO = "userBaseInfo";


	/**
	 * 宝贝信息
	 * */
	public static final String KEY_ARRAY_BABY_INFO = "babyinfo";

	/**
	 * 用户的内容提醒
	 * */
	public static final String KEY_ARRAY_PUSHMSG_INFO = "pushmsginfo";

	/**
	 * 相册中有新图片
	 * */
	public static final String KEY_ARRAY_IMAGE_INFO = "imageInfo";
	public static final String KEY_BOOLEAN_IMG_ANYNEW_FLAG = "flag";

	/**
	 * 组内成员信息
	 * */
	public static final String KEY_ARRAY_GROUP_INFO = "groupInfo";
	public static final String KEY_ARRAY_GROUP_MEMBER = "groupMember";

}
