/*
 * Lifecycle hooks that the game forwards to the channel layer: application setup and teardown,
 * every Activity callback, activity results, new intents and configuration changes. HY_GameProxy
 * holds one HY_StateActivityStub of this type and passes its own lifecycle calls straight to it.
 * isChannelQuitUI tells whether the channel shows its own exit screen.
 */
package com.hy.gametools.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

public interface HY_ActivityStub {
    void applicationInit(Activity context, boolean mIsLandscape);

    boolean isChannelQuitUI();

    void onCreate(Activity context);

    void onStop(Activity context);

    void onResume(Activity context);

    void onPause(Activity context);

    void onRestart(Activity context);

    void onDestroy(Activity context);

    void applicationDestroy(Activity activity);

    void onActivityResult(Activity context, int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onConfigurationChanged(Configuration newConfig);

    void initApplication(Application context);
}
