/*
 * Immutable pair of a request method and a base url; callers append their query string to getUrl()
 * before filling a Msg.
 */
package com.raltaro.fx.comm;

/**
 * 服务接口: 请求方式(InterfaceUtil.GET/POST)和地址
 */
public class InterfaceUrl {

	private String method;
	private String url;

	public InterfaceUrl(String method, String url) {
		this.method = method;
		this.url = url;
	}

	public String getMethod() {
		return method;
	}

	public String getUrl() {
		return url;
	}
}
