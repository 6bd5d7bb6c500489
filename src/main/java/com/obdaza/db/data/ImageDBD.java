/*
 * Plain public-field record for one image row; each field name equals a column name in
 * ImageProvider.Column, though it has no deviceId, coordinate or imgState field.
 */
package com.obdaza.db.data;

public class ImageDBD {
	
	public long groupId;
	public long imageVersionId;
	public long imageId;
	public String imageUrl;
	public String imageTinyUrl;
	public String imageName;
	public String imageLocal;
	public String imageTinyLocal;
	public int imgDeleteStatus;
	public long uploadUserId;
	public long imgUploadTime;
	public long imgUpdateTime;
	public String imageLoad;
	public String imageTinyLoad;
	
}
