/*
 * Reports network changes to MainActivity 1.5 seconds after any broadcast arrives, as 1 when Utils
 * says it is connected and -1 otherwise. An instance built with the no-argument constructor has no
 * activity and reports nothing.
 */
package com.tallaro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Timer;
import java.util.TimerTask;

public class NetReceiver extends BroadcastReceiver {

    private static final String TAG = "NetReceiver";

    private MainActivity mActivity;

    public NetReceiver(MainActivity activity) {
        this.mActivity = activity;
    }

    /**
     * mActivity stays null here, so onReceive's timer fires but calls nothing.
     */
    public NetReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside the task ends the Timer's thread after this single run.
                timer.cancel();
                if (mActivity != null) {
                    if (Utils.isNetworkConnected(mActivity)) {
                        mActivity.onNetChange(1);
                    } else {
                        mActivity.onNetChange(-1);
                    }
                }
            }
        }, 1500);
    }
}
