/*
 * Builds the change-password screen inside the host activity and checks the three fields when the
 * button is tapped. It MD5-hex hashes the old, new and repeated passwords and posts them to
 * URL_REVISE_PSD along with the current user's guid and token. When the server accepts the change,
 * the new hash is saved under the username in the stored "AccountInfo" JSON map and the screen
 * closes. Server errors are shown as toasts, and the form stays open so the user can retry.
 */
package com.mironia.activity.login;

import android.app.Activity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.mironia.manager.ZalleRen_HttpCallback;
import com.mironia.manager.ZalleRen_SDK;
import com.mironia.manager.ZalleRen_User;
import com.mironia.net.ZalleRen_HttpUtils;
import com.mironia.utils.HY_Constants;
import com.mironia.utils.HY_Log;
import com.mironia.utils.HY_ToastUtils;
import com.mironia.utils.HY_Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类型:2 修改密码
 */

public class ZalleRen_Login_Password implements View.OnClickListener {

	private Activity mActivity;
	private EditText mOldPasswordEdit, mPasswordEdit, mNewPasswordEdit;
	private ImageView quite;
	private Button goRevise;

	public ZalleRen_Login_Password(Activity activity) {
		this.mActivity = activity;
	}

	public void init() {
		mActivity.setContentView(HY_Utils.getLayoutId(mActivity, "zalleren_login_revise_psd"));

		mOldPasswordEdit = (EditText) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_edit_old_password"));
		mPasswordEdit = (EditText) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_edit_password"));
		mNewPasswordEdit = (EditText) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_edit_new_password"));
		quite = (ImageView) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_quite_btn"));
		goRevise = (Button) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_password_revise_btn"));
		// Only the two new-password fields are capped at 32 characters. The old-password field has
		// no filter.
		mPasswordEdit.setFilters(new InputFilter[] { new MaxTextLengthFilter(mActivity, 32, "密码不能超过32位") });
		mNewPasswordEdit.setFilters(new InputFilter[] { new MaxTextLengthFilter(mActivity, 32, "密码不能超过32位") });
		// 关闭窗口
		quite.setOnClickListener(this);
		// 去修改
		goRevise.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == quite) {
			// 关闭窗口
			mActivity.finish();
		}
		if (v == goRevise) {
			// 拿到新密码---重复新密码
			String mPassword = mPasswordEdit.getText().toString().trim();
			String mNewPassword = mNewPasswordEdit.getText().toString().trim();
			HY_Log.d("===" + mPassword.length());

			// The checks run in order and stop at the first failure. For example, a trimmed new
			// password of "abc12" is 5 characters and gets the "6位以上" toast. The old password is
			// checked and hashed untrimmed, while the new ones are trimmed first.
			if (TextUtils.isEmpty(mOldPasswordEdit.getText().toString())) {
				HY_ToastUtils.show(mActivity, "请输入原密码");
			} else if (TextUtils.isEmpty(mPassword) || mPassword.length() < 6) {
				HY_ToastUtils.show(mActivity, "请输入6位以上长度的新密码");
			} else if (!mNewPassword.equals(mPassword)) {
				HY_ToastUtils.show(mActivity, "密码不一致");
			} else {
				String oldPwd = HY_Utils.getMD5Hex(mOldPasswordEdit.getText().toString());
				String pwd = HY_Utils.getMD5Hex(mPassword);
				String rePwd = HY_Utils.getMD5Hex(mNewPassword);
				reviseHttp(oldPwd, pwd, rePwd);
			}
		}

	}

	private void reviseHttp(final String oldPsd, final String psd, final String rePsd) {
		ZalleRen_LoginHttp mHttp = new ZalleRen_LoginHttp();
		String url = HY_Constants.URL_REVISE_PSD;
		Map<String, String> fields = ZalleRen_HttpUtils.getHYHttpRequest(mActivity);
		fields.put("old_password", oldPsd);
		// This needs ZalleRen_SDK.mUser to be set by an earlier login. Its id and token are the
		// server's credentials for the change.
		fields.put("guid", ZalleRen_SDK.mUser.getUserId());
		fields.put("token", ZalleRen_SDK.mUser.getToken());
		fields.put("password", psd);
		fields.put("re_password", rePsd);

		mHttp.startWork(mActivity, url, null, fields, new ZalleRen_HttpCallback() {
			@Override
			public void onSuccess(ZalleRen_User userInfo, String data) {
				// The existing map is parsed first so that entries for other usernames are kept.
				// If the stored JSON is malformed, saving is skipped, but the activity still
				// closes and the success toast is shown.
				try {
					JSONObject jsonObject;
					String accountInfo = HY_Utils.getData(mActivity, "AccountInfo", "");
					if (!TextUtils.isEmpty(accountInfo)) {
						jsonObject = new JSONObject(accountInfo);
					} else {
						jsonObject = new JSONObject();
					}
					jsonObject.put(ZalleRen_SDK.mUser.getUserName(), psd);
					HY_Utils.storageData(mActivity, "AccountInfo", jsonObject);
				} catch (JSONException e) {
					HY_Log.e("用户密码信息存储异常");
					e.printStackTrace();
				}
				mActivity.finish();
				HY_ToastUtils.show(mActivity, "密码修改成功");
			}

			@Override
			public void onFailed(String errorCode, String desc) {
				HY_ToastUtils.show(mActivity, desc);
			}
		});
	}

}
