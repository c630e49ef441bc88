/*
 * Drives the phone-number screen for SMS-code login or registration and, in password mode, for
 * resetting a password. The host Activity builds this object and then calls init, which inflates
 * the layout, binds the views and picks the mode from type. Clicks reach onClick, which checks the
 * input and calls Register with a request kind from 0 to 3. Register posts the form through
 * ZalleRen_PhoneHttp, and its success callback saves the user data, then moves the screen on or
 * hands the user to mLoginCallback. A successful code request also starts a 30-second countdown on
 * the get-code button.
 */
package com.mironia.activity.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hy.game.toutiao.HY_TouTiaoTrack;
import com.hy.gametools.manager.HY_Constants;
import com.hy.gametools.utils.HY_SimResolve;
import com.hy.gametools.utils.HyLog;
import com.mironia.activity.floats.ZalleRen_FloatCustomerService;
import com.mironia.activity.floats.ZalleRen_ServiceTermActivity;
import com.mironia.manager.ZalleRen_AccountInfo;
import com.mironia.manager.ZalleRen_HttpCallback;
import com.mironia.manager.ZalleRen_LoginCallBack;
import com.mironia.manager.ZalleRen_User;
import com.mironia.net.ZalleRen_HttpUtils;
import com.mironia.utils.HY_Log;
import com.mironia.utils.HY_ProgressUtil;
import com.mironia.utils.HY_ToastUtils;
import com.mironia.utils.HY_Utils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/** 
* 手机app登录注册
*/
public class ZalleRen_Login_Phone implements View.OnClickListener
{
	private Activity mActivity;
	private ZalleRen_LoginCallBack mLoginCallback;
	
	/**
	 * Holds the username and password from the latest successful login or reset response, which
	 * storageAccountInfo then writes to storage.
	 */
	private ZalleRen_AccountInfo mAccountInfo;
	private ImageView mContactCustomer;//联系客服
	private TextView mAgreement;//注册协议
	
	private TextView get_phone_key;
	private TextView switch_register_common;
	private EditText userNameEt;//用户账号
	private EditText phoneNum;
	private static EditText smsCode;
	private EditText new_password;
	private Button register_btn;
	
	private TextView back_login;
	private TextView title;
	
	/**
	 * Read from the phone field each time get-code or submit is clicked, and sent as "mobile" by
	 * every Register request.
	 */
	private String phone;
	private String userName;
	
	/**
	 * Rebuilt from ZalleRen_HttpUtils.getHYHttpRequest on each Register call, so fields from an
	 * earlier request never carry over.
	 */
	private Map<String, String> phoneInfo;
	/**
	 * Set only by showProgressDig, and dismissed by both the success and the failure callbacks.
	 */
	private ProgressDialog prd;
	private TextView tvTitleCenter;
	private RelativeLayout titleLayout;
	private ImageView mHyLogo;
	private ImageView mAgreementImg;
	/**
	 * Becomes true only when a get-code response reports an admin mobile on a LOGIN_PHONE screen.
	 * After that, the submit button routes to Register(3) whenever a username is entered.
	 */
	private boolean isSuperAdmin = false;
	private LinearLayout mSuperUserLayout;
	private LinearLayout mNewPsdLayout;
	/**
	 * Screen mode passed to init. PASSWORD_PHONE switches the screen into password reset, and
	 * LOGIN_PHONE is the only mode in which the admin switch can happen.
	 */
	private int type;
	/**
	 * Whether the agreement box is ticked. It starts true only if an earlier ticked registration
	 * stored "isFirstRegister".
	 */
	protected boolean isAgreementCheck;
	private View mAgreementLayout;
	/**
	 * Overwritten by each login response that carries is_create, and left at its last value when
	 * the field is missing.
	 */
	private int is_create = 1;
	/**
	 * Request code for both ways of opening the agreement page.
	 */
	private final int REQUESTCODE_TO_OTHER = 2;
	/**
	 * Only stores the activity and callback. init must run before any click arrives, because every
	 * view field stays null until then.
	 */
	public ZalleRen_Login_Phone(Activity activity,ZalleRen_LoginCallBack mCallback) {
		super();
		mActivity = activity;
		mLoginCallback = mCallback;
	}
	/**
	 * Sets the content view, binds every view by resource name and then applies the mode. Password
	 * mode hides the agreement, customer-service, back and switch controls, shows the new-password
	 * row and locks the phone field to the mobile passed in. When OPEN_ONLY_MOBILE_REG is "1",
	 * only the back and switch controls are hidden.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void init(String mobile ,int type) {
		this.type = type;
		mActivity.setContentView(HY_Utils.getLayoutId(mActivity, "zalleren_login_activity_phone"));
		mAccountInfo = new ZalleRen_AccountInfo();
		titleLayout = (RelativeLayout) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_dialog_title_phone_layout"));
		//标题
		tvTitleCenter = (TextView) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_dialog_title_center"));
		mHyLogo = (ImageView) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_dialog_title_logo_img"));
		mContactCustomer = (ImageView) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_customer_service_img"));
		
		// With hidden branding, the customer-service icon gets no click listener, so it can never
		// trigger the customer-service branch in onClick.
		if (HY_Constants.isHideHyInfo) {
			titleLayout.setVisibility(View.INVISIBLE);
			tvTitleCenter.setVisibility(View.VISIBLE);
			mContactCustomer.setVisibility(View.INVISIBLE);
		}else {
			mHyLogo.setImageResource(HY_Utils.getDrawableId(mActivity, "zalleren_login_logo"));
			mContactCustomer.setVisibility(View.VISIBLE);
			mContactCustomer.setOnClickListener(this);
		}
		
		mAgreementImg = (ImageView) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_phone_login_cb"));
		mAgreementImg.setOnClickListener(this);
		// Pre-ticks the agreement box when an earlier registration went through with the box
		// ticked.
		if (HY_Utils.getData(mActivity, "isFirstRegister", false)) {
			mAgreementImg.setImageResource(HY_Utils.getDrawableId(mActivity, "hy_login_argrement_selected"));
			isAgreementCheck = true;
		}
		
		
		mAgreement = (TextView) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_phone_login_agree_tv"));
		mAgreementLayout  =mActivity.findViewById(HY_Utils.getId(mActivity, "hy_phone_login_agree_layout"));
		
		// Only the last four characters of the agreement text become a link and turn green. For a
		// 12-character text the spans cover indices 8 to 12. The text must therefore be at least
		// four characters long, or the span start goes negative.
		SpannableString spannableString = new SpannableString(mAgreement.getText().toString());
		spannableString.setSpan(new ClickableSpan() {
			
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setLinearText(false);
			}
			@Override
			public void onClick(View widget) {
                //协议
				Intent intent = new Intent(mActivity, ZalleRen_ServiceTermActivity.class);
				intent.putExtra("url", "https://sdk.vendor.example/h5game/userAgreement.html");
				mActivity.startActivityForResult(intent, REQUESTCODE_TO_OTHER);
			}
		}, spannableString.length() - 4, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// 协议文字颜色
		spannableString.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(
                HY_Utils.getId(mActivity, "hy_text_color_green", "color"))), spannableString.length() - 4, spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mAgreement.setText(spannableString);
		// The clickable span only reacts to taps once LinkMovementMethod is installed.
		mAgreement.setMovementMethod(LinkMovementMethod.getInstance());
		// 去除TextView单击时的背景色
		mAgreement.setHighlightColor(Color.TRANSPARENT);

		switch_register_common = (TextView)mActivity.findViewById(HY_Utils.getId(mActivity, "hy_switch_register_common_btn"));
		userNameEt = (EditText) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_edit_user_name"));
		mSuperUserLayout = (LinearLayout) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_super_phone_layout"));
		back_login = (TextView)mActivity.findViewById(HY_Utils.getId(mActivity, "hy_login_back"));
		title = (TextView)mActivity.findViewById(HY_Utils.getId(mActivity, "hy_login_title_text"));
		register_btn = (Button)mActivity.findViewById(HY_Utils.getId(mActivity, "hy_login_register_btn"));
		get_phone_key = (TextView)mActivity.findViewById(HY_Utils.getId(mActivity, "hy_get_phone_key"));
		
		switch_register_common.setOnClickListener(this);
		get_phone_key.setOnClickListener(this);
		back_login.setOnClickListener(this);
		register_btn.setOnClickListener(this);
		
		phoneNum = (EditText) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_edit_user_phone"));
		if (!TextUtils.isEmpty(HY_SimResolve.phoneNum)) {
			phoneNum.setText(HY_SimResolve.phoneNum);
		}
		smsCode = (EditText) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_edit_phone_key"));
		// The phone field gets a MaxTextLengthFilter built with 11 and the code field one built
		// with 6. setFilters replaces any filters the layout declared.
		phoneNum.setFilters(new InputFilter[]{new MaxTextLengthFilter(mActivity, 11, "")});
		smsCode.setFilters(new InputFilter[]{new MaxTextLengthFilter(mActivity, 6, "")});
		if (TextUtils.isEmpty(HY_SimResolve.phoneNum)) {
			phone = HY_SimResolve.phoneNum;
			phoneNum.setText(phone);
		}
		if (type==ZalleRen_Login_Type.PASSWORD_PHONE) {
			mAgreementLayout.setVisibility(View.GONE);
			mContactCustomer.setVisibility(View.GONE);
			// new_password and mNewPsdLayout are bound only in this mode. The code that reads
			// new_password runs only when type is PASSWORD_PHONE.
			new_password =  (EditText) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_edit_password_phone"));
			mNewPsdLayout = (LinearLayout) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_phone_password_layout"));
			mNewPsdLayout.setVisibility(View.VISIBLE);
			back_login.setVisibility(View.GONE);
			switch_register_common.setVisibility(View.GONE);
			phoneNum.setText(mobile);
			// Turning off touch focus stops the user from editing the prefilled mobile while it
			// still shows.
			phoneNum.setFocusableInTouchMode(false);
			title.setText("修改密码");
			register_btn.setText("确认");
			tvTitleCenter.setText("修改密码");
		}else if ("1".equals(com.mironia.utils.HY_Constants.OPEN_ONLY_MOBILE_REG)) {
			back_login.setVisibility(View.GONE);
			switch_register_common.setVisibility(View.GONE);
		}
	
	}
	@Override
	public void onClick(View v) {
		// Clicks that HY_Utils.isFastDoubleClick flags are dropped entirely. Each branch below
		// compares the clicked view by identity, so a single click matches at most one branch.
		if (!HY_Utils.isFastDoubleClick()) {
			if (v == switch_register_common) {//账号注册
				Intent intent = new Intent();
				intent.setClass(mActivity, ZalleRen_Login_Activity.class);
				intent.putExtra("type", ZalleRen_Login_Type.REGISTER);
				mActivity.finish();
				mActivity.startActivity(intent);
			}
			if (v == get_phone_key) {//获取验证码
				// The phone number is read at click time, so Register(0) always sends what is
				// currently in the field.
				phone = phoneNum.getText().toString();
				if (TextUtils.isEmpty(phone)) {
					HY_ToastUtils.show(mActivity, "请输入手机号!");
				} else {
					Register(0);
				}
			}
			if (v == back_login) {
				// In password mode, back just closes the screen. Otherwise it reopens
				// ZalleRen_Login_Activity in common-login mode.
				if (type == ZalleRen_Login_Type.PASSWORD_PHONE) {
					mActivity.finish();
				}else {
					Intent intent = new Intent();
					intent.setClass(mActivity, ZalleRen_Login_Activity.class);
					intent.putExtra("type", ZalleRen_Login_Type.LOGIN_COMMON);
					mActivity.finish();
					mActivity.startActivity(intent);
				}
			}
			if (v == register_btn) {
				phone = phoneNum.getText().toString();
				String code = smsCode.getText().toString();
				userName = userNameEt.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					HY_ToastUtils.show(mActivity, "请输入手机号!");
				} else if (TextUtils.isEmpty(code)) {
					HY_ToastUtils.show(mActivity, "请输入验证码!");
				} else if (type == ZalleRen_Login_Type.PASSWORD_PHONE) {
					if (TextUtils.isEmpty(new_password.getText().toString())) {
						HY_ToastUtils.show(mActivity, "请输入新密码!");
					}else {
						Register(2);
					}
				}
				else {
					// An admin-flagged screen with an empty username falls back to an ordinary
					// login, without the progress dialog or the agreement check.
					if (isSuperAdmin) {
						if (TextUtils.isEmpty(userName)) {
							Register(1);
							HY_ToastUtils.show(mActivity, "普通账号登录");
						}else {//超级权限登录
							Register(3);
						}
					} else {//普通登录
						if (isAgreementCheck) {//已勾选协议
							 // The request starts before the dialog is shown. The callback
							 // dismisses prd, so the dialog must be assigned here for it to be
							 // closed.
							 Register(1);
							 showProgressDig("正在注册中...");
							 //添加是否是第一次勾选协议的标识，如果点击之前勾选了就直接登录不在跳向协议界面
							 HY_Utils.storageData(mActivity, "isFirstRegister", true);
						}else {//勾选协议
							// With the box unticked, nothing is sent. The agreement page opens
							// with isLoginCome set instead.
							Intent intent = new Intent(mActivity, ZalleRen_ServiceTermActivity.class);
							intent.putExtra("url", "https://sdk.vendor.example/h5game/userAgreement.html");
							intent.putExtra("isLoginCome", true);
							mActivity.startActivityForResult(intent, REQUESTCODE_TO_OTHER);
						}
					}
				}
			}
			if (v == mContactCustomer) {//联系客服
				// Appends "?device=android" to the configured customer-service URL and opens it
				// anonymously.
				String customer = com.mironia.utils.HY_Constants.URL_QYCS_HY + "?device=android";
				HyLog.d("登录页匿名访问客服系统url==" + customer);
				Intent intent = new Intent();
				intent.setClass(mActivity, ZalleRen_FloatCustomerService.class);
				intent.putExtra("url", customer);
				mActivity.startActivity(intent);
			}
			if (v == mAgreementImg) {
				
				// Flips the flag and swaps the checkbox image to match. Only the submit branch
				// reads the flag.
				if (!isAgreementCheck) {
					mAgreementImg.setImageResource(HY_Utils.getDrawableId(mActivity, "hy_login_argrement_selected"));
					isAgreementCheck = true;
				}else {
					mAgreementImg.setImageResource(HY_Utils.getDrawableId(mActivity, "hy_login_argrement_uncheck"));
					isAgreementCheck = false;
				}
			}
		}
	}
	/**
	 * 手机注册条款设置
	 */
	protected void setPhoneAgreement() {
		// Re-applies the checkbox image for the current value of isAgreementCheck, so the image
		// matches the flag after it changes elsewhere.
		if (isAgreementCheck) {
			mAgreementImg.setImageResource(HY_Utils.getDrawableId(mActivity, "hy_login_argrement_selected"));
			isAgreementCheck = true;
		}else {
			mAgreementImg.setImageResource(HY_Utils.getDrawableId(mActivity, "hy_login_argrement_uncheck"));
			isAgreementCheck = false;
		}
	}
	/**
	 * 获取验证码时间控制
	 */
	private void startCodeCountdown() {
		// Thirty seconds, ticking every second. It starts only after a get-code request succeeds.
		TimeCount time = new TimeCount(30000, 1000);// 构造CountDownTimer对象
		time.start();
	}

	/**
	 * requestType picks the endpoint and form fields: 0 requests a code, 1 logs in or registers, 2
	 * resets the password and 3 is the admin login. The new password is sent as an MD5 hex digest,
	 * never as plain text. Any other value posts the shared fields to an empty URL.
	 */
	protected void Register(final int requestType) {
		ZalleRen_PhoneHttp http = new ZalleRen_PhoneHttp();
		phoneInfo = ZalleRen_HttpUtils.getHYHttpRequest(mActivity);
		String url = "";
		switch (requestType) {
		case 0://获取验证码
			url = com.mironia.utils.HY_Constants.URL_PHONE_GET;
			phoneInfo.put("action", "register");
			phoneInfo.put("mobile", phone);
			break;
		case 1://第一次登录注册
			url = com.mironia.utils.HY_Constants.URL_PHONE_LOGIN;
			phoneInfo.put("mobile", phone);
			phoneInfo.put("code", smsCode.getText().toString().trim());
			break;
		case 2://修改密码
			url = com.mironia.utils.HY_Constants.URL_RESETPASS_PHONE;
			phoneInfo.put("mobile", phone);
			phoneInfo.put("password", HY_Utils.getMD5Hex(new_password.getText().toString()));
			phoneInfo.put("code", smsCode.getText().toString().trim());
			break;
		case 3://超级权限匿名登录
			url = com.mironia.utils.HY_Constants.URL_SUPER_ADMIN;
			phoneInfo.put("username", userName);
			phoneInfo.put("mobile", phone);
			phoneInfo.put("code", smsCode.getText().toString().trim());
			break;
		default:
			break;
		}
		
		http.startWork(mActivity, url, phoneInfo, mLoginCallback, new ZalleRen_HttpCallback() {

			@SuppressLint("ShowToast")
			@Override
			public void onSuccess(ZalleRen_User user, String data) {
				// Runs for every request kind, including the code request, and stores the returned
				// user fields before any branch below.
				setUserInfo(user);
				HY_ProgressUtil.dismiss(prd);
				HY_Log.d("data length:" + (data == null ? 0 : data.length()));
				JSONObject jsonObject;
				switch (requestType) {
				case 0:
					startCodeCountdown();
					try {
						// A missing is_admin_mobile makes getString throw. The catch logs it and
						// leaves the screen in ordinary mode, while the countdown has already
						// started.
						JSONObject jobject = new JSONObject(data);
						String is_admin_mobile = jobject.getString("is_admin_mobile");
						if (!TextUtils.isEmpty(is_admin_mobile)) {
							if (is_admin_mobile.equals("1") && type == ZalleRen_Login_Type.LOGIN_PHONE) {
								isSuperAdmin = true;
								title.setText("内部登录");
								mSuperUserLayout.setVisibility(View.VISIBLE);
								register_btn.setText("登录");
							}
						}else{
							HY_Log.d("超级权限字段值为空");
						}
					} catch (Exception e) {
						e.printStackTrace();
						HY_Log.e("超级权限异常"+e);
					}
					
					break;
				case 1:
					// is_create is parsed in its own try, so a response without it still goes on
					// to store the account and finish the login.
					try {
						JSONObject jobject = new JSONObject(data);
						is_create = jobject.getInt("is_create");
						if (is_create == 1) {//是否创建角色存储userid
							HY_TouTiaoTrack.setTouTiaoCreate(user.getUserId());
						}
					} catch (Exception e) {
					}
					
					try {
						jsonObject = new JSONObject(data);
						String username = jsonObject.getString("username");
						String password = jsonObject.getString("password");
						mAccountInfo.setAccount(username);
						mAccountInfo.setPassword(password);
						storageAccountInfo();
						
						HY_Utils.storageData(mActivity, "isLogin", true);
						// When real-name checks are on and HY_Utils.realName returns true, the
						// user goes to the authentication screen instead of mLoginCallback. In
						// every other case the Activity closes and onLoginSuccess is called.
						if ("1".equals(com.mironia.utils.HY_Constants.OPEN_REAL_NAME_AUTH)) {
							if (HY_Utils.realName(mActivity, username)) {
								Intent intent = new Intent();
								intent.setClass(mActivity, ZalleRen_Login_Activity.class);
								intent.putExtra("type", ZalleRen_Login_Type.AUTHENTICATION);
								mActivity.finish();
								mActivity.startActivity(intent);
							}else {
								//注册登录成功后通知外部回调
								mActivity.finish();
								mLoginCallback.onLoginSuccess(user);
							}
						}else {
							//注册登录成功后通知外部回调
							mActivity.finish();
							mLoginCallback.onLoginSuccess(user);
						}
					} catch (Exception e) {
						e.printStackTrace();
						HY_Log.e("注册异常:" + e);
					}
					break;
				case 2:
					try {
						jsonObject = new JSONObject(data);
						String username = jsonObject.getString("username");
						String password = jsonObject.getString("password");
						mAccountInfo.setAccount(username);
						mAccountInfo.setPassword(password);
						storageAccountInfo();
						HY_Utils.storageData(mActivity, "isLogin", true);
						mActivity.finish();
						HY_ToastUtils.show(mActivity, "密码修改成功");
					} catch (Exception e) {
						e.printStackTrace();
						HY_Log.e("注册异常:" + e);
					}
					break;
				case 3:
					// Unlike case 1, this calls the callback before finishing and stores no
					// account details.
					mLoginCallback.onLoginSuccess(user);
					mActivity.finish();
					break;
				default:
					break;
				}
			}

			@Override
			public void onFailed(String errorno, String errormsg) {
				 // Any failure closes the dialog, if one was shown, and shows the server's message
				 // as a toast.
				 HY_ProgressUtil.dismiss(prd);
				 HY_ToastUtils.show(mActivity, errormsg);
			}
		});

	}
	/**
	 * 解析验证码
	 * @param contentSms
	 */
	public static void getSmsFromPhone(String contentSms) {
		// "\\d*" also matches empty strings, so the loop skips empty matches and keeps the first
		// run of digits. For "code 4821 valid", the match at "4821" is taken. The code field is
		// static so this static method can fill it, and the null check covers calls made before
		// init.
		String regEx = "\\d*";

		Pattern pat = Pattern.compile(regEx);
		Matcher matcher = pat.matcher(contentSms);
		String rs = "";
		while (matcher.find()) {
			if(!"".equals(matcher.group())){
				System.out.println("验证码:" + matcher.group());
				rs = matcher.group();
				break;
			}
		}
		
		if (!TextUtils.isEmpty(rs) && smsCode != null) {
			smsCode.setText(rs);
		}
		HY_Log.d("验证码:" + rs);
	}

	/**
	 * Inner class that drives the get-code button through the running countdown and restores it
	 * when the countdown ends.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Makes the button clickable again and labels it for another request.
		 */
		@Override
		public void onFinish() {
			get_phone_key.setText("重新获取");
			get_phone_key.setClickable(true);
		}

		/**
		 * Shows whole seconds left. For example, 29999 ms gives 29999 / 1000 = 29, shown as "29秒".
		 * The button stays unclickable until the countdown finishes.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			get_phone_key.setClickable(false);
			get_phone_key.setText(millisUntilFinished / 1000 + "秒");
		}

	}
	/**
	 * Cancelling the dialog only logs the cancel. The request keeps running and its callbacks
	 * still act.
	 */
	private void showProgressDig(String message) {
		prd = HY_ProgressUtil.showByString(mActivity, message, new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				HY_Log.i("进度条取消");
			}
		});
	}
	/**
	 * 存储用户昵称，密码
	 */
	private void storageAccountInfo() {
		// "Account" remembers the most recent username. "AccountInfo" keeps a JSON map from
		// username to password across logins, so stored {"a":"x"} plus account b with password y
		// becomes {"a":"x","b":"y"}, and logging in again as a overwrites a's password.
		if (!TextUtils.isEmpty(mAccountInfo.getAccount())) {
			//上一次的用户昵称
			HY_Utils.storageData(mActivity, "Account", mAccountInfo.getAccount());
		}
		if (!TextUtils.isEmpty(mAccountInfo.getAccount()) || !TextUtils.isEmpty(mAccountInfo.getPassword())) {
			JSONObject jsonObject;
			try {
				//用户名密码
				String accountStr =  HY_Utils.getData(mActivity, "AccountInfo", "");
				if (!TextUtils.isEmpty(accountStr)) {
					jsonObject = new JSONObject(accountStr);
				}else{
					jsonObject = new JSONObject();
				}
				jsonObject.put(mAccountInfo.getAccount(), mAccountInfo.getPassword());
				HY_Utils.storageData(mActivity, "AccountInfo", jsonObject);	
			} catch (JSONException e) {
				HY_Log.e("用户密码信息存储异常");
				e.printStackTrace();
			}
		}
	}
	/**
	 * Persists nine fields of the returned user under fixed keys. Every successful request calls
	 * this before its own handling runs.
	 */
	private void setUserInfo(ZalleRen_User user){
		HY_Utils.storageData(mActivity, "uid", user.getUid());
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
