/*
 * Client for account registration and recovery: requesting a verification code for a phone number,
 * checking that code, asking whether a number is registered, creating an account and resetting a
 * forgotten password. Lookups and code calls are GETs; account and findpwd carry a password and go
 * as POSTs through ServerAPI.asyncPost. The methods share no state beyond the URL table, and any
 * order among them, such as getcode before verify, is left to the callers and the server.
 */
package com.obdaza.http.api;

import android.util.SparseArray;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class RegisterAPI extends ServerAPI {
	public static final String TAG = RegisterAPI.class.getSimpleName();

	private static final String API_BASE_URL = API_SERVER + "/register";
	private static final int GETCODE = 0;
	private static final int VERIFY = GETCODE+1;
	private static final int ACCOUNT = VERIFY+1;
	private static final int FINDPWD = ACCOUNT+1;
	private static final int EXIST = FINDPWD+1;

	/**
	 * Keys run from 0 to 4, following the constant chain above.
	 */
	private static final SparseArray<String> sAPIList = new SparseArray<String>();
	static {
		sAPIList.put(GETCODE, API_BASE_URL + "/getcode");
		sAPIList.put(VERIFY, API_BASE_URL + "/verify");
		sAPIList.put(ACCOUNT, API_BASE_URL + "/account");
		sAPIList.put(FINDPWD, API_BASE_URL + "/findpwd");
		sAPIList.put(EXIST, API_BASE_URL + "/exist");
	}

	private RegisterAPI() {
	}

	/**
	 * 单例类
	 */
	private static class SingleTonHolder {
		public static final RegisterAPI instance = new RegisterAPI();
	}

	/**
	 * 获取单例类的实例
	 */
	public static RegisterAPI getInstance() {
		return SingleTonHolder.instance;
	}

	/**
	 * 获取验证码
	 * @param phoneNumber
	 * @param responseHandler
	 */
	public void getcode(long phoneNumber, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("phoneNumber", phoneNumber);
		asyncGet(sAPIList.get(GETCODE), params, responseHandler);
	}

	/**
	 * 验证验证码是否正确
	 * @param phoneNumber
	 * @param verifyCode
	 * @param responseHandler
	 */
	public void verify(long phoneNumber, String verifyCode, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("phoneNumber", phoneNumber);
		params.put("verifyCode", verifyCode);
		asyncGet(sAPIList.get(VERIFY), params, responseHandler);
	}

	/**
	 * 建立一个账号
	 * @param phoneNumber
	 * @param pwd
	 * @param responseHandler
	 */
	public void account(long phoneNumber, String pwd, String deviceId, AsyncHttpResponseHandler responseHandler){
		RequestParams params = new RequestParams();
		params.put("phoneNumber", phoneNumber);
		params.put("pwd", pwd);
		params.put("deviceId", deviceId);
		asyncPost(sAPIList.get(ACCOUNT), params, responseHandler);
	}

	/**
	 * 找回密码
	 * @param phoneNumber
	 * @param pwd
	 * @param responseHandler
	 */
	public void findpwd(long phoneNumber, String pwd, String deviceId, AsyncHttpResponseHandler responseHandler){
		RequestParams params = new RequestParams();
		params.put("phoneNumber", phoneNumber);
		params.put("pwd", pwd);
		params.put("deviceId", deviceId);
		asyncPost(sAPIList.get(FINDPWD), params, responseHandler);
	}

	/**
	 * 查询该手机是否注册
	 * @param phoneNumber
	 * @param responseHandler
	 */
	public void exist(long phoneNumber, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("phoneNumber", phoneNumber);
		asyncGet(sAPIList.get(EXIST), params, responseHandler);
	}
}
