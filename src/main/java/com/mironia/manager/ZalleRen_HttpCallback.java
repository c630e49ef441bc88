/*
 * Result callback for SDK requests: success gives a user, which ZalleRen_InitHttp passes as null,
 * and the raw data text; failure gives a string code and a message.
 */
package com.mironia.manager;

public interface ZalleRen_HttpCallback {
	void onSuccess(ZalleRen_User user, String data);

	void onFailed(String code, String msg);
}
