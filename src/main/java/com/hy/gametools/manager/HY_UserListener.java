/*
 * Receives account changes made outside a login call, a switched user or a logout, each with a
 * result code.
 */
package com.hy.gametools.manager;

public interface HY_UserListener {
	void onSwitchUser(HY_User user, int resultCode);

	void onLogout(int resultCode, Object data);
}
