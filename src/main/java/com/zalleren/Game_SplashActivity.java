/*
 * Splash screen that, once the splash stops, opens the activity named by the manifest's
 * MainActivity meta-data and then closes itself.
 */
package com.zalleren;

import android.content.Intent;

import com.hy.gametools.manager.HY_SplashActivity;
import com.hy.gametools.manager.HY_Utils;

/**
 * 启动页
 */
public class Game_SplashActivity extends HY_SplashActivity {

    @Override
    public boolean getIsLandscape() {
        // Reports portrait, not landscape, to the splash base class.
        return false;
    }

    @Override
    public void onSplashStop() {
        String main_activity = HY_Utils.getManifestMeta(Game_SplashActivity.this, "MainActivity");
        Intent intent = new Intent();
        intent.setClassName(Game_SplashActivity.this, main_activity);
        startActivity(intent);
        finish();
    }
}
