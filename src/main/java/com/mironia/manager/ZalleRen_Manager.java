/*
 * Payment interface with two entry points that take the same activity, payment parameters and
 * result callback.
 */
package com.mironia.manager;

import android.app.Activity;

public interface ZalleRen_Manager {
	void play(Activity activity, ZalleRen_PayParams payParams, ZalleRen_PlayCallBack payCallback);

	void playWeb(Activity activity, ZalleRen_PayParams payParams, ZalleRen_PlayCallBack payCallback);
}
