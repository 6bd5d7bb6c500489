/*
 * Holds one group record parsed from a JSON object, reading each listed key through JSONUtils into
 * a typed field when the inherited constructor calls initFromJsonObj. Missing or unconvertible
 * values become -1 for numbers and null for strings, while a null object leaves 0 and null
 * instead. Getters and setters act only on the fields, never on the wrapped JSON.
 */
package com.obdaza.http.response;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfo extends BaseJSONInfo {
	/**
	 * Keys read from the wrapped object; renaming one without a matching change in the JSON
	 * silently yields the default value.
	 */
	public static final String FIELD_GROUP_TINY_IMAGE = "groupTinyImage";
	public static final String FIELD_GROUP_ID = "groupId";
	public static final String FIELD_GROUP_NAME = "groupName";
	public static final String FIELD_GROUP_CREATE_TIMESTAMP = "groupCreateTimestamp";
	public static final String FIELD_GROUP_DESC = "groupDesc";
	public static final String FIELD_GROUP_LEVEL = "groupLevel";
	public static final String FIELD_GROUP_DELETE_STATUS = "groupDeleteStatus";
	public static final String FIELD_GROUP_ORIGINAL_IMAGE = "groupOriginalImage";
	public static final String FIELD_GROUP_CREATE_USER_ID = "groupCreateUserId";
	public static final String FIELD_GROUP_UPDATE_TIMESTAMP = "groupUpdateTimestamp";
	/**
	 * No initializers here: the fields are filled during super's constructor, and an initializer
	 * would run later and wipe the parsed value.
	 */
	private String groupTinyImage;
	private long groupId;
	private String groupName;
	private long groupCreateTimestamp;
	private String groupDesc;
	private int groupLevel;
	private int groupDeleteStatus;
	private String groupOriginalImage;
	private long groupCreateUserId;
    private long groupUpdateTimestamp;
	
	/**
	 * Parsing happens inside super(obj); the JSONUtils getters used here catch their own
	 * JSONExceptions, so these reads do not throw one.
	 */
	public GroupInfo(JSONObject obj) throws JSONException {
		super(obj);
	}
	
	@Override
	protected void initFromJsonObj() throws JSONException {
		super.initFromJsonObj();
		this.groupTinyImage = JSONUtils.GetString(this.mObj, FIELD_GROUP_TINY_IMAGE); 
		this.groupId = JSONUtils.GetLong(this.mObj, FIELD_GROUP_ID); 
		this.groupName = JSONUtils.GetString(this.mObj, FIELD_GROUP_NAME); 
		this.groupCreateTimestamp = JSONUtils.GetLong(this.mObj, FIELD_GROUP_CREATE_TIMESTAMP); 
		this.groupDesc = JSONUtils.GetString(this.mObj, FIELD_GROUP_DESC); 
		// groupLevel and groupDeleteStatus are ints, so a missing key gives -1, which cannot be
		// told apart from a real -1.
		this.groupLevel = JSONUtils.GetInt(this.mObj, FIELD_GROUP_LEVEL); 
		this.groupDeleteStatus = JSONUtils.GetInt(this.mObj, FIELD_GROUP_DELETE_STATUS); 
		this.groupOriginalImage = JSONUtils.GetString(this.mObj, FIELD_GROUP_ORIGINAL_IMAGE); 
		this.groupCreateUserId = JSONUtils.GetLong(this.mObj, FIELD_GROUP_CREATE_USER_ID); 
        // Each read is independent of the others, so their order does not affect the result.
        this.groupUpdateTimestamp = JSONUtils.GetLong(this.mObj, FIELD_GROUP_UPDATE_TIMESTAMP);
	}
	
	public String getGroupTinyImage() {
		return groupTinyImage;
	}

	public void setGroupTinyImage(String groupTinyImage) {
		this.groupTinyImage = groupTinyImage;
	}
	
	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}
	
	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	
	public long getGroupCreateTimestamp() {
		return groupCreateTimestamp;
	}

	public void setGroupCreateTimestamp(long groupCreateTimestamp) {
		this.groupCreateTimestamp = groupCreateTimestamp;
	}
	
	public String getGroupDesc() {
		return groupDesc;
	}

	public void setGroupDesc(String groupDesc) {
		this.groupDesc = groupDesc;
	}
	
	public int getGroupLevel() {
		return groupLevel;
	}

	public void setGroupLevel(int groupLevel) {
		this.groupLevel = groupLevel;
	}
	
	public int getGroupDeleteStatus() {
		return groupDeleteStatus;
	}

	public void setGroupDeleteStatus(int groupDeleteStatus) {
		this.groupDeleteStatus = groupDeleteStatus;
	}
	
	public String getGroupOriginalImage() {
		return groupOriginalImage;
	}

	public void setGroupOriginalImage(String groupOriginalImage) {
		this.groupOriginalImage = groupOriginalImage;
	}
	
	public long getGroupCreateUserId() {
		return groupCreateUserId;
	}

	public void setGroupCreateUserId(long groupCreateUserId) {
		this.groupCreateUserId = groupCreateUserId;
	}

    public long getGroupUpdateTimestamp() {
        return groupUpdateTimestamp;
    }

    public void setGroupUpdateTimestamp(long groupUpdateTimestamp) {
        this.groupUpdateTimestamp = groupUpdateTimestamp;
    }
	
}
