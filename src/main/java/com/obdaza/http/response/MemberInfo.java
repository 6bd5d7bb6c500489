/*
 * Maps one member JSON object onto typed fields: the constructor hands the object to BaseJSONInfo,
 * and the initFromJsonObj override pulls each key named by the FIELD_ constants out of the
 * inherited mObj through JSONUtils. The getters and setters then read or replace those Java
 * copies. A setter changes only the Java field, never mObj.
 */
package com.obdaza.http.response;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberInfo extends BaseJSONInfo {

	/**
	 * Key names in the member JSON; changing one here changes which JSON key initFromJsonObj reads
	 * for that field.
	 */
	public static final String FIELD_ROLE = "role";
	public static final String FIELD_SEX = "sex";
	public static final String FIELD_MEMBER_ID = "memberId";
	public static final String FIELD_ORG_IMG_URL = "orgImgUrl";
	public static final String FIELD_PHONE_NUMBER = "phoneNumber";
	public static final String FIELD_TINY_IMG_URL = "tinyImgUrl";
	public static final String FIELD_NICK_NAME = "nickName";

	private int role;
	private int sex;
	private long memberId;
	private String orgImgUrl;
	private String phoneNumber;
	private String tinyImgUrl;
	private String nickName;

	public MemberInfo(JSONObject obj) throws JSONException {
		super(obj);
	}

	@Override
	protected void initFromJsonObj() throws JSONException {
		// The parent's step runs first; dropping this call would skip whatever BaseJSONInfo reads
		// for itself.
		super.initFromJsonObj();

		role = JSONUtils.GetInt(mObj, FIELD_ROLE);
		sex = JSONUtils.GetInt(mObj, FIELD_SEX);
		// memberId is read as a long, not an int, so ids beyond the int range keep their full
		// value.
		memberId = JSONUtils.GetLong(mObj, FIELD_MEMBER_ID);
		orgImgUrl = JSONUtils.GetString(mObj, FIELD_ORG_IMG_URL);
		phoneNumber = JSONUtils.GetString(mObj, FIELD_PHONE_NUMBER);
		tinyImgUrl = JSONUtils.GetString(mObj, FIELD_TINY_IMG_URL);
		nickName = JSONUtils.GetString(mObj, FIELD_NICK_NAME);
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public long getMemberId() {
		return memberId;
	}

	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}

	public String getOrgImgUrl() {
		return orgImgUrl;
	}

	public void setOrgImgUrl(String orgImgUrl) {
		this.orgImgUrl = orgImgUrl;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getTinyImgUrl() {
		return tinyImgUrl;
	}

	public void setTinyImgUrl(String tinyImgUrl) {
		this.tinyImgUrl = tinyImgUrl;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

}
