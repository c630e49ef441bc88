/*
 * Callback pair for an asynchronous result: success with a message, or failure with a code and a
 * message.
 */
package com.hy.gametool.other;

public interface HY_HttpCallback {
	void onSuccess(String msg);

	void onFailed(String code, String msg);
}
