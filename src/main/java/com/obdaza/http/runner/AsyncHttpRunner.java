/*
 * Routes all GET and POST calls through one static AsyncHttpClient, which the static block sets up
 * once with the agent, timeouts and connection cap from HttpRunnerConfig. Before each call,
 * getClient() gives the client the application's current cookie store, so a store swapped in
 * GlobalApplication is used from the next request on. Results come back through the given handler,
 * not as return values.
 */
package com.obdaza.http.runner;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obdaza.global.GlobalApplication;

/**
 * Runs every API call on one AsyncHttpClient set from HttpRunnerConfig. The application's
 * cookie store goes with each call, so the server's session cookie is sent back.
 */
public class AsyncHttpRunner {
	private static final AsyncHttpClient client = new AsyncHttpClient();

	static {
		client.setUserAgent(HttpRunnerConfig.USER_AGENT);
		// The connect timeout bounds opening the connection; the response timeout bounds waiting
		// for data.
		client.setConnectTimeout(HttpRunnerConfig.CONNECTION_TIMEOUT_IN_MILLIS);
		client.setResponseTimeout(HttpRunnerConfig.SOCKET_TIMEOUT_IN_MILLIS);
		client.setMaxConnections(HttpRunnerConfig.ASYNC_MAX_CONNECTIONS);
	}

	private static AsyncHttpClient getClient() {
		client.setCookieStore(GlobalApplication.getCookieStore());
		return client;
	}

	public static void get(String url, AsyncHttpResponseHandler responseHandler) {
		getClient().get(url, responseHandler);
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		getClient().get(url, params, responseHandler);
	}

	public static void post(String url, AsyncHttpResponseHandler responseHandler) {
		getClient().post(url, responseHandler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		getClient().post(url, params, responseHandler);
	}
}
