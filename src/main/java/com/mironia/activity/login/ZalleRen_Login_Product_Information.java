/*
 * Replaces the activity content with an about screen. It shows the app label from the package
 * manager, the package version name and the SDK version constant. The activity closes when the
 * close view is tapped. init must run before any tap, because it sets both the content and the
 * only listener.
 */
package com.mironia.activity.login;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.mironia.utils.HY_Constants;
import com.mironia.utils.HY_Utils;

/**
 * 类型:12 关于游戏
 */
public class ZalleRen_Login_Product_Information implements View.OnClickListener {

	private Activity mActivity;

	public ZalleRen_Login_Product_Information(Activity activity) {
		this.mActivity = activity;
	}

	public void init() {
		mActivity.setContentView(HY_Utils.getLayoutId(mActivity, "zalleren_login_product_information"));
		CharSequence gameName = mActivity.getApplicationInfo().loadLabel(mActivity.getPackageManager());
		setText("zalleren_product_game_name", "游戏名称：" + gameName);
		setText("zalleren_product_game_version", "游戏版本：" + HY_Utils.getVersionName(mActivity));
		setText("zalleren_product_sdk_version", "SDK版本：" + HY_Constants.HY_SDK_VERSION_CODE);
		mActivity.findViewById(HY_Utils.getId(mActivity, "zalleren_product_close")).setOnClickListener(this);
	}

	/**
	 * The id name must exist in the inflated layout, because the view found is cast and used
	 * without a null check.
	 */
	private void setText(String id, String text) {
		((TextView) mActivity.findViewById(HY_Utils.getId(mActivity, id))).setText(text);
	}

	@Override
	public void onClick(View v) {
		// Any click closes the activity; only the close view has this listener.
		mActivity.finish();
	}
}
