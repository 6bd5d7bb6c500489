/*
 * Posts a recommendation: add sends the content text and device id through ServerAPI.asyncPost to
 * the single endpoint stored under key 0, and the result arrives only at the given handler.
 */
package com.obdaza.http.api;

import android.util.SparseArray;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class RecomendAPI extends ServerAPI {
	public static final String TAG = RecomendAPI.class.getSimpleName();

	private static final String API_BASE_URL = API_SERVER + "/recomend";
	private static final int ADD = 0;

	private static final SparseArray<String> sAPIList = new SparseArray<String>();
	static {
		sAPIList.put(ADD, API_BASE_URL + "/add");
	}

	private RecomendAPI() {
	}

	/**
	 * 单例类
	 */
	private static class SingleTonHolder {
		public static final RecomendAPI instance = new RecomendAPI();
	}

	/**
	 * 获取单例类的实例
	 */
	public static RecomendAPI getInstance() {
		return SingleTonHolder.instance;
	}

	/**
	 * 添加推荐信息
	 * @param content
	 * @param responseHandler
	 */
	public void add(String content, String deviceId, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("content", content);
		params.put("deviceId", deviceId);
		asyncPost(sAPIList.get(ADD), params, responseHandler);
	}
}
