/*
 * Blocking GET with 10 s connect and read timeouts that reads the whole body into memory in 1 KB
 * chunks and decodes it with the given charset. Failures, including error statuses that
 * getInputStream reports, reach the caller as exceptions.
 */
package com.tallezo.jk.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequestUtil {
	/**
	 * GET请求，返回响应内容
	 */
	public static String reqGet(String url, String charset) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString(charset);
		} finally {
			in.close();
			conn.disconnect();
		}
	}
}
