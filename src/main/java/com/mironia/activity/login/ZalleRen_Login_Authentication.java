/*
 * Shows the real-name form inside the host activity and submits it. init replaces the activity
 * content and wires three clickable views to onClick. from is 1 when the form is shown right after
 * login and another value when it is opened from account management. submit checks the input
 * locally, then posts the name, ID number and the global user's guid and token through
 * ZalleRen_AuthenticationHttp. On success it records the account name in the RealName_Data
 * preference that HY_Utils.realName reads. With from 1, both success and the later button complete
 * login through onLoginSuccess before the activity closes.
 */
package com.mironia.activity.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mironia.activity.floats.ZalleRen_ServiceTermActivity;
import com.mironia.manager.ZalleRen_HttpCallback;
import com.mironia.manager.ZalleRen_LoginCallBack;
import com.mironia.manager.ZalleRen_SDK;
import com.mironia.manager.ZalleRen_User;
import com.mironia.net.ZalleRen_HttpUtils;
import com.mironia.utils.HY_Constants;
import com.mironia.utils.HY_Log;
import com.mironia.utils.HY_ProgressUtil;
import com.mironia.utils.HY_ToastUtils;
import com.mironia.utils.HY_Utils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 类型:15 登录后实名认证(from=1)，类型:16 账号管理中实名认证(from=2)
 */
public class ZalleRen_Login_Authentication implements View.OnClickListener {

	private Activity mActivity;
	private ZalleRen_LoginCallBack mLoginCallback;
	/**
	 * The value 1 means leaving this screen must still report login success; it is set by init, so
	 * init must run before any click is handled.
	 */
	private int mFrom;
	private EditText mNameEdit, mIdCardEdit;
	private Button mSubmitBtn, mLaterBtn;
	private View mAntiAddictionTv;
	/**
	 * Progress dialog for the current submit; it is replaced on each submit and dismissed in both
	 * the success and the failure callback.
	 */
	private ProgressDialog prd;

	public ZalleRen_Login_Authentication(Activity activity, ZalleRen_LoginCallBack loginCallBack) {
		this.mActivity = activity;
		this.mLoginCallback = loginCallBack;
	}

	public void init(int from) {
		mFrom = from;
		mActivity.setContentView(HY_Utils.getLayoutId(mActivity, "zalleren_login_authentication"));
		mNameEdit = (EditText) mActivity.findViewById(HY_Utils.getId(mActivity, "zalleren_auth_name"));
		mIdCardEdit = (EditText) mActivity.findViewById(HY_Utils.getId(mActivity, "zalleren_auth_id_card"));
		mSubmitBtn = (Button) mActivity.findViewById(HY_Utils.getId(mActivity, "zalleren_auth_submit"));
		mLaterBtn = (Button) mActivity.findViewById(HY_Utils.getId(mActivity, "zalleren_auth_later"));
		mAntiAddictionTv = mActivity.findViewById(HY_Utils.getId(mActivity, "zalleren_auth_anti_addiction"));
		// 登录后可以稍后认证；账号管理中返回键无效，此按钮用于关闭
		mLaterBtn.setText(from == 1 ? "以后再说" : "关闭");
		mSubmitBtn.setOnClickListener(this);
		mLaterBtn.setOnClickListener(this);
		mAntiAddictionTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The debounce time in HY_Utils is static, so a tap within 500 ms of the last tap accepted
		// by any SDK view using that check is dropped.
		if (HY_Utils.isFastDoubleClick()) {
			return;
		}
		if (v == mSubmitBtn) {
			submit();
		}
		if (v == mLaterBtn) {
			// With from 1, the game is told that login succeeded with the current global user even
			// though authentication was skipped.
			if (mFrom == 1) {
				mLoginCallback.onLoginSuccess(ZalleRen_SDK.mUser);
			}
			mActivity.finish();
		}
		if (v == mAntiAddictionTv) {
			// Only the scheme and authority of the customer-service URL are kept, and a fixed page
			// path is appended; any path that was part of the host passed to HY_Constants.initURL
			// is dropped.
			Uri host = Uri.parse(HY_Constants.URL_QYCS_HY);
			Intent intent = new Intent(mActivity, ZalleRen_ServiceTermActivity.class);
			intent.putExtra("url", host.getScheme() + "://" + host.getAuthority() + "/h5game/antiAddiction.html");
			intent.putExtra("isAntiaddiction", true);
			mActivity.startActivity(intent);
		}
	}

	private void submit() {
		String name = mNameEdit.getText().toString().trim();
		String idCard = mIdCardEdit.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			HY_ToastUtils.show(mActivity, "请输入真实姓名");
			return;
		}
		// Only the length is checked, so any 18 characters left after trimming pass.
		if (idCard.length() != 18) {
			HY_ToastUtils.show(mActivity, "请输入18位身份证号");
			return;
		}
		// The request needs the global user's guid and token, so nothing is sent when no user is
		// logged in.
		if (ZalleRen_SDK.mUser == null) {
			HY_ToastUtils.show(mActivity, "账号信息异常,请重新登录后再试");
			return;
		}
		Map<String, String> params = ZalleRen_HttpUtils.getHYHttpRequest(mActivity);
		params.put("guid", ZalleRen_SDK.mUser.getUserId());
		params.put("token", ZalleRen_SDK.mUser.getToken());
		params.put("real_name", name);
		params.put("id_card", idCard);
		// No cancel listener is given; if the dialog is cancelled with the back key, the request
		// still completes and its callbacks still run.
		prd = HY_ProgressUtil.showByString(mActivity, "正在认证中...", null);
		new ZalleRen_AuthenticationHttp().startWork(mActivity, HY_Constants.URL_REAL_NAME, null, params, new ZalleRen_HttpCallback() {
			@Override
			public void onSuccess(ZalleRen_User user, String data) {
				HY_ProgressUtil.dismiss(prd);
				// The user passed to onSuccess is used without a null check, and the key saved is
				// the name from that user, not the name typed into the form.
				saveRealName(user.getUserName());
				HY_ToastUtils.show(mActivity, "实名认证成功");
				if (mFrom == 1) {
					mLoginCallback.onLoginSuccess(ZalleRen_SDK.mUser);
				}
				mActivity.finish();
			}

			@Override
			public void onFailed(String code, String msg) {
				HY_ProgressUtil.dismiss(prd);
				HY_ToastUtils.show(mActivity, msg);
			}
		});
	}

	/**
	 * RealName_Data：以已认证的账号为键
	 */
	private void saveRealName(String userName) {
		// Read-modify-write of one JSON object: for example {"acct1":"1"} plus acct2 becomes
		// {"acct1":"1","acct2":"1"}. If the stored text cannot be parsed, the error is only logged
		// and nothing is written.
		try {
			String data = HY_Utils.getData(mActivity, "RealName_Data", "");
			JSONObject json = TextUtils.isEmpty(data) ? new JSONObject() : new JSONObject(data);
			json.put(userName, "1");
			HY_Utils.storageData(mActivity, "RealName_Data", json);
		} catch (Exception e) {
			HY_Log.e("实名信息存储异常:" + e.toString());
		}
	}
}
