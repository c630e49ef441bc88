/*
 * Builds the account-registration screen inside a host Activity and runs registration from it.
 * init() must be called first: it replaces the Activity's content view, finds the widgets by
 * resource name and makes this object their click listener. onClick checks the typed account and
 * password and requires the agreement box before registerHandle() posts the account with the MD5
 * hex of the password. The callback saves the account and user fields locally, dismisses the
 * progress dialog, then either hands the user to the login callback or reopens the login Activity
 * for real-name authentication. The checkbox clicks and the register button share the agreement
 * state through isAgreementCheck.
 */
package com.mironia.activity.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hy.game.toutiao.HY_TouTiaoTrack;
import com.hy.gametools.manager.HY_Constants;
import com.hy.gametools.utils.HyLog;
import com.mironia.activity.floats.ZalleRen_FloatCustomerService;
import com.mironia.activity.floats.ZalleRen_ServiceTermActivity;
import com.mironia.manager.ZalleRen_AccountInfo;
import com.mironia.manager.ZalleRen_HttpCallback;
import com.mironia.manager.ZalleRen_LoginCallBack;
import com.mironia.manager.ZalleRen_User;
import com.mironia.utils.HY_Log;
import com.mironia.utils.HY_ProgressUtil;
import com.mironia.utils.HY_ToastUtils;
import com.mironia.utils.HY_Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆页面注册模块
 */
public class ZalleRen_Login_Register implements View.OnClickListener {

	/**
	 * Quick-login entry from the shared layout; init() hides it on this screen.
	 */
	private TextView mOneKeyLoginTv;// 一键登陆

	private Button mRegisterBtn;
	private TextView mAgreement;// 用户协议
	private ProgressDialog prd;
	private TextView mBackTv;// 返回
	private ImageView mCheckAgreeImg;// 是否已经同意用户协议
	/**
	 * A register click starts registration only when this is true. It starts true if a stored
	 * isFirstRegister flag is found, and otherwise stays false until the checkbox is tapped.
	 */
	protected boolean isAgreementCheck;// 是否同意用户协议
	/**
	 * Holds the current attempt's account and hashed password; registerHandle() fills it and
	 * storageAccountInfo() reads it back after success.
	 */
	private ZalleRen_AccountInfo mAccountInfo;
	private EditText mEditUser, mEditPassword;// 用户名密码
	private ImageView more_account, delect_password;// 账号下拉 密码删除按钮
	private TextView tvTitleCenter;
	private ImageView mHyLogo;
	private TextView title;
	private ImageView mContactCustomer;
	private RelativeLayout titleLayout;
	private TextView mPhoneLoginTv;

	private Activity mActivity;
	private ZalleRen_LoginCallBack mLoginCallback;
	/**
	 * Request code used for every launch of the agreement Activity from this screen.
	 */
	private final int REQUESTCODE_TO_OTHER = 3;

	/**
	 * Only keeps the references; no view work happens until init() is called.
	 */
	public ZalleRen_Login_Register(Activity activity,
			ZalleRen_LoginCallBack mLoginCallback) {
		this.mActivity = activity;
		this.mLoginCallback = mLoginCallback;

	}

	/**
	 * 初始化
	 */
	public void init() {
		mAccountInfo = new ZalleRen_AccountInfo();
		// The layout is shared with the login screens, so the steps below hide, relabel or reuse
		// login widgets, for example the login button becomes the register button.
		mActivity.setContentView(HY_Utils.getLayoutId(mActivity,
				"zalleren_login_activity_common"));

		mOneKeyLoginTv = (TextView) mActivity.findViewById(HY_Utils.getId(
				mActivity, "hy_login_quick_tv"));
		mOneKeyLoginTv.setVisibility(View.GONE);
		titleLayout = (RelativeLayout) mActivity.findViewById(HY_Utils.getId(
				mActivity, "hy_dialog_title_layout"));
		tvTitleCenter = (TextView) mActivity.findViewById(HY_Utils.getId(
				mActivity, "hy_dialog_title_center"));
		mHyLogo = (ImageView) mActivity.findViewById(HY_Utils.getId(mActivity,
				"hy_dialog_title_logo_img"));
		mContactCustomer = (ImageView) mActivity.findViewById(HY_Utils.getId(
				mActivity, "hy_customer_service_img"));
		// 隐藏合域游戏的信息
		if (HY_Constants.isHideHyInfo) {
			// Hidden mode shows the plain centred title instead of the branded title bar and gives
			// no customer-service entry; otherwise the logo is loaded and the service icon becomes
			// clickable.
			titleLayout.setVisibility(View.INVISIBLE);
			tvTitleCenter.setVisibility(View.VISIBLE);
			tvTitleCenter.setText("账号注册");
			mContactCustomer.setVisibility(View.INVISIBLE);
		} else {
			mHyLogo.setImageResource(HY_Utils.getDrawableId(mActivity,
					"zalleren_login_logo"));
			mContactCustomer.setVisibility(View.VISIBLE);
			mContactCustomer.setOnClickListener(this);
		}

		mPhoneLoginTv = (TextView) mActivity.findViewById(HY_Utils.getId(
				mActivity, "hy_register_phone_tv"));
		mPhoneLoginTv.setVisibility(View.GONE);

		mBackTv = (TextView) mActivity.findViewById(HY_Utils.getId(mActivity,
				"hy_login_back"));
		mBackTv.setVisibility(View.VISIBLE);
		mBackTv.setOnClickListener(this);

		mCheckAgreeImg = (ImageView) mActivity.findViewById(HY_Utils.getId(
				mActivity, "hy_login_user_argrement_img"));
		mCheckAgreeImg.setOnClickListener(this);
		// The box is pre-ticked only if an earlier register click got past every check with the
		// box ticked, because onClick stores isFirstRegister as true only at that point.
		if (HY_Utils.getData(mActivity, "isFirstRegister", false)) {
			mCheckAgreeImg.setImageResource(HY_Utils.getDrawableId(mActivity,
					"hy_login_argrement_selected"));
			isAgreementCheck = true;
		}

		mAgreement = (TextView) mActivity.findViewById(HY_Utils.getId(
				mActivity, "hy_login_agree_tv"));
		// The last four characters of the agreement text become a coloured, clickable link, so the
		// text must be at least four characters long and must end with the four-character
		// agreement name.
		SpannableString sp = new SpannableString(mAgreement.getText()
				.toString());
		sp.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(mActivity,
						ZalleRen_ServiceTermActivity.class);
				intent.putExtra("url",
						"https://sdk.gamesdk.example/h5game/userAgreement.html");
				mActivity.startActivityForResult(intent,
						REQUESTCODE_TO_OTHER);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				// Only turns off linear text; because super is not called, the default link colour
				// and underline are not applied, and the colour comes from the ForegroundColorSpan
				// below.
				ds.setLinearText(false);
			}
		}, sp.length() - 4, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 添加click事件
		// 设置协议的颜色
		sp.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(
				HY_Utils.getId(mActivity, "hy_text_color_green", "color"))), sp
				.length() - 4, sp.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 添加颜色
		mAgreement.setText(sp);
		// LinkMovementMethod lets the ClickableSpan receive taps; the transparent highlight hides
		// the press colour shown while the link is touched.
		mAgreement.setMovementMethod(LinkMovementMethod.getInstance());
		mAgreement.setHighlightColor(Color.TRANSPARENT);

		mEditUser = (EditText) mActivity.findViewById(HY_Utils.getId(mActivity,
				"hy_edit_user"));
		mEditPassword = (EditText) mActivity.findViewById(HY_Utils.getId(
				mActivity, "hy_edit_password"));

		// Both fields are capped at 32 characters by MaxTextLengthFilter, which is given the toast
		// text for longer input; the lower bound of 6 is checked only when register is clicked.
		mEditUser.setFilters(new InputFilter[] { new MaxTextLengthFilter(
				mActivity, 32, "账号不能超过32位") });
		mEditPassword.setFilters(new InputFilter[] { new MaxTextLengthFilter(
				mActivity, 32, "密码不能超过32位") });
		more_account = (ImageView) mActivity.findViewById(HY_Utils.getId(
				mActivity, "hy_login_account_more_btn"));// 隐藏
		// The saved-account drop-down has no use here, so it is made invisible but keeps its
		// layout space.
		more_account.setVisibility(View.INVISIBLE);
		delect_password = (ImageView) mActivity.findViewById(HY_Utils.getId(
				mActivity, "hy_login_delect_psd_btn"));
		delect_password.setOnClickListener(this);
		title = (TextView) mActivity.findViewById(HY_Utils.getId(mActivity,
				"hy_dialog_title_text"));
		title.setText("账号注册");

		mEditUser.setText("");
		mEditPassword.setText("");

		mRegisterBtn = (Button) mActivity.findViewById(HY_Utils.getId(mActivity,
				"hy_login_btn"));
		mRegisterBtn.setText("注册");
		mRegisterBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// 防止重复点击
		if (HY_Utils.isFastDoubleClick()) {
			return;
		}
		// Checks run in order and stop at the first failure: empty account, account under 6
		// characters, password under 6 characters, then the agreement. For example, account
		// "abc12" (5 characters) shows the account-length toast, and the password is never
		// checked.
		if (v == mRegisterBtn) {
			if (TextUtils.isEmpty(mEditUser.getText())) {
				HY_Log.d("注册账号:" + mEditUser.getText());
				HY_ToastUtils.show(mActivity, "请输入账号密码");
			} else if (mEditUser.getText().length() < 6) {
				HY_ToastUtils.show(mActivity, "账号长度须大于或等于6位");
			} else if (mEditPassword.getText().length() < 6) {
				HY_Log.d("1");
				try {
					// The password message comes from the string resource u9pay_max_password_show;
					// if that lookup throws, the built-in 6-character message is shown instead.
					String content = HY_Utils.getString(mActivity,
							"u9pay_max_password_show");
					HY_ToastUtils.show(mActivity, content);
				} catch (Exception e) {

					HY_ToastUtils.show(mActivity, "密码长度须大于或等于6位");

				}
			} else if (isAgreementCheck) {
				// registerHandle() returns once the request is started; showProgressDig then
				// assigns prd, which both callbacks dismiss.
				registerHandle();
				showProgressDig("正在注册中...");
				// Stored as soon as the request starts, whatever its outcome, so the next init()
				// pre-ticks the agreement box.
				HY_Utils.storageData(mActivity, "isFirstRegister", true);
			} else {
				// With the agreement unticked, a register click opens the agreement page instead,
				// with isLoginCome set in the intent.
				Intent intent = new Intent(mActivity,
						ZalleRen_ServiceTermActivity.class);
				intent.putExtra("url",
						"https://sdk.gamesdk.example/h5game/userAgreement.html");
				intent.putExtra("isLoginCome", true);
				mActivity.startActivityForResult(intent,
						REQUESTCODE_TO_OTHER);
			}
		}

		// A click matches at most one view, so these blocks are independent. Back closes this
		// screen and reopens the login Activity on the common-login type.
		if (v == mBackTv) {
			Intent intent = new Intent();
			intent.setClass(mActivity, ZalleRen_Login_Activity.class);
			intent.putExtra("type", ZalleRen_Login_Type.LOGIN_COMMON);
			mActivity.finish();
			mActivity.startActivity(intent);
		}
		if (v == delect_password) {
			mEditPassword.setText("");

		}
		if (v == mContactCustomer) {
			// 联系客服
			String customeUrl = com.mironia.utils.HY_Constants.URL_QYCS_HY + "?device=android";
			HyLog.d("登录页匿名访问客服系统url=="+customeUrl);
			Intent intent = new Intent();
			intent.setClass(mActivity, ZalleRen_FloatCustomerService.class);
			intent.putExtra("url", customeUrl);
			mActivity.startActivity(intent);
		}
		

		// Changes the flag and the checkbox image together so they never disagree.
		if (v == mCheckAgreeImg) {
			if (!isAgreementCheck) {
				mCheckAgreeImg.setImageResource(HY_Utils.getDrawableId(
						mActivity, "hy_login_argrement_selected"));
				isAgreementCheck = true;
			} else {
				mCheckAgreeImg.setImageResource(HY_Utils.getDrawableId(
						mActivity, "hy_login_argrement_uncheck"));
				isAgreementCheck = false;
			}
		}
	}

	/**
	 * 设置手机协议图片
	 */
	protected void setUserAgreement() {
		// Redraws the checkbox image from isAgreementCheck, for callers that change the flag
		// outside onClick; the flag itself keeps its value.
		if (isAgreementCheck) {
			mCheckAgreeImg.setImageResource(HY_Utils.getDrawableId(mActivity,
					"hy_login_argrement_selected"));
			isAgreementCheck = true;
		} else {
			mCheckAgreeImg.setImageResource(HY_Utils.getDrawableId(mActivity,
					"hy_login_argrement_uncheck"));
			isAgreementCheck = false;
		}
	}

	/**
	 * 执行用户注册
	 */
	protected void registerHandle() {
		// The account is sent as typed, but the password is sent only as its MD5 hex digest, and
		// storageAccountInfo() saves that same digest.
		mAccountInfo.setAccount(mEditUser.getText().toString());
		mAccountInfo.setPassword(HY_Utils.getMD5Hex(mEditPassword.getText()
				.toString()));
		ZalleRen_LoginHttp u9PayLoginHttp = new ZalleRen_LoginHttp();
		u9PayLoginHttp.startWork(mActivity, com.mironia.utils.HY_Constants.URL_REGISTER,
				mAccountInfo, null, new ZalleRen_HttpCallback() {
					@Override
					public void onSuccess(ZalleRen_User user, String msg) {
						// Local storage is written before the progress dialog is dismissed and
						// before control leaves this screen.
						storageAccountInfo();
						setUserInfo(user);

						HY_TouTiaoTrack.setTouTiaoCreate(user.getUserId());
						HY_Log.d("普通注册上报头条");

						HY_Utils.storageData(mActivity, "isLogin", true);

						HY_ProgressUtil.dismiss(prd);
						// Real-name checks run only when OPEN_REAL_NAME_AUTH is the string "1". If
						// HY_Utils.realName returns true for the user name, the login Activity
						// reopens on the AUTHENTICATION type and the login callback is not called
						// yet. Otherwise the callback receives the user and this screen closes.
						if ("1".equals(com.mironia.utils.HY_Constants.OPEN_REAL_NAME_AUTH)) {

							if (HY_Utils.realName(mActivity, user.getUserName())) {
								Intent intent = new Intent();
								intent.setClass(mActivity,
										ZalleRen_Login_Activity.class);
								intent.putExtra("type",
										ZalleRen_Login_Type.AUTHENTICATION);
								mActivity.finish();
								mActivity.startActivity(intent);
							} else {
								mLoginCallback.onLoginSuccess(user);
								mActivity.finish();
							}
						} else {
							mLoginCallback.onLoginSuccess(user);
							mActivity.finish();
						}

					}

					@Override
					public void onFailed(String code, String msg) {
						// Always reports code 1 to the login callback, whatever the server code
						// was, then closes the dialog and shows the server message; the screen
						// stays open for another try.
						mLoginCallback.onLoginFailed(1, msg);
						HY_ProgressUtil.dismiss(prd);
						HY_ToastUtils.show(mActivity, msg);

					}
				});
	}

	/**
	 * 显示等待提示
	 * 
	 * @param msg
	 */
	private void showProgressDig(String msg) {
		// Cancelling the dialog only logs; the request keeps running.
		prd = HY_ProgressUtil.showByString(mActivity, msg,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						HY_Log.i("进度条取消");
					}
				});

	}

	/**
	 * 存储账号密码信息到本地
	 */
	private void storageAccountInfo() {
		String jsonStr = "";
		// Account keeps only the latest account; the AccountInfo entry below holds every saved
		// account mapped to its password digest.
		if (!TextUtils.isEmpty(mAccountInfo.getAccount())) {
			HY_Utils.storageData(mActivity, "Account", mAccountInfo.getAccount());
		}
		// Nothing more is saved when both the account and the password are empty.
		if (TextUtils.isEmpty(mAccountInfo.getAccount()) && TextUtils.isEmpty(mAccountInfo.getPassword())) {
			return ;
		}
		try {
			// Reads the stored JSON map, or starts an empty one, and puts this account into it, so
			// an account already present gets its digest replaced. For example, {"a1":"x"} plus
			// account b2 becomes {"a1":"x","b2":digest}.
			jsonStr = HY_Utils.getData(mActivity, "AccountInfo", "");
			JSONObject jObj = null;
			if (!TextUtils.isEmpty(jsonStr)) {
				jObj = new JSONObject(jsonStr);
			} else {
				jObj = new JSONObject();
			}
			jObj.put(mAccountInfo.getAccount(), mAccountInfo.getPassword());
			HY_Utils.storageData(mActivity, "AccountInfo", jObj);
		} catch (JSONException e) {
			HY_Log.e("用户密码信息存储异常");
			e.printStackTrace();
		}
	}

	/**
	 * 存储user对象到本地
	 * 
	 * @param user
	 */
	private void setUserInfo(ZalleRen_User user) {
		// 存储用户数据到本地
		HY_Utils.storageData(mActivity, "uid", user.getUid());
		// Together with uid above, each user field is saved under its own key; bbs_prc_url takes
		// the quit-screen image URL.
		HY_Utils.storageData(mActivity, "userId", user.getUserId());
		HY_Utils.storageData(mActivity, "userName", user.getUserName());
		HY_Utils.storageData(mActivity, "token", user.getToken());
		HY_Utils.storageData(mActivity, "session_id", user.getSessionId());
		HY_Utils.storageData(mActivity, "mobile", user.getMobile());
		HY_Utils.storageData(mActivity, "bbs_url", user.getBBSUrl());
		HY_Utils.storageData(mActivity, "bbs_referer", user.getBBSReferer());
		HY_Utils.storageData(mActivity, "bbs_prc_url", user.getQuiteImgUrl());
	}

}
