/*
 * Shows the guest account and password, taken from the launching intent's account and password
 * extras. On confirm it reports login success for the global user through
 * ZalleRen_SDK.loginCallback, then finishes the activity. Login success therefore reaches the game
 * only after the player has seen the credentials.
 */
package com.mironia.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mironia.manager.ZalleRen_SDK;
import com.mironia.utils.HY_Utils;

/**
 * 类型:7 游客登录成功，显示账号和密码
 */
public class ZalleRen_Login_Show implements View.OnClickListener {

	private Activity mActivity;
	private Button mConfirmBtn;

	public ZalleRen_Login_Show(Activity activity) {
		this.mActivity = activity;
	}

	public void init() {
		mActivity.setContentView(HY_Utils.getLayoutId(mActivity, "zalleren_login_show"));
		Intent intent = mActivity.getIntent();
		TextView account = (TextView) mActivity.findViewById(HY_Utils.getId(mActivity, "zalleren_show_account"));
		TextView password = (TextView) mActivity.findViewById(HY_Utils.getId(mActivity, "zalleren_show_password"));
		// A missing extra shows as the text null after the label, because string concatenation
		// turns null into "null".
		account.setText("账号：" + intent.getStringExtra("account"));
		password.setText("密码：" + intent.getStringExtra("password"));
		mConfirmBtn = (Button) mActivity.findViewById(HY_Utils.getId(mActivity, "zalleren_show_confirm"));
		mConfirmBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The confirm tap is debounced, so a quick double tap reports login success once.
		if (v == mConfirmBtn && !HY_Utils.isFastDoubleClick()) {
			ZalleRen_SDK.loginCallback.onLoginSuccess(ZalleRen_SDK.mUser);
			mActivity.finish();
		}
	}
}
