/*
 * Sends one file to a server as a multipart/form-data POST and returns the response body as a
 * string. send builds the URL, with the extra parameters URL-encoded into the query string by
 * getParamStr, and sets up the connection in initConnection, with cookies in a header. It then
 * writes a single file part through writeFileParams and writeContentBytes, closes the body with
 * paramsEnd and reads the reply. upload is a static entry point that fills in a fixed endpoint, a
 * cookie string and three parameters before calling send.
 */
package com.obdaza.test;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpUpload {
	public static final String TAG = HttpUpload.class.getSimpleName();
	
	/**
	 * Used both in the Content-Type header and in every part delimiter, so the two must stay
	 * identical or the server cannot split the body.
	 */
	private static String boundary = "--------httppostxsl";
	
	public String send(String url, File file, String cookies,
			Map<String, String> params) throws Exception {
		String res = "";

		String param = getParamStr(params);
		if (!url.startsWith("http://")) {
			url = "http://" + url;
		}
		// Parameters travel in the query string, not as form parts; the body carries only the
		// file.
		if (param.length() > 0)
			url = url + "?" + param;

		URL realUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
		initConnection(conn, cookies);
		DataOutputStream ds = null;
		try {
			// A connect timeout surfaces as a bare RuntimeException; other I/O failures propagate
			// unchanged.
			conn.connect();
		} catch (SocketTimeoutException e) {
			throw new RuntimeException();
		}
		try {
			ds = new DataOutputStream(conn.getOutputStream());
			writeFileParams(ds, file);
			paramsEnd(ds);
			ds.flush();
		} catch (Exception e) {
			// On a write failure the connection is dropped before rethrowing; the finally block
			// still closes the stream.
			conn.disconnect();
			throw e;
		} finally {
			if (ds != null) {
				ds.close();
			}
		}

		StringBuffer b = new StringBuffer();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
			String line = "";
			// readLine strips line terminators, so the result is all response lines joined with
			// nothing between them.
			while ((line = reader.readLine()) != null) {
				b.append(line);
			}
			res = b.toString();
		} catch (Exception e) {
			throw e;
		} finally {
			if (reader != null) {
				reader.close();
			}
			conn.disconnect();
		}

		return res;
	}

	private void initConnection(HttpURLConnection conn, String cookies)
			throws Exception {
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestMethod("POST");
		// Timeouts in milliseconds: 20 s to connect, 30 s per read.
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(30000);
		conn.setRequestProperty("Cookie", cookies);
		conn.setRequestProperty("Charsert", "UTF-8");
		conn.setRequestProperty("connection", "Keep-Alive");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="
				+ boundary);
	}

	private void writeFileParams(DataOutputStream ds, File file)
			throws Exception {
		// Part layout: delimiter line, disposition with the URL-encoded file name, content type,
		// blank line, raw bytes, then CRLF.
		ds.writeBytes("--" + boundary + "\r\n");
		ds.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\""
				+ encode(file.getName()) + "\"\r\n");
		ds.writeBytes("Content-Type: " + getContentType(file) + "\r\n");
		ds.writeBytes("\r\n");
		writeContentBytes(file, ds);
		ds.writeBytes("\r\n");
	}

	private String getContentType(File f) throws Exception {
		return "application/octet-stream";
	}

	private void writeContentBytes(File f, DataOutputStream ds)
			throws Exception {
		Log.d(TAG, f.getAbsolutePath());
		FileInputStream fis = new FileInputStream(f);

		// Copies in chunks of at most 1 MiB sized from available(); a 2.5 MiB file goes out as 1
		// MiB, 1 MiB, 0.5 MiB. The loop stops once read returns 0 or -1.
		final int maxBufferSize = 1048576;
		int bytesAvailable = fis.available();
		int bufferSize = Math.min(bytesAvailable, maxBufferSize);

		byte[] buffer = new byte[bufferSize];

		try {
			int bytesRead = fis.read(buffer, 0, bufferSize);

			while (bytesRead > 0) {
				ds.write(buffer, 0, bytesRead);
				bytesAvailable = fis.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				bytesRead = fis.read(buffer, 0, bufferSize);
			}
		} finally {
			fis.close();
		}
	}

	private void paramsEnd(DataOutputStream ds) throws Exception {
		// The trailing "--" after the boundary marks the end of the multipart body.
		ds.writeBytes("--" + boundary + "--" + "\r\n");
		ds.writeBytes("\r\n");
	}

	private String encode(String value) throws Exception {
		return URLEncoder.encode(value, "UTF-8");
	}

	/**
	 * Joins name=value pairs with "&", encoding only values; {id=7, bizType="a b"} gives
	 * id=7&bizType=a+b, in HashMap order. Null params give "".
	 */
	private String getParamStr(Map<String, String> params) throws Exception {
		String result = "";

		if (params == null)
			return result;

		for (String name : params.keySet()) {
			String value = params.get(name);
			value = URLEncoder.encode(value, "UTF-8");
			if (result.length() > 0)
				result += "&";
			result += name + "=" + value;
		}
		return result;
	}

	public static String upload(File f, String id, String bizType,
			String deviceId) throws Exception {
		HttpUpload up = new HttpUpload();
		String cookies = "usersSessionId=" + "SESSION_ID_PLACEHOLDER"
				+ ";userId=" + "USER_ID_PLACEHOLDER" + ";deviceId=" + "DEVICE_ID_PLACEHOLDER";
		String url = "http://203.0.113.10:9999/img/upload";

		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("bizType", bizType);
		params.put("deviceId", deviceId);

		return up.send(url, f, cookies, params);
	}
}
