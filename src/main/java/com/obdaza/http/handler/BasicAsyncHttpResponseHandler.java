/*
 * Turns the async HTTP client's callbacks into one success path and a classified failure path.
 * onSuccess accepts a response only when the status is 200, the body is non-null, and the body
 * parses into a ServerResponse whose success flag is true. Every other outcome, like each
 * onFailure call, stores a ResponseStatus in the shared status field and then runs handleFailure.
 * handleFailure logs the raw body, uses that field to pick one of four overridable error hooks,
 * and finally calls afterFailure, so the field must be set before handleFailure runs.
 */
package com.obdaza.http.handler;

import android.util.Log;

import com.obdaza.http.response.ServerResponse;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;

public class BasicAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
	
	/**
	 * Written just before each handleFailure call and read only by switchFailure; the initial
	 * SUCCESS matches no error hook there.
	 */
	private ResponseStatus status;
	private String apiTag;
	private String apiFunc;
	
	public BasicAsyncHttpResponseHandler(String apiTag, String apiFunc) {
		this.apiTag = apiTag;
		this.apiFunc = apiFunc;
		this.status = ResponseStatus.SUCCESS;
	}
	
	/**
	 * Both lines go under TAG; apiTag "a" and apiFunc "b" give a first line of "a_b failed".
	 */
	private void outputOriginResponse(String sContent, String sState) {
		Log.d(TAG, this.apiTag + "_" + this.apiFunc + " " + sState);
		Log.d(TAG, sContent);
	}
	
	private void originSuccess(ServerResponse sres) {
		outputOriginResponse(sres.toString(), "success");
	}
	
	/**
	 * Subclass hook that runs after the parsed response has been logged; empty here.
	 */
	protected void afterSuccess(ServerResponse sres) {
	}
	
	private void handleSuccess(ServerResponse sres) {
		originSuccess(sres);
		afterSuccess(sres);
	}
	
	/**
	 * A null body still produces a log entry, with placeholder text in place of the content.
	 */
	private void originFailure(byte[] content) {
		if (content != null) {
			outputOriginResponse(new String(content), "failed");
		} else {
			outputOriginResponse("content is null", "failed");
		}
	}
	
	/**
	 * 通信异常的统一处理(服务器通信系统中的异常)
	 * @param content
	 */
	protected void handleCommunicationError(byte[] content) {
	}
	
	/**
	 * 网络异常的统一处理(这里的网络异常可以认为是客户设备的网络问题)
	 * @param content
	 */
	protected void handleNetworkError(byte[] content) {
		handleCommunicationError(content);
	}
	
	/**
	 *  返回值statusCode不是200的统一处理
	 * @param content
	 */
	protected void handleStatusCodeError(byte[] content) {
		handleCommunicationError(content);
	}
	
	/**
	 *  返回值statusCode是200，但是由于网络波动导致返回不是json格式，或者json不是原本定义的json格式
	 * @param content
	 */
	protected void handleServerResponseTojsonError(byte[] content) {
		handleCommunicationError(content);
	}
	
	/**
	 *  返回值statusCode是200， 服务器返回的code不是原本定义的正确code
	 * @param content
	 */
	protected void handleServerResponseCodeError(byte[] content) {
		// The return skips the fallback line, so that line is reached only for a null body or JSON
		// that fails to parse.
		if (content != null) {
			try {
				ServerResponse sres = new ServerResponse(new String(content));
				Log.d(TAG, sres.getErrorCode() + " => " + sres.getErrorMsg());
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d(TAG, "afterFailure SERVER_RESPONSE_CODE_ERROR Internal");
	}
	
	private void switchFailure(byte[] content) {
		switch (this.status) {
			case NETWORK_ERROR:
				Log.d(TAG, "error type => " + ResponseStatus.NETWORK_ERROR);
				handleNetworkError(content);
				break;
			case STATUS_CODE_ERROR:
				Log.d(TAG, "error type => " + ResponseStatus.STATUS_CODE_ERROR);
				handleStatusCodeError(content);
				break;
			case SERVER_RESPONSE_TOJSON_ERROR:
				Log.d(TAG, "error type => " + ResponseStatus.SERVER_RESPONSE_TOJSON_ERROR);
				handleServerResponseTojsonError(content);
				break;
			case SERVER_RESPONSE_CODE_ERROR:
				Log.d(TAG, "error type => " + ResponseStatus.SERVER_RESPONSE_CODE_ERROR);
				handleServerResponseCodeError(content);
				break;
			// Reached only for SUCCESS, which has no hook.
			default :
				break;
		}
	}
	
	protected void afterFailure(String content) {
	}
	
	/**
	 * afterFailure always runs after the typed hook and gets an empty string rather than null when
	 * there is no body.
	 */
	private void handleFailure(byte[] content) {
		originFailure(content);
		switchFailure(content);

		if (content != null) {
			afterFailure(new String(content));
		} else {
			afterFailure("");
		}
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable throwable) {
		this.status = ResponseStatus.NETWORK_ERROR;
		handleFailure(content);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] content) {
		// Any other code counts as STATUS_CODE_ERROR even though onSuccess was called; for
		// example, 204 goes to handleFailure.
		if (200 == statusCode) {
			try {
				if (content != null) {
					ServerResponse sres = new ServerResponse(new String(content));
					if (sres.getSuccess()) {
						handleSuccess(sres);
						return;
					} else {
						this.status = ResponseStatus.SERVER_RESPONSE_CODE_ERROR;
					}
				} else {
					// A 200 with no body is classed as a network error.
					this.status = ResponseStatus.NETWORK_ERROR;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				this.status = ResponseStatus.SERVER_RESPONSE_TOJSON_ERROR;
			} 
		} else {
			this.status = ResponseStatus.STATUS_CODE_ERROR;
		}
		// Every non-success branch ends here after setting status.
		handleFailure(content);
	}

	public static final String TAG = BasicAsyncHttpResponseHandler.class.getSimpleName();
	
	public static enum ResponseStatus {
		SUCCESS,						   // 服务器返回success, 数据传递正确且与服务器自定义内部统一
		NETWORK_ERROR, 					   // 网络错误，无法联通服务器
		STATUS_CODE_ERROR, 				   // http的response输出状态,只有返回是200才ok(也就是成功)，否则为这个错误
		SERVER_RESPONSE_TOJSON_ERROR,     // 服务器返回的json转换abjson的错误
		SERVER_RESPONSE_CODE_ERROR  	   // 服务器返回的非success
	}
}
