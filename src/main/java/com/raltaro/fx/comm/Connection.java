/*
 * Runs one HTTP request for a Msg on a worker thread and reports the outcome to an Android
 * Handler. run() waits for the message's delay, then locks the client returned by
 * FxHttpClient.getHttpClient() and sends a GET or POST. dealResponse() turns the status code into
 * a Message. Every failure path also ends in sendMessage(), so the handler learns the result
 * through what (0 success, 1 exception or unknown method, 2 non-200 status) plus the "res" and
 * "failMsg" bundle entries.
 */
package com.raltaro.fx.comm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class Connection implements Runnable {

	private Msg msg;
	private Handler handler;

	public Connection(Msg msg, Handler handler) {
		this.msg = msg;
		this.handler = handler;
	}

	@Override
	public void run() {
		HttpClient httpClient = FxHttpClient.getHttpClient();
		try {
			String method = msg.getMethod();
			// A zero or negative delay skips the sleep; a positive one is in milliseconds, as
			// Thread.sleep takes it.
			if(msg.getDelay() > 0){
				Log.d("sleep", msg.getDelay()+":" + msg.getUrl());
				Thread.sleep(msg.getDelay());
			}
			
			// Locking the client object means Connections that share it run their requests one at
			// a time, and each response is read fully before the lock is released.
			synchronized (httpClient) {
				if (InterfaceUtil.GET.equals(method)) {
					get(httpClient);
				} else if (InterfaceUtil.POST.equals(method)) {
					post(httpClient);
				} else {
					Log.e("connection", "the method(" + method + ") does's exit!");
					// The method string must equal InterfaceUtil.GET or POST exactly, case
					// included; anything else is reported with what = 1.
					sendMessage(1, null, "未知的http请求方法");
				}
			} 
			
		} catch (IllegalArgumentException e) {
			// HttpGet and HttpPost build a URI from the string, and a malformed URL fails here
			// with IllegalArgumentException.
			e.printStackTrace();
			Log.e("Connection", "error:" + msg.getUrl());
			sendMessage(1, null, "查询失败");
		} catch (UnknownHostException e) {
			e.printStackTrace();
			Log.e("Connection", "error:" + msg.getUrl());
			sendMessage(1, null, "无法连接到服务器，请检查您的网络设置");
		} catch (SocketTimeoutException e) {
			// Both timeout types are IOException subclasses, so they must be caught before the
			// IOException branch to get their own message.
			e.printStackTrace();
			Log.e("Connection", "error:" + msg.getUrl());
			sendMessage(1, null, "连接超时，请检查您的网络设置");
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			Log.e("Connection", "error:" + msg.getUrl());
			sendMessage(1, null, "连接超时，请检查您的网络设置");
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("Connection", "error:" + msg.getUrl());
			sendMessage(1, null, "查询失败");
		} catch (Exception e) {
			// An interrupt during the delay sleep (InterruptedException) and any runtime error
			// land here.
			e.printStackTrace();
			Log.e("Connection", "error:" + msg.getUrl());
			sendMessage(1, null, "服务器繁忙，请稍后再试");
		}
	}

	private void get(HttpClient httpClient) throws ClientProtocolException, IOException {
		HttpGet get = new HttpGet(msg.getUrl());
		HttpResponse httpResponse = httpClient.execute(get);
		dealResponse(httpResponse);
	}

	private void post(HttpClient httpClient) throws ClientProtocolException, IOException {

		HttpPost post = new HttpPost(msg.getUrl());
		// The JSON body is encoded as UTF-8 before being sent.
		StringEntity entity = new StringEntity(msg.getJsonContent(), "UTF-8");
		entity.setContentEncoding("UTF-8");
		entity.setContentType("application/json");
		post.setEntity(entity);
		HttpResponse httpResponse = httpClient.execute(post);
		dealResponse(httpResponse);
	}

	private void dealResponse(HttpResponse httpResponse) throws IOException {
		// A null response sends no message at all, so the handler gets no reply for that request.
		if (httpResponse != null) {
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			Log.d("Connection", "status code is :" + statusCode + ", url:" + msg.getUrl());
			switch (statusCode) {
			case HttpStatus.SC_OK:
				String entityStr = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				// The body is unwrapped by getJson() and trimmed; only this branch sends what = 0
				// with a non-null "res".
				String result = getJson(entityStr).trim();
				sendMessage(0, result, null);
				break;
			case HttpStatus.SC_NOT_FOUND:
				Log.e("Connection", "error:" + msg.getUrl());
				// Status failures use what = 2, which separates them from exceptions (what = 1).
				sendMessage(2, null, "无法连接到服务器，请检查您的网络设置");
				break;
			case HttpStatus.SC_INTERNAL_SERVER_ERROR:
				Log.e("Connection", "error:" + msg.getUrl());
				sendMessage(2, null, "服务器繁忙，请稍后再试");
				break;
			default:
				Log.e("Connection", "error:" + msg.getUrl());
				sendMessage(2, null, "服务器繁忙，请稍后再试");
			}
		}
	}

	/**
	 * Exactly one of result and failMsg is non-null in every call made in this class; the other is
	 * stored as null under its key.
	 */
	private void sendMessage(int resultStatus, String result, String failMsg) {
		Bundle data = new Bundle();
		data.putString("res", result);
		data.putString("failMsg", failMsg);
		Message msg = new Message();
		msg.what = resultStatus;
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/**
	 * 提取XML语句中的json部分
	 * 
	 * @param xmlStr
	 * @return XML语句中的json语句
	 */
	public String getJson(String xmlStr) {
		String str = xmlStr;
		// The closing tag is cut only when the text ends with it, and only the exact opening tag
		// with that namespace is removed. For example, the wrapped form of {"a":1} comes back as
		// {"a":1}, and text without the closing tag comes back unchanged.
		if (str.endsWith("</string>")) {
			str = xmlStr.replaceFirst("<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">", "");
			str = str.substring(0, str.length() - "</string>".length());
		}
		return str;
	}

	/**
	 * 判断http请求是否成功执行
	 * 
	 * @param response
	 * @return 状态码在200到399之间时返回true
	 */
	public static boolean isHttpSuccessExecuted(HttpResponse response) {
		int statusCode = response.getStatusLine().getStatusCode();
		Log.d("http status", statusCode + "");
		// The range includes 2xx and 3xx: 304 gives true, 199 and 404 give false.
		return (statusCode > 199 && statusCode < 400);
	}
}
