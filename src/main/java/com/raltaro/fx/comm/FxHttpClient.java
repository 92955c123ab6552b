/*
 * Lazily builds one shared Apache HttpClient with a 10 s connect timeout, a 20 s read timeout,
 * system proxy routing and a response interceptor that buffers every entity. Every caller gets the
 * same instance.
 */
package com.raltaro.fx.comm;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * 全局共用的HttpClient
 */
public class FxHttpClient {

	/* 连接超时(毫秒) */
	private static final int CONNECTION_TIMEOUT = 10000;
	/* 读取超时(毫秒) */
	private static final int SO_TIMEOUT = 20000;

	private static HttpClient httpClient;

	/**
	 * Synchronized so that two threads calling it for the first time at once cannot each build a
	 * client.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
			DefaultHttpClient client = new DefaultHttpClient(params);
			// 代理取自系统设置(http.proxyHost/http.proxyPort), 每次请求时读取
			client.setRoutePlanner(new ProxySelectorRoutePlanner(
					client.getConnectionManager().getSchemeRegistry(), null));
			// 先读完响应内容, 连接随即释放; 未读取内容的响应(如404、500)不会占住唯一的连接
			client.addResponseInterceptor(new HttpResponseInterceptor() {
				@Override
				public void process(HttpResponse response, HttpContext context)
						throws HttpException, IOException {
					if (response.getEntity() != null) {
						// BufferedHttpEntity reads the whole body into memory, so every response
						// through this client is held in full.
						response.setEntity(new BufferedHttpEntity(response.getEntity()));
					}
				}
			});
			// The field is assigned only after configuration, so no caller ever receives a
			// half-configured client.
			httpClient = client;
		}
		return httpClient;
	}
}
