/*
 * Sends a blocking POST with HttpURLConnection and returns the reply as an Apache
 * BasicHttpResponse. The timeouts come from the Apache HttpParams, and the entity's content type
 * becomes the request header. The whole body is read into memory before returning, so the
 * connection is finished when the response comes back. getResponseContentString then reads that
 * buffered body as UTF-8. Call these off the main thread.
 */
package com.dorralia.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Blocking POST for the executor tasks. The entity is written and the reply read over
 * HttpURLConnection (Apache's client clashes with the http classes Android carries), and handed
 * back as an Apache HttpResponse with the whole body in memory.
 */
public class HttpHelper {

	/**
	 * Headers, header values, the entity and httpParams (its timeouts) may be null. Returns null on an
	 * I/O failure.
	 */
	public static HttpResponse actionPost(String url, Map<String, String> headers, HttpEntity entity, HttpParams httpParams) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			if (httpParams != null) {
				// These come from the Apache params, where 0 means no timeout, the same meaning
				// HttpURLConnection gives 0.
				connection.setConnectTimeout(HttpConnectionParams.getConnectionTimeout(httpParams));
				connection.setReadTimeout(HttpConnectionParams.getSoTimeout(httpParams));
			}
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					// Headers whose value is null are skipped, so callers can pass a map with
					// unset values.
					if (header.getValue() != null) {
						connection.setRequestProperty(header.getKey(), header.getValue());
					}
				}
			}
			if (entity != null && entity.getContentType() != null) {
				// Set after the caller's headers, so it replaces any Content-Type the caller also
				// put in headers.
				connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
			}
			// The output stream is opened even when there is no entity, so a POST with an empty
			// body is still sent.
			OutputStream out = connection.getOutputStream();
			if (entity != null) {
				entity.writeTo(out);
			}
			out.close();

			int code = connection.getResponseCode();
			BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, code, connection.getResponseMessage()));
			// HttpURLConnection lists the status line under a null key, and it is skipped here
			// because the status is already in the BasicStatusLine. Repeated headers are added
			// once per value.
			for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
				if (field.getKey() != null) {
					for (String value : field.getValue()) {
						response.addHeader(field.getKey(), value);
					}
				}
			}
			// From 400 on, the body comes from the error stream, because getInputStream throws for
			// those codes. The error stream can be null when there is no body, which gives an
			// empty entity.
			InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
					body.write(buffer, 0, n);
				}
				in.close();
			}
			// A byte-array entity can be read again, so the body can be consumed more than once.
			response.setEntity(new ByteArrayEntity(body.toByteArray()));
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The body as UTF-8 text, or "" when it can't be read.
	 */
	public static String getResponseContentString(HttpResponse response) {
		try {
			// A null response or entity throws, and the catch returns "".
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
