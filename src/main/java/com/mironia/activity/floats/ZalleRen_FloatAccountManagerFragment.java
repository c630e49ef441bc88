/*
 * Shows a full-screen account-management dialog whose rows either show a toast, dismiss the
 * dialog, or open ZalleRen_Login_Activity in a mode picked by the "type" extra. onCreateView reads
 * "isBindPhone", "userMobileStr" and "userName" from the arguments bundle, then initView finds the
 * rows, labels the phone row and decides whether the real-name row shows. onClick compares the
 * clicked view by identity against the stored fields and branches on isBindPhone, adding the
 * "mobile" extra only where a bound number is needed. The arguments bundle must be set before the
 * dialog is shown, because it is read without a null check.
 */
package com.mironia.activity.floats;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hy.gametools.utils.HY_Log;
import com.mironia.activity.login.ZalleRen_Login_Activity;
import com.mironia.activity.login.ZalleRen_Login_Type;
import com.mironia.utils.HY_Constants;
import com.mironia.utils.HY_ToastUtils;
import com.mironia.utils.HY_Utils;

/**
 *账号管理的界面
 *
 */
@SuppressLint("ValidFragment")
public class ZalleRen_FloatAccountManagerFragment extends DialogFragment implements View.OnClickListener{
	/**
	 * Replaced by getActivity() in onCreateView, so a value passed to the constructor is only used
	 * before the view is created.
	 */
	private Activity mActivity;
	private View mRootView;
	private Bundle mBundle;
	private ImageView mBackIv;
	private ImageView mHelpCenterIv;
	private View mBindPhoneRv;
	private View mRealNameRv;
	private TextView mBindPhoneTv;
	private View mRevisePsdRv;
	private RelativeLayout mChangePhoneRv;
	// 是否绑定手机
	private boolean isBindPhone;
	// 用户名（登录的账号）
	private String mUserNameStr;
	// 登录的手机号
	private String mUserMobileStr;
	/**
	 * A public no-argument constructor lets the framework re-create the fragment; in that case
	 * mActivity comes only from getActivity().
	 */
	public ZalleRen_FloatAccountManagerFragment() {
	}

	public ZalleRen_FloatAccountManagerFragment(Activity activity) {
		this.mActivity = activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Done in onResume because the dialog window exists by then; both dimensions are stretched
		// to fill the screen.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// requestWindowFeature has to run before the dialog's content is set, so it comes before
		// the view is returned.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Touches outside the dialog do not close it, but setCancelable(true) still lets the back
		// key close it.
		getDialog().setCanceledOnTouchOutside(false);
		setCancelable(true);
		// The root view is inflated only once per instance and reused, while the arguments and
		// views are re-read on every call.
		if (mRootView==null){
			mRootView = inflater.inflate(HY_Utils.getLayoutId(mActivity, "zalleren_float_account_manager"),container,false);
		}
		mBundle = getArguments();
		// A missing key gives false or null, so an absent "isBindPhone" treats the account as
		// having no bound phone.
		isBindPhone = mBundle.getBoolean("isBindPhone");
		mUserMobileStr = mBundle.getString("userMobileStr");
		mUserNameStr = mBundle.getString("userName");
		initView(mRootView);
		return mRootView;
	}
	private void initView(View view) {
		mBackIv = (ImageView)view.findViewById(HY_Utils.getId(mActivity, "u9pay_account_management_back"));
		 mHelpCenterIv = (ImageView)view.findViewById(HY_Utils.getId(mActivity, "u9pay_account_management_help"));
		 mBindPhoneRv = view.findViewById(HY_Utils.getId(mActivity, "u9pay_float_center_bindphone_layout"));
		 mBindPhoneTv = (TextView)view.findViewById(HY_Utils.getId(mActivity, "u9pay_float_isbindphone"));
		// Only the bound case changes the label; otherwise the layout's own text stays.
		if(isBindPhone){
			mBindPhoneTv.setText("(已绑定)");
			mBindPhoneTv.setTextColor(0xFF28BC5C);
		}
		 mRevisePsdRv = view.findViewById(HY_Utils.getId(mActivity, "u9pay_float_center_password_layout"));
		mRealNameRv = view.findViewById(HY_Utils.getId(mActivity, "u9pay_float_center_product_realName_layout"));
		mChangePhoneRv = (RelativeLayout)view.findViewById(HY_Utils.getId(mActivity, "u9pay_float_center_changephone_layout"));
		//实名
		String realName_data = HY_Utils.getData(mActivity,"RealName_Data", "");
		HY_Log.d("HY","real_name_data="+realName_data);
		HY_Log.d("HY","OPEN_REAL_NAME_AUTH="+HY_Constants.OPEN_REAL_NAME_AUTH);
		 // Visibility is set only when the flag equals "1"; otherwise the row keeps its
		 // layout-defined visibility. The constant-first equals also copes with a null flag.
		 if ("1".equals(HY_Constants.OPEN_REAL_NAME_AUTH)){
			 //已实名认证则隐藏，否则显示
			 if (!HY_Utils.realNameType(mActivity,realName_data, mUserNameStr)){
				 //没认证显示
				  HY_Log.d("显示");
				 mRealNameRv.setVisibility(View.VISIBLE);
			 }else{
				 HY_Log.d("隐藏");
				 mRealNameRv.setVisibility(View.GONE);
			 }
		 }
		// All six views get this listener, including the real-name row while it is GONE, which
		// cannot be clicked in that state.
		mBackIv.setOnClickListener(this);
		mHelpCenterIv.setOnClickListener(this);
		mBindPhoneRv.setOnClickListener(this);
		mRevisePsdRv.setOnClickListener(this);
		mRealNameRv.setOnClickListener(this);
		mChangePhoneRv.setOnClickListener(this);


	}

	@Override
	public void onClick(View view) {
		// The branches are independent ifs, but each view matches at most one field, so only one
		// action runs per click.
		if(view==mBackIv){
			//关闭界面
			dismiss();
		}
		if(view==mHelpCenterIv){
			HY_ToastUtils.show(mActivity,"敬请期待...");
		}
		if(view==mRevisePsdRv){
			// With no bound phone it opens PASSWORD mode without a number; with one bound it opens
			// PASSWORD_PHONE and passes the stored mobile.
			if(!isBindPhone){
				//显示登录界面
				Intent intent = new Intent(mActivity, ZalleRen_Login_Activity.class);
				intent.putExtra("type", ZalleRen_Login_Type.PASSWORD);
				mActivity.startActivity(intent);
			}else{
				//修改密码
				Intent intent = new Intent(mActivity, ZalleRen_Login_Activity.class);
				intent.putExtra("type", ZalleRen_Login_Type.PASSWORD_PHONE);
				intent.putExtra("mobile", mUserMobileStr);
				mActivity.startActivity(intent);
			}
		}
		if(view==mBindPhoneRv){
			if(!isBindPhone){
				Intent intent = new Intent(mActivity, ZalleRen_Login_Activity.class);
				intent.putExtra("type", ZalleRen_Login_Type.BIND_PHONE);
				mActivity.startActivity(intent);
			}else{
				HY_ToastUtils.show(mActivity, "该账号已绑定手机号");
			}
		}
		// The real-name screen opens regardless of the phone-binding state.
		if(view==mRealNameRv) {
			Intent intent = new Intent();
			intent.setClass(mActivity, ZalleRen_Login_Activity.class);
			intent.putExtra("type", ZalleRen_Login_Type.AUTHENTICATION_FLOAT);
			mActivity.startActivity(intent);
		}
		if(view==mChangePhoneRv){
			// Changing the phone is only offered when one is bound; otherwise a toast explains why
			// nothing opens.
			if(isBindPhone){
				Intent intent = new Intent(mActivity, ZalleRen_Login_Activity.class);
				intent.putExtra("type", ZalleRen_Login_Type.CHANGE_BIND_PHONE);
				intent.putExtra("mobile", mUserMobileStr);
				mActivity.startActivity(intent);
			}else{
				HY_ToastUtils.show(mActivity,"您还未绑定手机号");
			}
		}
	}
}
