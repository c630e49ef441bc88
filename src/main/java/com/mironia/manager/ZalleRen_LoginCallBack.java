/*
 * Login outcome callback: success with the user, failure with an integer code and message, or
 * logout.
 */
package com.mironia.manager;

public interface ZalleRen_LoginCallBack {
	void onLoginSuccess(ZalleRen_User user);

	void onLoginFailed(int code, String msg);

	void onLogout();
}
