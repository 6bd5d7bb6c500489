/*
 * Adds short toasts for failed requests on top of the base handler's logging. Network, status-code
 * and JSON-parse errors all pass through handleCommunicationError and so share one generic
 * message, while a server error code shows the server's own message.
 */
package com.obdaza.http.handler;

import android.content.Context;
import android.util.Log;

import com.obdaza.R;
import com.obdaza.http.response.ServerResponse;
import com.obdaza.utils.ToastUtils;

import org.json.JSONException;

/**
 * 一般来说通信出现异常的情况都是服务器异常导致(1.服务器代码问题；2.服务器通信系统连接不上)
 * 如果出现客户设备本身网络的问题,请通过handleNetworkError实现，默认是handleCommunicationError
 * 
 */
public class BasicErrorToastResponseHandler extends BasicAsyncHttpResponseHandler {

	private Context mContext = null; 
	
	public BasicErrorToastResponseHandler(String apiTag, String apiFunc, Context context) {
		super(apiTag, apiFunc);
		this.mContext = context;
	}

	/**
	 * 
	 * 比较共有的处理方式是弹出对话框提示异常，通过这个函数提供便捷的方式提示异常
	 * @param content
	 */
	@Override
	protected void handleCommunicationError(byte[] content) {
		ToastUtils.showShortToast(this.mContext, R.string.network_communication_error);
	}
	
	/**
	 * 如果这个错误需要更明确的提示请求，请选择服务器请求返回的错误数据构造提示性信息
	 * 服务器作为信息的提供者，应该有最合适的提示性信息描述其状态
	 */
	@Override
	protected void handleServerResponseCodeError(byte[] content) {
		// Replaces the base version without calling super, so the base fallback log line is not
		// written; a null body or unparseable JSON falls back to the generic message.
		if (content != null) {
			try {
				ServerResponse sres = new ServerResponse(new String(content));
				Log.d(TAG, sres.getErrorCode() + " => " + sres.getErrorMsg());
				ToastUtils.showShortToast(this.mContext, sres.getErrorMsg());
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtils.showShortToast(this.mContext, R.string.network_communication_error);
			}
		} else {
			ToastUtils.showShortToast(this.mContext, R.string.network_communication_error);
		}
	}
}
