/*
 * Blocking HTTP helpers that return the response body as a String: get uses HttpURLConnection,
 * post sends a form through the Apache DefaultHttpClient. get returns null on a non-200 status or
 * any exception. post returns an empty string on a non-200 status and null on an exception, a
 * difference the JSON parsers read as a network error only for null. Calls must run off the
 * Android main thread, where network access throws and therefore returns null here.
 */
package com.rensara.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class EGHttpUtil {
	private static final String TAG = "EGSDK.Http";

	/**
	 * Lines are joined with no separator, so a body "a\nb" comes back as "ab"; connect and read
	 * each time out after 15 s.
	 */
	public static String get(String getUrl) {

		BufferedReader br = null;
		StringBuilder buff = new StringBuilder();
		try {

			URL url = new URL(getUrl);
			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setRequestMethod("GET");

			httpConn.setConnectTimeout(15000);
			httpConn.setReadTimeout(15000);

			httpConn.connect();
			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// The reader decodes with the platform default charset.
				br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
				for (String tmpBuff = br.readLine(); tmpBuff != null; tmpBuff = br.readLine()) {
					buff.append(tmpBuff);
				}
			}else{
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			IOUtils.closeReader(br);
		}
		return buff.toString();
	}

	/**
	 * Parameters are sent form-encoded in UTF-8, with 10 s connection and socket timeouts.
	 */
	public static String post(String url, List<NameValuePair> params) {

		EGUtil.log(TAG, "posting:" + url);
		HttpPost httpRequest = new HttpPost(url);
		HttpParams httpParameters = new BasicHttpParams();
		// 设置连接超时和 Socket 超时
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		String result = null;
		try {
			// 准备信息
			HttpEntity httpentity = new UrlEncodedFormEntity(params, "utf-8");

			httpRequest.setEntity(httpentity);

			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

			HttpResponse httpResponse = httpclient.execute(httpRequest);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity());
				EGUtil.log(TAG, "post result: " + result);

				// Turning a null body into "" keeps null reserved for exceptions.
				if (result == null) {
					result = "";
				}
			} else {
				EGUtil.log(TAG, "post failed: code=" + httpResponse.getStatusLine().getStatusCode());

				result = "";
			}
			httpclient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			EGUtil.log(TAG, "post failed: " + e.toString());
			return null;
		}
		return result;
	}
}
