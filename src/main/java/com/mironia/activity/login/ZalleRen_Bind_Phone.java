/*
 * Runs the phone screens of the login activity: a prompt to bind a phone, the bind form, and a
 * two-step flow to change the bound number. init picks the screen, sets its layout as the host
 * activity's content and registers this object as the click listener. onClick checks the input,
 * puts the number to send into mPhoneNumStr and calls Bind with a request kind. Bind builds the
 * URL and parameters and posts them; on success it starts a 60-second resend countdown, stores the
 * number on the SDK user, finishes the activity or relaunches it for step two. The static smsCode
 * field lets getSmsFromPhone fill in a received code without an instance.
 */
package com.mironia.activity.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hy.gametools.manager.HY_Constants;
import com.hy.gametools.utils.HY_SimResolve;
import com.mironia.manager.ZalleRen_HttpCallback;
import com.mironia.manager.ZalleRen_LoginCallBack;
import com.mironia.manager.ZalleRen_SDK;
import com.mironia.manager.ZalleRen_User;
import com.mironia.net.ZalleRen_HttpUtils;
import com.mironia.utils.HY_Log;
import com.mironia.utils.HY_ProgressUtil;
import com.mironia.utils.HY_ToastUtils;
import com.mironia.utils.HY_Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZalleRen_Bind_Phone implements View.OnClickListener {

	/**
	 * Host activity; every screen replaces its content view, and the flows close it with finish or
	 * replace it through startActivity.
	 */
	private Activity mActivity;

	private TextView get_phone_key, hy_bindphone_toast, hy_bindphone_title;

	private Button register_btn;
	private EditText phoneNum;
	/**
	 * Static so that getSmsFromPhone, which has no instance, can reach the code field of the bind
	 * form built most recently.
	 */
	private static EditText smsCode;

	private RelativeLayout switch_login_common_rv,mUserAgreementRv,titleLayout;


	/**
	 * Parameters of the latest request; each Bind call replaces the map.
	 */
	private Map<String, String> phoneInfo;
	private ZalleRen_User userInfo;

	private ProgressDialog prd;
	private TextView mTitleTv,mOldPhoneNumTv,mGetCodeTv,tvTitleCenter;
	private EditText mInputCodeEt,mInputNewMobile;
	private Button mNextBtn;
	private LinearLayout mMobileLayout;
	/**
	 * Set only by initChangeBindPhone and sent as the step parameter of the change request.
	 */
	private int mStep;// 1是原来的手机获取验证码,2输入新的手机账号和验证码
	/**
	 * Old number used in step one, both for the masked label and as the number the code request
	 * and submit send.
	 */
	protected String mUserMobileStr;
	private ImageView	mHyLogo,	mCSImg;
	private ZalleRen_LoginCallBack mLoginCallback;
	/**
	 * Each click handler overwrites this before calling Bind, and the bind and change success
	 * handlers save it on the SDK user.
	 */
	private String  mPhoneNumStr;

	/**
	 * Only stores its arguments; no view is touched until init runs.
	 */
	public ZalleRen_Bind_Phone(Activity activity, ZalleRen_LoginCallBack loginCallack) {
		this.mActivity = activity;
		this.mLoginCallback = loginCallack;
	}

	/**
	 * Both change types build the same layout and differ only in the step they pass; an unknown
	 * type sets no content view.
	 */
	public void init(int type) {
		switch (type) {
		case ZalleRen_Login_Type.BIND_TOAST:
			initToast();
			break;
		case ZalleRen_Login_Type.BIND_PHONE:
			initBindPhone();
			break;
		case ZalleRen_Login_Type.CHANGE_BIND_PHONE:
			initChangeBindPhone(1);
			break;
		case ZalleRen_Login_Type.CHANGE_BIND_PHONE2:
			initChangeBindPhone(2);
			break;

		default:
			break;
		}
	}

	/**
	 * Reads ZalleRen_SDK.mUser directly, so a logged-in user must exist before this screen is
	 * built.
	 */
	private void initToast() {
		mActivity.setContentView(HY_Utils.getLayoutId(mActivity, "zalleren_login_bindphone_toast"));
		hy_bindphone_toast = (TextView) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_dilog_layout_toast"));
		hy_bindphone_toast.setText("尊敬的用户:  "+ZalleRen_SDK.mUser.getUserName()+""+"\n为了您的账号安全,请绑定手机号");
		
		Button confirm_btn = (Button) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_confirm_btn"));
		confirm_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, ZalleRen_Login_Activity.class);
				intent.putExtra("type", ZalleRen_Login_Type.BIND_PHONE);
				mActivity.startActivity(intent);
				// Finishing after the start leaves the bind form in a new activity, so pressing
				// back from it does not return to this prompt.
				mActivity.finish();
			}
		});

		TextView canncel_btn = (TextView) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_cannel_btn"));
		canncel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();

			}
		});

	}

	/**
	 * Hides the agreement row, the bottom switch and the customer-service image, which this form
	 * does not use.
	 */
	private void initBindPhone() {
		mActivity.setContentView(HY_Utils.getLayoutId(mActivity, "zalleren_login_activity_phone"));
		mUserAgreementRv=(RelativeLayout) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_phone_login_agree_layout"));
		mUserAgreementRv.setVisibility(View.GONE);
		switch_login_common_rv = (RelativeLayout) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_login_bind_phone_bottom"));
		switch_login_common_rv.setVisibility(View.GONE);
		register_btn = (Button) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_login_register_btn"));
		mCSImg=(ImageView) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_customer_service_img"));
		mCSImg.setVisibility(View.GONE);
		mHyLogo=(ImageView) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_dialog_title_logo_img"));
		titleLayout=(RelativeLayout) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_dialog_title_phone_layout"));
		tvTitleCenter=(TextView) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_dialog_title_center"));
		// INVISIBLE keeps the title bar's space while the centered text takes its place; otherwise
		// the logo is shown.
		if(HY_Constants.isHideHyInfo){
			titleLayout.setVisibility(View.INVISIBLE);
			tvTitleCenter.setVisibility(View.VISIBLE);
			tvTitleCenter.setText("绑定手机号");
		}else{
			mHyLogo.setImageResource(HY_Utils.getDrawableId(mActivity, "zalleren_login_logo"));
		}



		// The cast requires the button's parent to be a RelativeLayout, or it throws
		// ClassCastException.
		RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)  register_btn.getLayoutParams();
		layoutParams.topMargin=HY_Utils.dip2px(mActivity, 15.0F);
		register_btn.setLayoutParams(layoutParams);

		get_phone_key = (TextView) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_get_phone_key"));
		hy_bindphone_title = (TextView) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_login_title_text"));
		hy_bindphone_title.setText("绑定手机号");

		get_phone_key.setOnClickListener(this);
		register_btn.setOnClickListener(this);
		register_btn.setText("确认");

		phoneNum = (EditText) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_edit_user_phone"));
		// Prefills the number from the SIM when one was resolved.
		if(!TextUtils.isEmpty(HY_SimResolve.phoneNum)){
			phoneNum.setText(HY_SimResolve.phoneNum);
		}
		smsCode = (EditText) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_edit_phone_key"));

		phoneNum.setFilters(new InputFilter[] { new MaxTextLengthFilter(mActivity, 11, "") });
		smsCode.setFilters(new InputFilter[] { new MaxTextLengthFilter(mActivity, 6, "") });

		if(TextUtils.isEmpty(HY_SimResolve.phoneNum)){
			mPhoneNumStr=HY_SimResolve.phoneNum;
			phoneNum.setText(mPhoneNumStr);
		}
	}
	
	/**
	 * mStep is set first because onClick and Bind both read it after this screen is built.
	 */
	private void initChangeBindPhone(int step) {
		
		mStep=step;
		
		mActivity.setContentView(HY_Utils.getLayoutId(mActivity, "zalleren_login_change_phone_layout"));
		
		mTitleTv=(TextView) mActivity.findViewById(HY_Utils.getId(mActivity, "u9pay_change_phone_title"));
		mOldPhoneNumTv=(TextView) mActivity.findViewById(HY_Utils.getId(mActivity, "u9pay_change_phone_old"));
		mInputCodeEt=(EditText) mActivity.findViewById(HY_Utils.getId(mActivity, "u9pay_change_phone_input_code"));
		mGetCodeTv=(TextView) mActivity.findViewById(HY_Utils.getId(mActivity, "u9pay_change_phone_get_code"));
		mNextBtn=(Button) mActivity.findViewById(HY_Utils.getId(mActivity, "u9pay_change_phone_next"));
		
		titleLayout=(RelativeLayout) mActivity.findViewById(HY_Utils.getId(mActivity, "u9pay_change_phone_title_rv"));
		
		tvTitleCenter=(TextView) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_dialog_title_center"));
		mHyLogo = (ImageView) mActivity.findViewById(HY_Utils.getId(mActivity, "u9pay_change_phone_logo"));
		if(HY_Constants.isHideHyInfo){
			titleLayout.setVisibility(View.INVISIBLE);
			tvTitleCenter.setVisibility(View.VISIBLE);
			tvTitleCenter.setText("绑定新手机号");
		}else{
			mHyLogo.setImageResource(HY_Utils.getDrawableId(mActivity, "zalleren_login_logo"));
		}
		
		if(mStep==1){
			if(!TextUtils.isEmpty(mUserMobileStr)){
				// Shows only the last four characters, e.g. 13812345678 gives 5678 in the
				// formatted resource string; substring needs at least four characters.
				String strPhone=String.format(HY_Utils.getString(mActivity, "zalleren_login_change_phone_old"),mUserMobileStr.substring(mUserMobileStr.length()-4));
				mOldPhoneNumTv.setText(strPhone);
			}
		}else if(mStep==2){
			// In step two the old-number line is hidden and the new-number input is shown;
			// mInputNewMobile is assigned only here, and the step-two branches of onClick depend
			// on it.
			mOldPhoneNumTv.setVisibility(View.GONE);
			// 第二页显示
			mMobileLayout=(LinearLayout) mActivity.findViewById(HY_Utils.getId(mActivity, "u9pay_change_phone_account_layout"));
			mMobileLayout.setVisibility(View.VISIBLE);
			mTitleTv.setText("绑定新手机号");
			mNextBtn.setText("确认修改");
			mInputNewMobile=(EditText) mActivity.findViewById(HY_Utils.getId(mActivity, "u9pay_change_phone_input_mobile"));
		}
		
		// Both steps send their clicks to onClick, which branches on mStep.
		mGetCodeTv.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		
	}
	

	/**
	 * One handler serves every screen: it compares v with the fields, and fields of a screen that
	 * was not built are null, so they never match. The double-click guard drops quick repeats
	 * before any check.
	 */
	@Override
	public void onClick(View v) {
		if (HY_Utils.isFastDoubleClick()) {
			return;
		}
		if (v == get_phone_key) {
			mPhoneNumStr = phoneNum.getText().toString().trim();
			if (TextUtils.isEmpty(mPhoneNumStr)) {
				HY_ToastUtils.show(mActivity, "请输入手机号!");
			} else {
				Bind(0);
			}
		}
		if (v == register_btn) {
			mPhoneNumStr = phoneNum.getText().toString().trim();
			String smsCodeStr = smsCode.getText().toString();
			if (TextUtils.isEmpty(mPhoneNumStr)) {
				HY_ToastUtils.show(mActivity, "请输入手机号!");
			} else if (TextUtils.isEmpty(smsCodeStr)) {
				HY_ToastUtils.show(mActivity, "请输入验证码!");
			} else {
				// The request is sent before the dialog opens, and prd is set only after Bind
				// returns; this is the only path that opens the dialog the result handlers
				// dismiss.
				Bind(1);
				showProgressDig("正在绑定中...");
			}
		}
		
		if (v == mGetCodeTv) {// 获取验证码点击事件
			if (mStep == 1) {
				// Step one takes the stored old number and does not check the input.
				mPhoneNumStr = mUserMobileStr;
				Bind(3);
			}else if(mStep==2){
				mPhoneNumStr=mInputNewMobile.getText().toString().trim();
				if(!TextUtils.isEmpty(mPhoneNumStr)){
					Bind(3);
				}else{
					HY_ToastUtils.show(mActivity, "请先输入手机号码");
				}
			}
		
		}

		if (v == mNextBtn) {// 下一步/确认修改点击事件

			// The code is checked first in both steps; step two then also requires the new number.
			if(TextUtils.isEmpty(mInputCodeEt.getText().toString().trim())){
				HY_ToastUtils.show(mActivity, "验证码不能为空");
				return ;
			}
			
			if (mStep == 1) {
				mPhoneNumStr = mUserMobileStr;
			}else if(mStep==2){
				String mobileNum=mInputNewMobile.getText().toString().trim();
				if(TextUtils.isEmpty(mobileNum)){
					HY_ToastUtils.show(mActivity, "手机号码不能为空");
					return ;
				}
				mPhoneNumStr=mobileNum;
			}
			Bind(2);
		}

	}
	/**
	 * Counts down on the bind form's code button: it stays unclickable and shows whole seconds
	 * left, e.g. 59400 ms shows 59秒, then offers a resend when the time runs out.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			get_phone_key.setText("重新获取");
			get_phone_key.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			get_phone_key.setClickable(false);
			get_phone_key.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * Sixty seconds with one-second ticks; each successful code request starts its own timer.
	 */
	private void startCodeCountdown(){
		TimeCount time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		time.start();
	}
	
	/**
	 * Request kinds: 0 asks for a bind code, 1 binds, 2 submits a change step, 3 asks for a code
	 * in the change flow. Kinds 0 and 1 start from the shared parameters of getHYHttpRequest;
	 * kinds 2 and 3 send only the keys put here. Any other kind leaves the URL empty.
	 */
	private void Bind(final int type) {
		ZalleRen_PhoneHttp http = new ZalleRen_PhoneHttp();

		String URL = "";
		switch (type) {
		case 0:
			phoneInfo = ZalleRen_HttpUtils.getHYHttpRequest(mActivity);
			URL = com.mironia.utils.HY_Constants.URL_PHONE_GET;
			phoneInfo.put("action", "bind_mobile");
			phoneInfo.put("mobile", mPhoneNumStr);
			break;

		case 1:
			phoneInfo = ZalleRen_HttpUtils.getHYHttpRequest(mActivity);
			URL = com.mironia.utils.HY_Constants.URL_BIND_PHONE;
			// Binding needs the logged-in user's id and token together with the number and the
			// typed code.
			phoneInfo.put("guid", ZalleRen_SDK.mUser.getUserId());
			phoneInfo.put("token", ZalleRen_SDK.mUser.getToken());
			phoneInfo.put("mobile", mPhoneNumStr);
			phoneInfo.put("code", smsCode.getText().toString().trim());
			break;
		case 2:
			
			phoneInfo = new HashMap<String, String>();
			URL = com.mironia.utils.HY_Constants.URL_CHANGE_MOBILE;
			userInfo = ZalleRen_SDK.mUser;
			phoneInfo.put("mobile", mPhoneNumStr);
			phoneInfo.put("code", mInputCodeEt.getText().toString().trim());
			// The step value, 1 or 2, is sent together with the number and code of that step.
			phoneInfo.put("step",String.valueOf(mStep));
			
			// With no user, the toast is shown and the map goes out without guid and token.
			if (userInfo != null) {
				phoneInfo.put("guid", userInfo.getUserId());
				phoneInfo.put("token", userInfo.getToken());
				HY_Log.d("HY", "guid="+userInfo.getUserId());
			}else{
				HY_ToastUtils.show(mActivity, "账号信息异常,请重新登录后再试");
			}
			break;
		case 3://获取验证码接口
			phoneInfo = new HashMap<String, String>();
			URL = com.mironia.utils.HY_Constants.URL_PHONE_GET;
			phoneInfo.put("mobile", mPhoneNumStr);
			// Only the code request of step two carries the bind_mobile action; step one sends the
			// number alone.
			if(mStep==2){
				phoneInfo.put("action", "bind_mobile");
			}
			break;
		}


		// The login callback is passed straight to startWork; the result handlers below switch on
		// the same final type.
		http.startWork(mActivity, URL, phoneInfo, mLoginCallback, new ZalleRen_HttpCallback() {
			@Override
			public void onSuccess(ZalleRen_User user, String data) {

				HY_ProgressUtil.dismiss(prd);
				HY_Log.d("data:" + data);
				switch (type) {
				case 0:
					
					// The countdown starts only after the server accepts the code request, so a
					// failure leaves the button clickable.
					startCodeCountdown();
					
					break;
				case 1:
					// If ZalleRen_SDK.mUser is null, the exception is caught and logged, finish is
					// never reached, and the screen stays open.
					try {
						HY_ToastUtils.show(mActivity, "手机号绑定成功");
						ZalleRen_SDK.mUser.setMobile(mPhoneNumStr);
						mActivity.finish();
					} catch (Exception e) {
						HY_Log.e("注册异常:"+e);
					}
					break;
					
				case 2:
					// Step one's success relaunches the login activity with the step-two type,
					// which builds the new-number screen.
					if(mStep==1){//第一步,跳到第二步跳验证码
						Intent intent=new Intent(mActivity,ZalleRen_Login_Activity.class);
						intent.putExtra("type", ZalleRen_Login_Type.CHANGE_BIND_PHONE2);
						mActivity.finish();
						mActivity.startActivity(intent);
					}else if(mStep==2){// 第二步
						HY_ToastUtils.show(mActivity, "修改成功");
						// Step two saves the new number on the user and leaves the activity open.
						ZalleRen_SDK.mUser.setMobile(mPhoneNumStr);
					}
					break;
				case 3://获取验证码接口
					HY_Log.d("HY","验证码发送成功");
					startChangePhoneCountdown();
					break;
				}
			}

			@Override
			public void onFailed(String resultCode, String tips) {
				HY_ProgressUtil.dismiss(prd);
				HY_ToastUtils.show(mActivity, tips);
			}
		});

	}
	
	/**
	 * Takes the first non-empty run of digits from the message, e.g. "code 482913, valid 5 min"
	 * gives "482913". The pattern \d* also matches the empty string at every non-digit position,
	 * so empty matches are skipped. If the text has no digits, the field is left unchanged. This
	 * method writes into the static field last set by initBindPhone; before that screen has been
	 * built it does nothing.
	 */
	public static void getSmsFromPhone(String str) {
		String smsCodeStr = "";
		Pattern p = Pattern.compile("\\d*");
		Matcher m = p.matcher(str);
		while (m.find()) {
			if (!"".equals(m.group())) {
				System.out.println("验证码:" + m.group());
				smsCodeStr = m.group();
				break;
			}
		}
		if(!TextUtils.isEmpty(smsCodeStr) && smsCode != null){
			smsCode.setText(smsCodeStr);
		}
		HY_Log.d("验证码:" + smsCodeStr);
	}
	
	/**
	 * Keeps the dialog in prd for the result handlers; cancelling it only logs, and the request
	 * goes on.
	 */
	private void showProgressDig(String tips) {
		prd = HY_ProgressUtil.showByString(mActivity, tips, new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				HY_Log.i("进度条取消");
			}
		});
	}
	
	/**
	 * Same sixty-second timing as the bind form, but on the change screen's code button.
	 */
	private void startChangePhoneCountdown(){
		TimeCountChangePhone time = new TimeCountChangePhone(60000, 1000);// 构造CountDownTimer对象
		time.start();
	}
	/**
	 * Kept apart from TimeCount because it drives mGetCodeTv rather than get_phone_key.
	 */
	class TimeCountChangePhone extends CountDownTimer {
		
		TimeCountChangePhone(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			mGetCodeTv.setClickable(false);
			mGetCodeTv.setText(millisUntilFinished / 1000 + "秒");
		}
		
		@Override
		public void onFinish() {// 计时完毕时触发
			mGetCodeTv.setText("重新获取");
			mGetCodeTv.setClickable(true);
		}
	}


}
