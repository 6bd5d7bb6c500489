/*
 * Client for the shared-image endpoints: checking for new images, fetching recent and older pages,
 * deleting, and uploading. Queries and deletes go out as GETs with their arguments as parameters.
 * The four public upload methods all funnel into the private upload, which posts the file through
 * asyncPost; they differ only in the bizType code they send (1 shared photo, 2 group portrait, 3
 * user portrait, 4 baby portrait). URLs come from the sAPIList table, which is built once at class
 * load.
 */
package com.obdaza.http.api;

import android.util.SparseArray;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

public class ImgAPI extends ServerAPI {
	public static final String TAG = ImgAPI.class.getSimpleName();

	private static final String API_BASE_URL = API_SERVER + "/img";
	private static final int UPLOAD = 0;
	private static final int FETCH = UPLOAD+1;
	private static final int ANYNEW = FETCH+1;
	private static final int DELETE = ANYNEW+1;
	private static final int FETCHHIS = DELETE+1;

	/**
	 * Keys run from 0 to 4 in the order the constants are chained, and each key gets a URL here.
	 */
	private static final SparseArray<String> sAPIList = new SparseArray<String>();
	static {
		sAPIList.put(UPLOAD, API_BASE_URL + "/upload");
		sAPIList.put(FETCH, API_BASE_URL + "/fetch");
		sAPIList.put(ANYNEW, API_BASE_URL + "/anynew");
		sAPIList.put(DELETE, API_BASE_URL + "/delete");
		sAPIList.put(FETCHHIS, API_BASE_URL + "/fetchhis");
	}

	private ImgAPI() {
	}

	/**
	 * 单例类
	 */
	private static class SingleTonHolder {
		/**
		 * Created once by the JVM, on the first getInstance call.
		 */
		public static final ImgAPI instance = new ImgAPI();
	}

	/**
	 * 获取单例类的实例
	 */
	public static ImgAPI getInstance() {
		return SingleTonHolder.instance;
	}

	/**
	 * 是否有新图片
	 * @param groupId
	 * @param deviceId
	 * @param responseHandler
	 */
	public void anynew(long groupId, String deviceId, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("groupId", groupId);
		params.put("deviceId", deviceId);
		asyncGet(sAPIList.get(ANYNEW), params, responseHandler);
	}

	/**
	 * 删除共享图片
	 * @param groupId
	 * @param imgId
	 * @param deviceId
	 * @param responseHandler
	 */
	public void delete(long groupId, long imgId, String deviceId, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("groupId", groupId);
		params.put("imgId", imgId);
		params.put("deviceId", deviceId);
		asyncGet(sAPIList.get(DELETE), params, responseHandler);
	}

	/**
	 * 获取最近共享图片信息
	 * @param pageSize
	 * @param groupId
	 * @param deviceId
	 * @param versionId
	 * @param responseHandler
	 */
	public void fetch(long pageSize, long groupId, String deviceId, long versionId, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("pageSize", pageSize);
		params.put("groupId", groupId);
		params.put("deviceId", deviceId);
		params.put("versionId", versionId);
		asyncGet(sAPIList.get(FETCH), params, responseHandler);
	}

	/**
	 * 获取历史共享图片信息
	 * @param pageSize
	 * @param groupId
	 * @param deviceId
	 * @param versionId
	 * @param responseHandler
	 */
	public void fetchhis(long pageSize, long groupId, String deviceId, long versionId, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("pageSize", pageSize);
		params.put("groupId", groupId);
		params.put("deviceId", deviceId);
		params.put("versionId", versionId);
		asyncGet(sAPIList.get(FETCHHIS), params, responseHandler);
	}

	/**
	 * 上传图片
	 * @param bizType<br>1-共享图片<br>2-上传组图像<br>3-上传用户图像<br>4-上传baby图像
	 * @param responseHandler
	 */
	private void upload(long id, int bizType, String deviceId, File file, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("bizType", bizType);
		params.put("deviceId", deviceId);
		try {
			// RequestParams.put with a File declares FileNotFoundException. When it is thrown, the
			// handler gets a failure with status 0 and no headers or body, and the method returns
			// before any request is sent, so the caller still hears back exactly once.
			params.put("file", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			responseHandler.sendFailureMessage(0, null, null, e);
			return;
		}
		// Uploads use POST, unlike the query methods above, because the request carries the file.
		asyncPost(sAPIList.get(UPLOAD), params, responseHandler);
	}

	/**
	 * 分享图片到groupId
	 * @param groupId
	 * @param deviceId
	 * @param responseHandler
	 */
	public void uploadSharedPhoto(long groupId, String deviceId, File file, AsyncHttpResponseHandler responseHandler) {
		// Passes 1 as bizType, and the groupId fills the generic id field.
		upload(groupId, 1, deviceId, file, responseHandler);
	}

	/**
	 * 上传图片作为组的头像
	 * @param groupId
	 * @param deviceId
	 * @param responseHandler
	 */
	public void uploadGroupHeadPortrait(long groupId, String deviceId, File file, AsyncHttpResponseHandler responseHandler) {
		// Passes 2 as bizType, so the same groupId is treated as a group portrait target rather
		// than a shared photo.
		upload(groupId, 2, deviceId, file, responseHandler);
	}

	/**
	 * 上传图片作为人的头像
	 * @param userId
	 * @param deviceId
	 * @param responseHandler
	 */
	public void uploadUserHeadPortrait(long userId, String deviceId, File file, AsyncHttpResponseHandler responseHandler) {
		upload(userId, 3, deviceId, file, responseHandler);
	}

	/**
	 * 上传图片作为宝贝的头像
	 * @param babyId
	 * @param deviceId
	 * @param responseHandler
	 */
	public void uploadBabyHeadPortrait(long babyId, String deviceId, File file, AsyncHttpResponseHandler responseHandler) {
		upload(babyId, 4, deviceId, file, responseHandler);
	}
}
