/*
 * Single-field bean whose result flag a caller compares with 1.
 */
package com.raltaro.fx.domain;

/**
 * result 1 means saved, 0 failed.
 */
public class AnswerResult {

	private int result;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}
}
