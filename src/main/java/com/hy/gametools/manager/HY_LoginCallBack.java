/*
 * Login outcome from HY_GameProxy.logon: the user on success, or a result code and data text on
 * failure.
 */
package com.hy.gametools.manager;

public interface HY_LoginCallBack {
	void onLoginSuccess(HY_User user);

	void onLoginFailed(int resultCode, String data);
}
