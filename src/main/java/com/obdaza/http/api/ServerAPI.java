package com.obdaza.http.api;

import com.obdaza.http.runner.AsyncHttpRunner;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Base of every *API singleton. Each helper hands its arguments straight to AsyncHttpRunner.
 */
public class ServerAPI {
	/**
	 * Every subclass builds its endpoint paths from this, so changing it moves all of them. The
	 * system property obdaza.api.server, when set, points it at another server.
	 */
	protected static final String API_SERVER = System.getProperty("obdaza.api.server",
			"https://api.familyalbum.example");

	protected ServerAPI() {
	}

	/**
	 * Overloads without params send the URL alone.
	 */
	protected void asyncGet(String url, AsyncHttpResponseHandler responseHandler) {
		AsyncHttpRunner.get(url, responseHandler);
	}

	protected void asyncGet(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		AsyncHttpRunner.get(url, params, responseHandler);
	}

	protected void asyncPost(String url, AsyncHttpResponseHandler responseHandler) {
		AsyncHttpRunner.post(url, responseHandler);
	}

	protected void asyncPost(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		AsyncHttpRunner.post(url, params, responseHandler);
	}
}
