/*
 * Wraps HttpURLConnection for three request shapes, a GET, a form POST and a multipart upload. All
 * of them go through open for the timeouts and through read for the response text. Any exception,
 * including a timeout or a null map passed to doPost, is logged and turned into a null return. An
 * HTTP error status does not count as an exception, so its body is still returned as text.
 */
package com.example.xicheba.common;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP 请求工具：GET、表单 POST 和 multipart 上传，返回响应内容，失败返回 null
 */
public class HttpConnect {

	private static final String TAG = "HttpConnect";
	/**
	 * Milliseconds, applied separately to connecting and to reading.
	 */
	private static final int TIMEOUT = 15 * 1000;

	public static String doGet(String url) {
		try {
			HttpURLConnection conn = open(url);
			return read(conn);
		} catch (Exception e) {
			Log.d(TAG, "doGet " + url + " : " + e.toString());
			return null;
		}
	}

	/** 参数值已由调用者编码，按原样发送 */
	public static String doPost(String url, Map<String, String> params) {
		try {
			StringBuilder body = new StringBuilder();
			// Joins the pairs as key=value separated by '&', so {a=1, b=2} becomes "a=1&b=2", in
			// the map's iteration order.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(entry.getKey()).append('=').append(entry.getValue());
			}
			HttpURLConnection conn = open(url);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			return read(conn);
		} catch (Exception e) {
			Log.d(TAG, "doPost " + url + " : " + e.toString());
			return null;
		}
	}

	public static String doMultiPartFormData(String url, Map<String, String> params, Map<String, File> files) {
		// Made from the current time so each request gets its own delimiter. Each part starts with
		// "--" plus this string, and the body ends with "--", the string and "--".
		String boundary = "----xicheba" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = open(url);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			// Text fields are written first, then files; either map may be null and is then
			// skipped.
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			if (files != null) {
				for (Map.Entry<String, File> entry : files.entrySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"; filename=\"" + entry.getValue().getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					// File bytes are streamed through copy in 4096-byte chunks rather than loaded
					// whole.
					InputStream in = new FileInputStream(entry.getValue());
					copy(in, out);
					in.close();
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			return read(conn);
		} catch (Exception e) {
			Log.d(TAG, "doMultiPartFormData " + url + " : " + e.toString());
			return null;
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		// Codes below 400 read the normal stream and codes of 400 and above read the error stream,
		// so a 404 or 500 body comes back as text. getErrorStream may return null, which yields
		// "".
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		if (in != null) {
			copy(in, buffer);
			in.close();
		}
		// Disconnects only after the body has been fully copied into the buffer.
		conn.disconnect();
		return buffer.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
