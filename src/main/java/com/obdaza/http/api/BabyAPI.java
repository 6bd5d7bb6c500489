/*
 * Wraps the server's baby endpoints for creating, reading, updating and deleting a baby record.
 * Each public method packs its arguments into a RequestParams and issues a GET through
 * ServerAPI.asyncGet, and the response reaches only the caller's handler. Endpoint URLs are built
 * once, at class load, into sAPIList and keyed by the int constants, and the single instance is
 * reached through getInstance.
 */
package com.obdaza.http.api;

import android.util.SparseArray;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class BabyAPI extends ServerAPI {
	public static final String TAG = BabyAPI.class.getSimpleName();

	/**
	 * API_SERVER is computed at runtime in ServerAPI, and a superclass's static initializer runs
	 * before its subclass's, so the prefix is already set when this concatenation runs.
	 */
	private static final String API_BASE_URL = API_SERVER + "/baby";
	private static final int CREATE = 0;
	private static final int GETINFO = CREATE+1;
	private static final int UPDATE = GETINFO+1;
	private static final int DELETE = UPDATE+1;

	/**
	 * Declared before the static block, so it is non-null when the block fills it; keys 0 to 3
	 * each receive a URL, so get never returns null for the constants above.
	 */
	private static final SparseArray<String> sAPIList = new SparseArray<String>();
	static {
		sAPIList.put(CREATE, API_BASE_URL + "/create");
		sAPIList.put(GETINFO, API_BASE_URL + "/getinfo");
		sAPIList.put(UPDATE, API_BASE_URL + "/update");
		sAPIList.put(DELETE, API_BASE_URL + "/delete");
	}

	private BabyAPI() {
	}

	/**
	 * 单例类
	 */
	private static class SingleTonHolder {
		/**
		 * The JVM builds this instance once, the first time getInstance touches the holder class.
		 */
		public static final BabyAPI instance = new BabyAPI();
	}

	/**
	 * 获取单例类的实例
	 */
	public static BabyAPI getInstance() {
		return SingleTonHolder.instance;
	}

	/**
	 * All four fields go as query values of a GET, and birthday is passed exactly as given, with
	 * no format check here.
	 */
	public void create(long groupId, String nickName, int sex, String birthday, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("groupId", groupId);
		params.put("nickName", nickName);
		params.put("sex", sex);
		params.put("birthday", birthday);
		asyncGet(sAPIList.get(CREATE), params, responseHandler);
	}

	/**
	 * 获取baby详细信息
	 * @param babyId
	 * @param responseHandler
	 */
	public void getinfo(long babyId, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("babyId", babyId);
		asyncGet(sAPIList.get(GETINFO), params, responseHandler);
	}

	public void update(long babyId, String nickName, int sex, String birthday, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("babyId", babyId);
		params.put("nickName", nickName);
		params.put("sex", sex);
		params.put("birthday", birthday);
		asyncGet(sAPIList.get(UPDATE), params, responseHandler);
	}

	public void delete(long groupId, long babyId, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("groupId", groupId);
		params.put("babyId", babyId);
		asyncGet(sAPIList.get(DELETE), params, responseHandler);
	}
}
