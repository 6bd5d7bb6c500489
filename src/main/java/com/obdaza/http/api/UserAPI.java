/*
 * Client for the user endpoints: password reset, fetching user info, updating a profile, and
 * setting a user's role in a group. resetpwd posts through ServerAPI.asyncPost, and the others
 * issue GETs through asyncGet. The two update overloads share one sparse-update rule: only
 * arguments not set to their skip value are added to the request, so the server receives just the
 * fields being changed.
 */
package com.obdaza.http.api;

import android.util.SparseArray;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class UserAPI extends ServerAPI {
	public static final String TAG = UserAPI.class.getSimpleName();

	private static final String API_BASE_URL = API_SERVER + "/user";
	private static final int RESETPWD = 0;
	private static final int GETINFO = RESETPWD+1;
	private static final int UPDATE = GETINFO+1;
	private static final int SETROLE = UPDATE+1;

	/**
	 * Keys run from 0 to 3, following the constants above.
	 */
	private static final SparseArray<String> sAPIList = new SparseArray<String>();
	static {
		sAPIList.put(RESETPWD, API_BASE_URL + "/resetpwd");
		sAPIList.put(GETINFO, API_BASE_URL + "/getinfo");
		sAPIList.put(UPDATE, API_BASE_URL + "/update");
		sAPIList.put(SETROLE, API_BASE_URL + "/setrole");
	}

	private UserAPI() {
	}

	/**
	 * 单例类
	 */
	private static class SingleTonHolder {
		public static final UserAPI instance = new UserAPI();
	}

	/**
	 * 获取单例类的实例
	 */
	public static UserAPI getInstance() {
		return SingleTonHolder.instance;
	}

	/**
	 * 重置密码
	 * @param phoneNumber
	 * @param oldPwd
	 * @param newPwd
	 * @param responseHandler
	 */
	public void resetpwd(long phoneNumber, String oldPwd, String newPwd, AsyncHttpResponseHandler responseHandler){
		RequestParams params = new RequestParams();
		params.put("phoneNumber", phoneNumber);
		params.put("oldPwd", oldPwd);
		params.put("newPwd", newPwd);
		asyncPost(sAPIList.get(RESETPWD), params, responseHandler);
	}

	/**
	 * 获取用户详细信息
	 * @param userId
	 * @param responseHandler
	 */
	public void getinfo(long userId, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		asyncGet(sAPIList.get(GETINFO), params, responseHandler);
	}

	/**
	 * 获取当前用户详细信息
	 * @param responseHandler
	 */
	public void getinfo(AsyncHttpResponseHandler responseHandler) {
		asyncGet(sAPIList.get(GETINFO), responseHandler);
	}

	/**
	 * 为null的字符串、age=-1或sex=-1会被忽略<br>
	 * @param userId
	 * @param nickName
	 * @param birthday
	 * @param sex<br>0-女 1-男<br>-1-忽略
	 * @param age
	 * @param email
	 * @param qq
	 * @param weibo
	 * @param responseHandler
	 */
	public void update(long userId, String nickName, String birthday, int sex, int age, String email, String qq, String weibo, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		if(nickName!=null){
			params.put("nickName", nickName);
		}
		if(birthday!=null){
			params.put("birthday", birthday);
		}
		if(sex!=-1){
			params.put("sex", sex);
		}
		if(age!=-1){
			params.put("age", age);
		}
		if(email!=null){
			params.put("email", email);
		}
		if(qq!=null){
			params.put("qq", qq);
		}
		if(weibo!=null){
			params.put("weibo", weibo);
		}
		asyncGet(sAPIList.get(UPDATE), params, responseHandler);
	}

	/**
	 * 为null的字符串、age=-1或sex=-1会被忽略<br>
	 * @param nickName
	 * @param birthday
	 * @param sex<br>0-女 1-男
	 * @param age
	 * @param email
	 * @param qq
	 * @param weibo
	 * @param responseHandler
	 */
	public void update(String nickName, String birthday, int sex, int age, String email, String qq, String weibo, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		if(nickName!=null){
			params.put("nickName", nickName);
		}
		if(birthday!=null){
			params.put("birthday", birthday);
		}
		if(sex!=-1){
			params.put("sex", sex);
		}
		if(age!=-1){
			params.put("age", age);
		}
		if(email!=null){
			params.put("email", email);
		}
		if(qq!=null){
			params.put("qq", qq);
		}
		if(weibo!=null){
			params.put("weibo", weibo);
		}
		asyncGet(sAPIList.get(UPDATE), params, responseHandler);
	}

	/**
	 * 设定userId在组groupId里的角色role
	 * @param userId
	 * @param groupId
	 * @param role<br>1-创建者<br>2-管理员<br>3-观察者<br>4-不在组里
	 * @param responseHandler
	 */
	public void setrole(long userId, long groupId, int role, AsyncHttpResponseHandler responseHandler){
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("groupId", groupId);
		params.put("role", role);
		asyncGet(sAPIList.get(SETROLE), params, responseHandler);
	}

}
