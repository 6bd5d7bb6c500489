/*
 * Holds one push message read from a JSON object. The constructor copies five values, looked up
 * under the FIELD_ constants, into private fields that only getters expose afterwards, so an
 * instance does not change once built.
 */
package com.obdaza.receiver;

import com.obdaza.http.response.JSONUtils;

import org.json.JSONObject;

public class PushMsg {
    public static final String TAG = PushMsg.class.getSimpleName();

    public static final String FIELD_GROUP_ID = "groupId";
    public static final String FIELD_MSG_TYPE = "msgType";
    public static final String FIELD_USER_ROLE = "userRole";
    public static final String FIELD_USER_ID = "userId";
    public static final String FIELD_INVITER_ID = "inviterId";

    private long groupId;
    private int msgType;
    private int userRole;
    private int userId;
    private long inviterId;

    /**
     * Each value is read through JSONUtils with the type its field has: long for the group and
     * inviter ids, int for the other three. What a missing or mistyped key yields is up to those
     * helpers.
     */
    public PushMsg(JSONObject json) {
        groupId = JSONUtils.GetLong(json, FIELD_GROUP_ID);
        msgType = JSONUtils.GetInt(json, FIELD_MSG_TYPE);
        userRole = JSONUtils.GetInt(json, FIELD_USER_ROLE);
        userId = JSONUtils.GetInt(json, FIELD_USER_ID);
        inviterId = JSONUtils.GetLong(json, FIELD_INVITER_ID);
    }

    public long getGroupId() {
        return groupId;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getUserRole() {
        return userRole;
    }

    public int getUserId() {
        return userId;
    }

    public long getInviterId() {
        return inviterId;
    }
}
