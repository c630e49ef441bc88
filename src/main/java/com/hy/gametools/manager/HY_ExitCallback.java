/*
 * Exit outcome, reported through HY_GameProxy.exit and the user manager's doExit.
 */
package com.hy.gametools.manager;

public interface HY_ExitCallback {
	/** 渠道没有退出界面，由游戏确认退出 */
	void onGameExit();

	/** 渠道已确认退出 */
	void onChannelExit();
}
