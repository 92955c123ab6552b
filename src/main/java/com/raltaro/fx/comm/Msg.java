/*
 * Carries one request's url and method, which callers such as MainActivity.request set, to
 * Connection. delay and jsonContent are read through getters and start at 0 and null.
 */
package com.raltaro.fx.comm;

/**
 * 一次http请求的内容, 由Connection执行
 */
public class Msg {

	private String url;
	private String method;
	/* 发送请求前等待的毫秒数 */
	private long delay = 0;
	/* POST请求的json内容 */
	private String jsonContent;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public long getDelay() {
		return delay;
	}

	public String getJsonContent() {
		return jsonContent;
	}
}
