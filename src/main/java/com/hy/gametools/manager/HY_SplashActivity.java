/*
 * Abstract full-screen splash whose subclass decides the orientation and what comes next. onCreate
 * shows the first image in the splash assets folder, stretched to fill the screen. After two
 * seconds it calls onSplashStop through a Handler posted on the main thread.
 */
package com.hy.gametools.manager;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

import com.hy.gametools.utils.Constants;
import com.hy.gametools.utils.HY_Log;

import java.io.InputStream;

/**
 * 闪屏：显示 assets/splash_photo 中的图片，结束后交给 onSplashStop
 */
public abstract class HY_SplashActivity extends Activity {
	private static final long SPLASH_TIME = 2000;

	public abstract boolean getIsLandscape();

	public abstract void onSplashStop();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, and the orientation is
		// fixed before super.onCreate so the first layout already uses it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(getIsLandscape() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		ImageView splash = new ImageView(this);
		splash.setScaleType(ImageView.ScaleType.FIT_XY);
		try {
			// Only pics[0] is used. An empty or missing folder throws inside this try, so the
			// splash stays blank but still times out normally.
			String[] pics = getAssets().list(Constants.SPLASH_PIC_ASSETS);
			InputStream is = getAssets().open(Constants.SPLASH_PIC_ASSETS + "/" + pics[0]);
			splash.setImageBitmap(BitmapFactory.decodeStream(is));
			is.close();
		} catch (Exception e) {
			HY_Log.e("闪屏图片读取失败:" + e.toString());
		}
		setContentView(splash);
		// The delayed Runnable is never removed. onSplashStop runs after 2000 ms even if the
		// activity has already finished.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onSplashStop();
			}
		}, SPLASH_TIME);
	}
}
