/*
 * Holds one image record parsed from a JSON object: when the inherited constructor calls
 * initFromJsonObj, each listed key is read through JSONUtils into a typed field. Missing or
 * unconvertible numeric keys become -1, string keys become null, and a null object leaves the Java
 * defaults of 0 and null. Getters and setters touch only the fields, so getObj and toString keep
 * showing the JSON as received.
 */
package com.obdaza.http.response;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageInfo extends BaseJSONInfo {
	/**
	 * Uses the same key, groupId, as the GroupInfo constant of the same name.
	 */
	public static final String FIELD_GROUP_ID = "groupId";
	public static final String FIELD_IMAGE_VERSION_ID = "imageVersionId";
	public static final String FIELD_IMAGE_ID = "imageId";
	public static final String FIELD_DEVICE_ID = "deviceId";
	public static final String FIELD_UPLOAD_USER_ID = "uploadUserId";
	public static final String FIELD_IMAGE_URL = "imageUrl";
	public static final String FIELD_IMAGE_TINY_URL = "imageTinyUrl";
	public static final String FIELD_IMAGE_NAME = "imageName";
	public static final String FIELD_IMAGE_LONGITUDE = "imageLongitude";
	public static final String FIELD_IMAGE_LATITUDE = "imageLatitude";
	public static final String FIELD_IMG_DELETE_STATUS = "imgDeleteStatus";
	public static final String FIELD_IMG_UPLOAD_TIME = "imgUploadTime";
	public static final String FIELD_IMG_UPDATE_TIME = "imgUpdateTime";
	/**
	 * The fields have no initializers because they are set from inside super's constructor; an
	 * initializer would run afterwards and reset them.
	 */
	private long groupId;
	private long imageVersionId;
	private long imageId;
	private String deviceId;
	private long uploadUserId;
	private String imageUrl;
	private String imageTinyUrl;
	private String imageName;
	/**
	 * A missing coordinate reads as -1.0, which is also a legal coordinate, so absence cannot be
	 * detected from the value alone.
	 */
	private double imageLongitude;
	private double imageLatitude;
	private int imgDeleteStatus;
	private long imgUploadTime;
	private long imgUpdateTime;
	
	/**
	 * A null obj skips initFromJsonObj entirely; for example, imageLatitude stays 0.0 rather than
	 * -1.0.
	 */
	public ImageInfo(JSONObject obj) throws JSONException {
		super(obj);
	}
	
	@Override
	protected void initFromJsonObj() throws JSONException {
		super.initFromJsonObj();
		this.groupId = JSONUtils.GetLong(this.mObj, FIELD_GROUP_ID); 
		this.imageVersionId = JSONUtils.GetLong(this.mObj, FIELD_IMAGE_VERSION_ID); 
		this.imageId = JSONUtils.GetLong(this.mObj, FIELD_IMAGE_ID); 
		// getString coerces a numeric value such as 42 to "42" instead of failing.
		this.deviceId = JSONUtils.GetString(this.mObj, FIELD_DEVICE_ID); 
		this.uploadUserId = JSONUtils.GetLong(this.mObj, FIELD_UPLOAD_USER_ID); 
		this.imageUrl = JSONUtils.GetString(this.mObj, FIELD_IMAGE_URL); 
		this.imageTinyUrl = JSONUtils.GetString(this.mObj, FIELD_IMAGE_TINY_URL); 
		this.imageName = JSONUtils.GetString(this.mObj, FIELD_IMAGE_NAME); 
		this.imageLongitude = JSONUtils.GetDouble(this.mObj, FIELD_IMAGE_LONGITUDE); 
		this.imageLatitude = JSONUtils.GetDouble(this.mObj, FIELD_IMAGE_LATITUDE); 
		// getInt coerces a string such as "1" to 1, while "x" throws and leaves -1.
		this.imgDeleteStatus = JSONUtils.GetInt(this.mObj, FIELD_IMG_DELETE_STATUS); 
		this.imgUploadTime = JSONUtils.GetLong(this.mObj, FIELD_IMG_UPLOAD_TIME); 
		this.imgUpdateTime = JSONUtils.GetLong(this.mObj, FIELD_IMG_UPDATE_TIME); 
	}
	
	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}
	
	public long getImageVersionId() {
		return imageVersionId;
	}

	public void setImageVersionId(long imageVersionId) {
		this.imageVersionId = imageVersionId;
	}
	
	public long getImageId() {
		return imageId;
	}

	public void setImageId(long imageId) {
		this.imageId = imageId;
	}
	
	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public long getUploadUserId() {
		return uploadUserId;
	}

	public void setUploadUserId(long uploadUserId) {
		this.uploadUserId = uploadUserId;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public String getImageTinyUrl() {
		return imageTinyUrl;
	}

	public void setImageTinyUrl(String imageTinyUrl) {
		this.imageTinyUrl = imageTinyUrl;
	}
	
	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
	
	public double getImageLongitude() {
		return imageLongitude;
	}

	public void setImageLongitude(double imageLongitude) {
		this.imageLongitude = imageLongitude;
	}
	
	public double getImageLatitude() {
		return imageLatitude;
	}

	public void setImageLatitude(double imageLatitude) {
		this.imageLatitude = imageLatitude;
	}
	
	public int getImgDeleteStatus() {
		return imgDeleteStatus;
	}

	public void setImgDeleteStatus(int imgDeleteStatus) {
		this.imgDeleteStatus = imgDeleteStatus;
	}
	
	public long getImgUploadTime() {
		return imgUploadTime;
	}

	public void setImgUploadTime(long imgUploadTime) {
		this.imgUploadTime = imgUploadTime;
	}
	
	public long getImgUpdateTime() {
		return imgUpdateTime;
	}

	public void setImgUpdateTime(long imgUpdateTime) {
		this.imgUpdateTime = imgUpdateTime;
	}
	
}
