/*
 * Picks one server host set from the serverMode config value, then loads the app and channel
 * identifiers into HY_Constants. Both initURL calls build on the host chosen here, so the host
 * fields must be assigned before them.
 */
package com.hy.gametools.manager;

import android.app.Activity;

import com.hy.gametools.utils.Constants;

/**
 * 按 assets/hy_game.json 初始化服务器地址与游戏信息
 */
public class HY_GameInit {

	/**
	 * serverMode：1 = SZ，2 = GF，3 = 测试服
	 */
	public static void initZalleRenInfo(Activity activity) {
		String mode = HY_Utils.getHYConfigDecide(activity, "serverMode");
		if ("2".equals(mode)) {
			Constants.URL_HOST = Constants.URL_HOST_GF;
			Constants.U9API_URL_HOST = Constants.U9API_URL_HOST_GF;
			Constants.API_URL_HOST = Constants.API_URL_HOST_GF;
		} else if ("3".equals(mode)) {
			// Test mode points all three hosts at the same test host.
			Constants.URL_HOST = Constants.URL_HOST_TEST;
			Constants.U9API_URL_HOST = Constants.URL_HOST_TEST;
			Constants.API_URL_HOST = Constants.URL_HOST_TEST;
		} else {
			// Any other value, including a missing or unparseable one, falls back to the first
			// set. Resetting mode to "1" means parseInt below never throws; a null mode becomes 1.
			mode = "1";
			Constants.URL_HOST = Constants.URL_HOST_SZ;
			Constants.U9API_URL_HOST = Constants.U9API_URL_HOST_SZ;
			Constants.API_URL_HOST = Constants.API_URL_HOST_SZ;
		}
		Constants.initURL(Integer.parseInt(mode));
		HY_Constants.initURL(Constants.URL_HOST);

		HY_Constants.APPID = HY_Utils.getZalleRenId(activity);
		HY_Constants.CHANNEL_CODE = HY_Utils.getHYChannelCode(activity);
		HY_Constants.CHANNEL_ID = HY_Utils.getChannelId(activity);
		HY_Constants.PLAN_ID = HY_Utils.getPlanId(activity);
		// Only the exact string "1" hides the info; anything else, including null, leaves it
		// shown.
		HY_Constants.isHideHyInfo = "1".equals(HY_Utils.getHYConfigDecide(activity, "isHideHyInfo"));
		HY_Constants.OPEN_ONLY_MOBILE_REG = HY_Utils.getHYConfigDecide(activity, "OPEN_ONLY_MOBILE_REG");
	}
}
