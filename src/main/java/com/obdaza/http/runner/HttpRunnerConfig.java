/*
 * Fixed HTTP client settings: user agent, 15000 ms connect and socket timeouts, a 5120-byte socket
 * buffer, and ten async connections.
 */
package com.obdaza.http.runner;

public class HttpRunnerConfig {

	public final static String USER_AGENT = "ObdaZaAndroid/0.0.1";
	public final static int CONNECTION_TIMEOUT_IN_MILLIS = 15 * 1000;
	public final static int SOCKET_TIMEOUT_IN_MILLIS = 15 * 1000;
	public final static int SOCKET_BUFFER_SIZE_IN_BYTE = 5 * 1024;
	public static final int ASYNC_MAX_CONNECTIONS = 10;

}
