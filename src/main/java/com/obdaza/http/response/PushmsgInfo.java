/*
 * Turns one push-message JSON object into typed fields: a user id, a message id and type, a
 * free-form parameter object, the text and a timestamp. As in MemberInfo, initFromJsonObj runs the
 * parent step and then reads each FIELD_ key from the inherited mObj through JSONUtils. The
 * getters and setters work only on those Java copies.
 */
package com.obdaza.http.response;

import org.json.JSONException;
import org.json.JSONObject;

public class PushmsgInfo extends BaseJSONInfo {
	public static final String FIELD_USER_ID = "userId";
	public static final String FIELD_MSG_ID = "msgId";
	public static final String FIELD_MSG_TYPE = "msgType";
	public static final String FIELD_MSG_PARAMS = "msgParams";
	public static final String FIELD_MSG_CONTENT = "msgContent";
	public static final String FIELD_MSG_TIMESTAMP = "msgTimestamp";

	private long userId;
	private long msgId;
	private int msgType;
	/**
	 * Kept as a raw JSONObject; this class reads none of the keys inside it.
	 */
	private JSONObject msgParams;
	private String msgContent;
	/**
	 * Read as a long, like both ids; no time unit is checked or converted here.
	 */
	private long msgTimestamp;

	public PushmsgInfo(JSONObject obj) throws JSONException {
		super(obj);
	}

	@Override
	protected void initFromJsonObj() throws JSONException {
		super.initFromJsonObj();

		userId = JSONUtils.GetLong(mObj, FIELD_USER_ID);
		msgId = JSONUtils.GetLong(mObj, FIELD_MSG_ID);
		msgType = JSONUtils.GetInt(mObj, FIELD_MSG_TYPE);
		msgParams = JSONUtils.GetJSONObject(mObj, FIELD_MSG_PARAMS);
		msgContent = JSONUtils.GetString(mObj, FIELD_MSG_CONTENT);
		msgTimestamp = JSONUtils.GetLong(mObj, FIELD_MSG_TIMESTAMP);
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getMsgId() {
		return msgId;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public JSONObject getMsgParams() {
		return msgParams;
	}

	public void setMsgParams(JSONObject msgParams) {
		this.msgParams = msgParams;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public long getMsgTimestamp() {
		return msgTimestamp;
	}

	public void setMsgTimestamp(long msgTimestamp) {
		this.msgTimestamp = msgTimestamp;
	}

}
