package com.lm.common.api.external;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Sends one HTTP request to an external service (e.g. the LM web services) and reads its answer.
 */
public class LMURLConnection {

	/**
	 * Connect and read time-out in milliseconds, so that a service that does not answer is reported
	 * instead of holding the caller.
	 */
	private static final int TIMEOUT = 5000;

	/**
	 * Sends a request and returns the body of the answer.
	 * 
	 * @param url address of the service
	 * @param doOutput true to send data (the body) with the request
	 * @param doInput true to read the answer
	 * @param properties request header fields to set, or null for none
	 * @param method HTTP method, e.g. "GET" or "POST"
	 * @param data body sent when doOutput is true (UTF-8); null sends nothing
	 * @return the answer as UTF-8 text ("" when doInput is false), or null when the service cannot be
	 *         reached or answers with an HTTP error
	 */
	public static String request(String url, boolean doOutput, boolean doInput,
			Map<String, String> properties, String method, String data) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod(method);
			connection.setDoOutput(doOutput);
			// The status code is always read; doInput only decides whether the body is returned.
			connection.setDoInput(true);
			connection.setUseCaches(false);
			if (properties != null) {
				for (Map.Entry<String, String> property : properties.entrySet()) {
					connection.setRequestProperty(property.getKey(), property.getValue());
				}
			}

			if (doOutput && data != null) {
				byte[] body = data.getBytes(StandardCharsets.UTF_8);
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}

			int code = connection.getResponseCode();
			if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {
				Logger.getLogger(LMURLConnection.class).warn("HTTP " + code + " from " + url);
				return null;
			}
			if (!doInput) {
				return "";
			}

			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream answer = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					answer.write(buffer, 0, read);
				}
				return new String(answer.toByteArray(), StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// Malformed url, no connection or no answer in time.
			Logger.getLogger(LMURLConnection.class).warn("Request to " + url + " failed: " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
