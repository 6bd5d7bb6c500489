/*
 * Client for group invitations: index sends an invitation naming the inviter and the group, and
 * confirm accepts an invitation with a user role. Both build a RequestParams and issue a GET
 * through ServerAPI.asyncGet to a URL fixed at class load, and the responses reach only the
 * supplied handler.
 */
package com.obdaza.http.api;

import android.util.SparseArray;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class InviteAPI extends ServerAPI {
	public static final String TAG = InviteAPI.class.getSimpleName();

	private static final String API_BASE_URL = API_SERVER + "/invite";
	private static final int INDEX = 0;
	private static final int CONFIRM = INDEX+1;

	/**
	 * Holds the two URLs under keys 0 and 1.
	 */
	private static final SparseArray<String> sAPIList = new SparseArray<String>();
	static {
		sAPIList.put(INDEX, API_BASE_URL + "/index");
		sAPIList.put(CONFIRM, API_BASE_URL + "/confirm");
	}

	private InviteAPI() {
	}

	/**
	 * 单例类
	 */
	private static class SingleTonHolder {
		public static final InviteAPI instance = new InviteAPI();
	}

	/**
	 * 获取单例类的实例
	 */
	public static InviteAPI getInstance() {
		return SingleTonHolder.instance;
	}

	/**
	 * 邀请加入组
	 * @param inviterUserId
	 * @param inviterName
	 * @param groupId
	 * @param inviteInfo
	 * @param responseHandler
	 */
	public void index(long inviterUserId, String inviterName, long groupId, String inviteInfo, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("inviterUserId", inviterUserId);
		params.put("inviterName", inviterName);
		params.put("groupId", groupId);
		params.put("inviteInfo", inviteInfo);
		asyncGet(sAPIList.get(INDEX), params, responseHandler);
	}

	/**
	 * 确认加入组
	 * @param groupId
	 * @param userRole
	 * @param responseHandler
	 */
	public void confirm(long groupId, long userRole, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("groupId", groupId);
		params.put("userRole", userRole);
		asyncGet(sAPIList.get(CONFIRM), params, responseHandler);
	}
}
