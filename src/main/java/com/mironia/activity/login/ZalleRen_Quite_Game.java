/*
 * Shows the quit-game screen in a host Activity. init() sets the layout, reads the quit image and
 * forum URLs from the logged-in user held in ZalleRen_SDK.mUser, and loads the image. A click then
 * exits through the SDK exit callback, opens the forum page, or only closes the screen so play
 * continues.
 */
package com.mironia.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.mironia.activity.floats.ZalleRen_FloatBBSActivity;
import com.mironia.manager.ZalleRen_SDK;
import com.mironia.utils.HY_BitmapUtils;
import com.mironia.utils.HY_Log;
import com.mironia.utils.HY_Utils;

public class ZalleRen_Quite_Game implements View.OnClickListener {

	private Button quite, bbs;
	private Activity mActivity;
	private ImageView logo, close;
	private String pictrue_url, bbs_url;
	private View lines;

	public ZalleRen_Quite_Game(Activity mActivity) {

		this.mActivity = mActivity;
	}

	public void init() {
		mActivity.setContentView(HY_Utils.getLayoutId(mActivity,
				"zalleren_quite_game_layout"));
		quite = (Button) mActivity.findViewById(HY_Utils.getId(mActivity,
				"hy_quite_btn"));
		bbs = (Button) mActivity.findViewById(HY_Utils.getId(mActivity,
				"hy_go_bbs_btn"));
		logo = (ImageView) mActivity.findViewById(HY_Utils.getId(mActivity,
				"hy_quite_game_imgview"));
		close = (ImageView) mActivity.findViewById(HY_Utils.getId(mActivity,
				"hy_quite_game_close"));
		lines=mActivity.findViewById(HY_Utils.getId(mActivity, "hy_quite_lines"));

		quite.setOnClickListener(this);
		bbs.setOnClickListener(this);
		close.setOnClickListener(this);
		logo.setOnClickListener(this);
		// With no logged-in user, both URLs stay null, which hides the forum button below.
		if (ZalleRen_SDK.mUser != null) {

			pictrue_url = ZalleRen_SDK.mUser.getQuiteImgUrl();
			bbs_url = ZalleRen_SDK.mUser.getBBSUrl();
		
		}

		HY_Log.d("pictrue_url:" + pictrue_url);
		HY_Log.d("bbs_url:" + bbs_url);
		// 论坛地址为空 去掉分割条与论坛
		if (TextUtils.isEmpty(bbs_url)) {

			lines.setVisibility(View.GONE);
			bbs.setVisibility(View.GONE);
		}

		try {
			HY_BitmapUtils bitmapUtils = new HY_BitmapUtils();
			// Image loading errors are caught and logged, so the screen still shows without the
			// picture.
			bitmapUtils.display(logo, pictrue_url, 0);
		} catch (Exception e) {
			e.printStackTrace();
			HY_Log.e("退出背景图片设置异常:" + e.toString());

		}

	}

	@Override
	public void onClick(View v) {
		if (v == quite) {

			// The screen closes before the exit callback runs.
			mActivity.finish();

			ZalleRen_SDK.exitCallback.onExit();

		}
		if (v == bbs) {

			if (!TextUtils.isEmpty(bbs_url)) {
				mActivity.finish();
				Intent intent = new Intent(mActivity,
						ZalleRen_FloatBBSActivity.class);
				// The URL passed on is read again from mUser rather than taken from the bbs_url
				// field.
				intent.putExtra("url", ZalleRen_SDK.mUser.getBBSUrl());
				mActivity.startActivity(intent);

			}

		}
		if (v == logo) {

			// Tapping the image does the same as the forum button, and both do nothing when the
			// forum URL is empty.
			if (!TextUtils.isEmpty(bbs_url)) {
				mActivity.finish();
				Intent intent = new Intent(mActivity,
						ZalleRen_FloatBBSActivity.class);
				intent.putExtra("url", ZalleRen_SDK.mUser.getBBSUrl());
				mActivity.startActivity(intent);

			}

		}
		if (v == close) {

			// Close only finishes this screen; no callback runs.
			mActivity.finish();
			HY_Log.d("继续游戏");
		}

	}

}
