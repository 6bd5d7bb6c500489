/*
 * Client for the group endpoints: fetching group info, creating, updating and deleting groups, and
 * listing members. Each method fills a RequestParams with its arguments and hands the URL from
 * sAPIList to ServerAPI.asyncGet, so every call here is a GET and its result arrives only through
 * the supplied handler. The class keeps no per-call state, and the URL table is fixed when the
 * class loads.
 */
package com.obdaza.http.api;

import android.util.SparseArray;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class GroupAPI extends ServerAPI {
	public static final String TAG = GroupAPI.class.getSimpleName();

	private static final String API_BASE_URL = API_SERVER + "/group";
	private static final int GETGROUPINFO = 0;
	private static final int CREATE = GETGROUPINFO+1;
	private static final int UPDATE = CREATE+1;
	private static final int DELETE = UPDATE+1;
	private static final int MEMBERS = DELETE+1;

	/**
	 * Keys 0 to 4 come from the chained constants above; a new endpoint needs both a new constant
	 * and a matching put, or get returns null for it.
	 */
	private static final SparseArray<String> sAPIList = new SparseArray<String>();
	static {
		sAPIList.put(GETGROUPINFO, API_BASE_URL + "/getgroupinfo");
		sAPIList.put(CREATE, API_BASE_URL + "/create");
		sAPIList.put(UPDATE, API_BASE_URL + "/update");
		sAPIList.put(DELETE, API_BASE_URL + "/delete");
		sAPIList.put(MEMBERS, API_BASE_URL + "/members");
	}

	private GroupAPI() {
	}

	/**
	 * 单例类
	 */
	private static class SingleTonHolder {
		/**
		 * Created once by the JVM, on the first getInstance call.
		 */
		public static final GroupAPI instance = new GroupAPI();
	}

	/**
	 * 获取单例类的实例
	 */
	public static GroupAPI getInstance() {
		return SingleTonHolder.instance;
	}

	/**
	 * 获取用户所有组织信息
	 * @param responseHandler
	 */
	public void getgroupinfo(AsyncHttpResponseHandler responseHandler) {
		asyncGet(sAPIList.get(GETGROUPINFO), responseHandler);
	}

	/**
	 * 获取指定组信息
	 * @param groupId
	 * @param responseHandler
	 */
	public void getgroupinfo(long groupId, AsyncHttpResponseHandler responseHandler) {
		// groupId is the only parameter, and its presence is all that separates this call from the
		// no-argument form that shares the URL.
		RequestParams params = new RequestParams();
		params.put("groupId", groupId);
		asyncGet(sAPIList.get(GETGROUPINFO), params, responseHandler);
	}

	/**
	 * 新建组
	 * @param groupName
	 * @param groupDesc
	 * @param responseHandler
	 */
	public void create(String groupName, String groupDesc, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("groupName", groupName);
		params.put("groupDesc", groupDesc);
		asyncGet(sAPIList.get(CREATE), params, responseHandler);
	}

	/**
	 * 更新组信息
	 * @param groupId
	 * @param groupName
	 * @param groupDesc
	 * @param groupLevel
	 * @param responseHandler
	 */
	public void update(long groupId, String groupName, String groupDesc, long groupLevel, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("groupId", groupId);
		params.put("groupName", groupName);
		params.put("groupDesc", groupDesc);
		params.put("groupLevel", groupLevel);
		asyncGet(sAPIList.get(UPDATE), params, responseHandler);
	}

	/**
	 * 删除组
	 * @param groupId
	 * @param responseHandler
	 */
	public void delete(long groupId, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("groupId", groupId);
		asyncGet(sAPIList.get(DELETE), params, responseHandler);
	}

	/**
	 * 获取组成员信息
	 * @param groupId
	 * @param responseHandler
	 */
	public void members(long groupId, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("groupId", groupId);
		asyncGet(sAPIList.get(MEMBERS), params, responseHandler);
	}

}
