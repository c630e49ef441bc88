/*
 * Keeps one static floating ball on top of an Activity's decor view. show adds it once per
 * Activity and moves it off any other Activity first. Tapping it opens ZalleRen_FloatGameCenter,
 * ignoring fast double taps. hide detaches it and clears the reference.
 */
package com.mironia.activity.floats;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mironia.utils.HY_Utils;

/**
 * 悬浮球：显示在游戏界面上，点击打开账号中心
 */
public class ZalleRen_FloatView {

	private static ImageView mFloatBall;

	public static void show(final Activity activity) {
		// Calling show again for the same Activity does nothing, so the ball is never added twice.
		if (mFloatBall != null && mFloatBall.getContext() == activity) {
			return;
		}
		// Removes a ball left on a previous Activity before building the new one.
		hide();
		GradientDrawable ball = new GradientDrawable();
		ball.setShape(GradientDrawable.OVAL);
		ball.setColor(0xCC28BC5C);
		mFloatBall = new ImageView(activity);
		mFloatBall.setBackground(ball);
		mFloatBall.setContentDescription("悬浮球");
		mFloatBall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!HY_Utils.isFastDoubleClick()) {
					activity.startActivity(new Intent(activity, ZalleRen_FloatGameCenter.class));
				}
			}
		});
		int size = HY_Utils.dip2px(activity, 44);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.LEFT | Gravity.TOP);
		// Placed 60dp below the status bar. With a 72px status bar at density 3, topMargin is 72 +
		// 180 = 252px.
		lp.topMargin = getStatusHeight(activity) + HY_Utils.dip2px(activity, 60);
		((FrameLayout) activity.getWindow().getDecorView()).addView(mFloatBall, lp);
	}

	public static void hide() {
		if (mFloatBall != null && mFloatBall.getParent() != null) {
			((ViewGroup) mFloatBall.getParent()).removeView(mFloatBall);
		}
		mFloatBall = null;
	}

	/**
	 * 状态栏高度(px)，取不到时为 0
	 */
	public static int getStatusHeight(Activity activity) {
		// getIdentifier returns 0 when the platform has no such dimension, which this turns into a
		// height of 0.
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}
}
