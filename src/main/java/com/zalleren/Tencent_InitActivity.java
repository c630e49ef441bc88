/*
 * Runs HY_GameInit.initZalleRenInfo, then starts the activity named by the manifest's MainActivity
 * meta-data and finishes, without ever setting a content view.
 */
package com.zalleren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hy.gametools.manager.HY_GameInit;
import com.hy.gametools.manager.HY_Utils;

/**
 * 
 * 初始化后跳转到游戏主界面
 * 
 */
public class Tencent_InitActivity extends Activity {

	private String TAG = "HY";
	public static Activity mActivity=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Publishes this instance through the public static field, which nothing here clears after
		// finish().
		mActivity=Tencent_InitActivity.this;

		//初始化游戏信息
		HY_GameInit.initZalleRenInfo(this);

		String main_activity = HY_Utils.getManifestMeta(Tencent_InitActivity.this, "MainActivity");
		Intent intent = new Intent();
		intent.setClassName(Tencent_InitActivity.this, main_activity);
		startActivity(intent);
		finish();
	}
}
