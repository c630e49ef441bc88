/*
 * Payment outcome callback: success, failure with an integer return code and message, or
 * cancellation.
 */
package com.mironia.manager;

public interface ZalleRen_PlayCallBack {
	void onPaySuccess();

	void onPayFaile(int retCode, String msg);

	void onPayCancel();
}
