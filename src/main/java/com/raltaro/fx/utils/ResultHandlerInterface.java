/*
 * Callback contract for request outcomes: success, failed and error each receive a Result.
 */
package com.raltaro.fx.utils;

public interface ResultHandlerInterface {

	void success(Result result);

	void failed(Result result);

	void error(Result result);

}
