/*
 * Sends form-encoded HTTP POST requests and reads the whole answer as UTF-8 text, using one
 * HttpURLConnection per call that is disconnected at the end. Any failure is logged and turned
 * into a null result instead of an exception.
 */
package com.aldevo.appcontrol.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class NetUtils {

	private static final String TAG = NetUtils.class.getSimpleName();
	private static final int TIMEOUT = 10000;

	/**
	 * Posts the parameters as a form (null values are left out) and returns the answer's body, or
	 * null when the request fails or the answer is not 200.
	 */
	public static String doPost(String url, HashMap<String, Object> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			// HashMap order is unspecified, so fields may go out in any order; example:
			// {phone=123, city=null} becomes phone=123.
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				if (form.length() > 0) {
					form.append('&');
				}
				// Both sides are percent-encoded in UTF-8, so a space becomes + and an & inside a
				// value cannot split fields.
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
			byte[] body = form.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Any other status, 3xx, 4xx or 5xx, yields null just as a thrown exception does.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.log(TAG + " doPost url:" + url + ",code:" + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream res = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				res.write(buf, 0, len);
			}
			in.close();
			return res.toString("UTF-8");
		} catch (Exception e) {
			LogUtil.log(TAG + " doPost url:" + url + ",err:" + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
