/*
 * Fetches version information: get issues a parameterless GET through ServerAPI.asyncGet to the
 * single URL stored under key 0, and the reply reaches only the supplied handler.
 */
package com.obdaza.http.api;

import android.util.SparseArray;

import com.loopj.android.http.AsyncHttpResponseHandler;

public class VersionAPI extends ServerAPI {
	public static final String TAG = VersionAPI.class.getSimpleName();

	private static final String API_BASE_URL = API_SERVER + "/version";
	private static final int GET = 0;

	/**
	 * Only key 0 is filled, matching the one constant above.
	 */
	private static final SparseArray<String> sAPIList = new SparseArray<String>();
	static {
		sAPIList.put(GET, API_BASE_URL + "/get");
	}

	private VersionAPI() {
	}

	/**
	 * 单例类
	 */
	private static class SingleTonHolder {
		public static final VersionAPI instance = new VersionAPI();
	}

	/**
	 * 获取单例类的实例
	 */
	public static VersionAPI getInstance() {
		return SingleTonHolder.instance;
	}

	/**
	 * 获取版本信息
	 * @param responseHandler
	 */
	public void get(AsyncHttpResponseHandler responseHandler) {
		asyncGet(sAPIList.get(GET), responseHandler);
	}
}
