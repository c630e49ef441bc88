/*
 * General outcome callback: success with a message, cancel, or failure with an integer code and
 * message.
 */
package com.mironia.manager;

public interface ZalleRen_Callback {
	void onSuccess(String msg);

	void onCannel();

	void onFaile(int code, String msg);
}
