/*
 * Sends the login request: index posts the phone number, password and device id to the login
 * endpoint through ServerAPI.asyncPost, and the outcome is delivered to the caller's handler.
 */
package com.obdaza.http.api;

import android.util.SparseArray;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class LoginAPI extends ServerAPI {
	public static final String TAG = LoginAPI.class.getSimpleName();

	private static final String API_BASE_URL = API_SERVER + "/login";
	private static final int INDEX = 0;

	private static final SparseArray<String> sAPIList = new SparseArray<String>();
	static {
		sAPIList.put(INDEX, API_BASE_URL + "/index");
	}

	private LoginAPI() {
	}

	/**
	 * 单例类
	 */
	private static class SingleTonHolder {
		public static final LoginAPI instance = new LoginAPI();
	}

	/**
	 * 获取单例类的实例
	 */
	public static LoginAPI getInstance() {
		return SingleTonHolder.instance;
	}

	/**
	 * 登录
	 * @param phoneNumber
	 * @param pwd
	 * @param deviceId
	 * @param responseHandler
	 */
	public void index(long phoneNumber, String pwd, String deviceId, AsyncHttpResponseHandler responseHandler){
		RequestParams params = new RequestParams();
		params.put("phoneNumber", phoneNumber);
		params.put("pwd", pwd);
		params.put("deviceId", deviceId);
		asyncPost(sAPIList.get(INDEX), params, responseHandler);
	}
}
