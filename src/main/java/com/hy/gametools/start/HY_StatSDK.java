/*
 * Singleton that starts the account SDK and forwards Activity lifecycle events to YSDKApi.
 * applicationInit records the orientation in ZalleRen_SDK.mIsLandscape first and then runs
 * Init_Web, so whatever Init_Web builds sees that flag.
 */
package com.hy.gametools.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import com.mironia.activity.login.ZalleRen_Login_Init;
import com.mironia.manager.ZalleRen_SDK;
import com.tencent.ysdk.api.YSDKApi;

/**
 * 账号 SDK 初始化，生命周期转给渠道 SDK（YSDK）
 */
public class HY_StatSDK {
	private static HY_StatSDK instance;

	/**
	 * Created lazily with no locking, like HY_GameProxy's instance.
	 */
	public static HY_StatSDK getInstance() {
		if (instance == null) {
			instance = new HY_StatSDK();
		}
		return instance;
	}

	public void applicationInit(Activity activity, boolean mIsLandscape) {
		ZalleRen_SDK.mIsLandscape = mIsLandscape;
		new ZalleRen_Login_Init(activity).Init_Web();
	}

	/** 本渠道没有退出界面 */
	public boolean isChannelQuitUI() {
		return false;
	}

	public void onCreate(Activity activity) {
		YSDKApi.onCreate(activity);
	}

	public void onStop(Activity activity) {
		YSDKApi.onStop(activity);
	}

	public void onResume(Activity activity) {
		YSDKApi.onResume(activity);
	}

	public void onPause(Activity activity) {
		YSDKApi.onPause(activity);
	}

	public void onRestart(Activity activity) {
		YSDKApi.onRestart(activity);
	}

	public void onDestroy(Activity activity) {
		YSDKApi.onDestroy(activity);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// YSDKApi's result hook takes no Activity, so the activity argument is dropped here.
		YSDKApi.onActivityResult(requestCode, resultCode, data);
	}

	public void onNewIntent(Intent intent) {
		// New intents go to YSDKApi.handleIntent, which is how YSDK receives launches that come
		// back into the app.
		YSDKApi.handleIntent(intent);
	}

	/** YSDK needs no call for these three */
	public void applicationDestroy(Activity activity) {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void initApplication(Application application) {
	}
}
