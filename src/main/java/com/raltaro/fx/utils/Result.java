/*
 * A plain holder: errorMsg and failMsg are two separate message fields, and setting status leaves
 * data and both messages untouched, so callers set each one themselves.
 */
package com.raltaro.fx.utils;

/**
 * 一次请求的结果: status 0 成功, 2 失败; data 为返回的内容
 */
public class Result {

	private String data;
	private String errorMsg;
	private String failMsg;
	private int status;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getFailMsg() {
		return failMsg;
	}

	public void setFailMsg(String failMsg) {
		this.failMsg = failMsg;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
