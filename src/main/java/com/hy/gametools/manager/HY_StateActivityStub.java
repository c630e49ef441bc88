/*
 * Implements each HY_ActivityStub hook by passing the same arguments to the single HY_StatSDK
 * instance, so the statistics SDK sees application setup, activity lifecycle, activity results,
 * new intents and configuration changes. No state is kept here, and isChannelQuitUI returns the
 * SDK's answer unchanged. The hooks differ only in error handling: onResume, onRestart,
 * applicationDestroy and onActivityResult drop any exception silently, onPause and initApplication
 * print its stack trace, and the rest let it reach the caller.
 */
package com.hy.gametools.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import com.hy.gametools.start.HY_StatSDK;

/**
 * 将生命周期转发给 HY_StatSDK
 */
public class HY_StateActivityStub implements HY_ActivityStub {
    private String TAG = "HY";

    @Override
    public void applicationInit(Activity context, boolean mIsLandscape) {
        HY_StatSDK.getInstance().applicationInit(context, mIsLandscape);
    }

    @Override
    public boolean isChannelQuitUI() {
        return HY_StatSDK.getInstance().isChannelQuitUI();
    }

    @Override
    public void onCreate(Activity context) {
        // Not wrapped in try/catch, so an exception from the SDK here propagates to whoever called
        // onCreate.
        HY_StatSDK.getInstance().onCreate(context);
    }

    @Override
    public void onStop(Activity context) {
        HY_StatSDK.getInstance().onStop(context);
    }

    @Override
    public void onResume(Activity context) {
        try {
            HY_StatSDK.getInstance().onResume(context);
        } catch (Exception e) {

        }
    }

    @Override
    public void onPause(Activity context) {
        try {
            HY_StatSDK.getInstance().onPause(context);
        } catch (Exception e) {
            // The exception is printed but not rethrown, so the caller's pause handling carries
            // on.
            e.printStackTrace();
        }

    }

    @Override
    public void onRestart(Activity context) {
        try {
            HY_StatSDK.getInstance().onRestart(context);
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy(Activity context) {
        HY_StatSDK.getInstance().onDestroy(context);
    }

    @Override
    public void applicationDestroy(Activity activity) {
        try {
            HY_StatSDK.getInstance().applicationDestroy(activity);
        } catch (Exception e) {

        }
    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        try {
            HY_StatSDK.getInstance().onActivityResult(context, requestCode, resultCode, data);

        } catch (Exception e) {

        }
    }


    @Override
    public void onNewIntent(Intent intent) {
        // Unlike the activity hooks, this one and onConfigurationChanged get no Activity, so only
        // the Intent or Configuration reaches the SDK.
        HY_StatSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        HY_StatSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void initApplication(Application context) {
        try {
            HY_StatSDK.getInstance().initApplication(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
