/*
 * Client for push messaging: registering a device token, clearing the badge count for a token, and
 * paging through pushed messages. Each method builds a RequestParams and issues a GET through
 * ServerAPI.asyncGet to a URL from the table built at class load.
 */
package com.obdaza.http.api;

import android.util.SparseArray;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class PushAPI extends ServerAPI {
	public static final String TAG = PushAPI.class.getSimpleName();

	private static final String API_BASE_URL = API_SERVER + "/push";
	private static final int UPLOADTOKEN = 0;
	private static final int CLEANBADGE = UPLOADTOKEN+1;
	private static final int GETMSG = CLEANBADGE+1;

	/**
	 * Keys run from 0 to 2, and each constant has its URL here.
	 */
	private static final SparseArray<String> sAPIList = new SparseArray<String>();
	static {
		sAPIList.put(UPLOADTOKEN, API_BASE_URL + "/uploadtoken");
		sAPIList.put(CLEANBADGE, API_BASE_URL + "/cleanbadge");
		sAPIList.put(GETMSG, API_BASE_URL + "/getmsg");
	}

	private PushAPI() {
	}

	/**
	 * 单例类
	 */
	private static class SingleTonHolder {
		/**
		 * Created once by the JVM, on the first getInstance call.
		 */
		public static final PushAPI instance = new PushAPI();
	}

	/**
	 * 获取单例类的实例
	 */
	public static PushAPI getInstance() {
		return SingleTonHolder.instance;
	}

	/**
	 * 上传推送token
	 * @param token
	 * @param os
	 * @param responseHandler
	 */
	public void uploadtoken(String token, String os, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("os", os);
		asyncGet(sAPIList.get(UPLOADTOKEN), params, responseHandler);
	}

	/**
	 * 上传android token
	 * @param token
	 * @param responseHandler
	 */
	public void uploadAndroidToken(String token, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("os", "android");
		asyncGet(sAPIList.get(UPLOADTOKEN), params, responseHandler);
	}

	/**
	 * 清零badge
	 * @param token
	 * @param responseHandler
	 */
	public void cleanbadge(String token, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		asyncGet(sAPIList.get(CLEANBADGE), params, responseHandler);
	}

	/**
	 * 获取推送消息
	 * @param versionId
	 * @param pageSize
	 * @param responseHandler
	 */
	public void getmsg(long versionId, long pageSize, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("versionId", versionId);
		params.put("pageSize", pageSize);
		asyncGet(sAPIList.get(GETMSG), params, responseHandler);
	}
}
