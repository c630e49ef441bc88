/*
 * Runs the SDK's account-and-password login screen and its auto-login screen. init builds the
 * account form, fills in the last account and its stored password, and sends clicks to onClick,
 * which calls loginHandle for password login (type 0) or one-key registration (type 2).
 * initIsLogin reads the saved session through getUserInfo, then checks it with checkToken or falls
 * back to loginHandle type 1 with stored credentials. Each successful login saves the session
 * through setUserInfo and the account/password pair through storageAccountInfo, then calls
 * mLoginCallback and finishes the activity. For auto-login, TimeCount, isTimeOver, isLogout and
 * mUser make success go out only after both the three-second timer and the user data are ready.
 */
package com.mironia.activity.login;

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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hy.game.toutiao.HY_TouTiaoTrack;
import com.hy.gametools.manager.HY_Constants;
import com.hy.gametools.start.CheckAfter;
import com.hy.gametools.utils.HyLog;
import com.mironia.activity.floats.ZalleRen_FloatCustomerService;
import com.mironia.activity.floats.ZalleRen_ServiceTermActivity;
import com.mironia.manager.ZalleRen_AccountInfo;
import com.mironia.manager.ZalleRen_Callback;
import com.mironia.manager.ZalleRen_HttpCallback;
import com.mironia.manager.ZalleRen_LoginCallBack;
import com.mironia.manager.ZalleRen_SDK;
import com.mironia.manager.ZalleRen_User;
import com.mironia.utils.HY_JsonResolve;
import com.mironia.utils.HY_Log;
import com.mironia.utils.HY_ProgressUtil;
import com.mironia.utils.HY_ToastUtils;
import com.mironia.utils.HY_Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor only stores references. Either init or initIsLogin must run before any click
 * arrives, because the views are looked up there. One onClick serves every clickable view, so each
 * view is told apart by reference.
 */
public class ZalleRen_Login_Common implements View.OnClickListener{
    private Activity mActivity;
    private EditText mEditUser;
    private EditText mEditPassword;
    private Button mLoginBtn;
    private TextView mGoPhoneBtn;
    private ImageView more_account;
    private ImageView delect_password;
    /**
     * Holds the account and the password value sent with the login request. After a restore from
     * storage the password is the stored value, not the text the user typed.
     */
    private ZalleRen_AccountInfo mAccountInfo;
    /**
     * Filled from saved data, from checkToken's input or from a login response. While it is null,
     * TimeCount.onFinish reports nothing.
     */
    private ZalleRen_User mUser;
    private ZalleRen_LoginCallBack mLoginCallback;
    /**
     * The dialog opened by showProgressDig. Both the success and the failure path close it.
     */
    private ProgressDialog prd;
    private TextView mQuickLoginBtn;
    private ImageView mBackCommon;
    private ImageView mContactCustomer;
    private ImageView mHyLogo;
    private TextView tvTitleCenter;
    private RelativeLayout titleLayout;
    private String userId;

    private String userName ;
    private String uid;
    private String token;
    private String session_id;
    private String mobile;
    private String bbs_url;
    private String bbs_referer;
    private String bbs_prc_url;
    /**
     * Set by doLogout so that a timer still running cannot report a login after the user has
     * switched account.
     */
    private boolean isLogout = false;
    /**
     * Becomes true when the three-second timer ends. In the type 1 success path the callback fires
     * at once only if this is already true.
     */
    private boolean isTimeOver = false;
    /**
     * Read from the "is_create" field of the response. A value of 1 marks a newly created account
     * and triggers the creation report.
     */
    private int is_create = 0;
    /**
     * The "password" field returned by one-key registration. It becomes the password saved for
     * that account.
     */
    private String password;
    private ListView lv;
    private PopupWindow popupWindow;
    /**
     * The stored account-to-password map, parsed when the popup last opened. The popup adapter's
     * callbacks read passwords from it.
     */
    private JSONObject accountJson;
    private Button switch_account;
    /**
     * 是否勾选同意用户协议
     */
    protected boolean isUserAgreementCheck;
    protected ImageView mUserAgreementImg;
    /**
     * 勾选用户协议提示信息
     */
    private TextView mUserAgreementTv;
    /**
     * The agreement link and the password-login path use code 1, while the quick-login path uses
     * code 4. The two kinds of return from the terms page therefore carry different request codes.
     */
    private final int REQUESTCODE_TO_OTHER = 1;
    private final int REQUESTCODE_TO_AGREEMENT = 4;

    public ZalleRen_Login_Common(Activity mActivity, ZalleRen_LoginCallBack loginCallBack) {
        this.mActivity = mActivity;
        this.mLoginCallback = loginCallBack;
    }
    /**
     * Every view is looked up before getAccountInfo runs at the end, because that method writes
     * into the edit fields.
     */
    public void init(int from) {
        mAccountInfo = new ZalleRen_AccountInfo();
        mActivity.setContentView(HY_Utils.getLayoutId(mActivity, "zalleren_login_activity_common"));
        titleLayout = (RelativeLayout) mActivity.findViewById(HY_Utils.getId(mActivity,"hy_dialog_title_layout"));
        tvTitleCenter = (TextView) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_dialog_title_center"));
        mHyLogo = (ImageView) mActivity.findViewById(HY_Utils.getId(mActivity,"hy_dialog_title_logo_img"));
        mContactCustomer = (ImageView) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_customer_service_img"));

        // When the info is hidden, the logo title bar is hidden and the plain centred title is
        // shown. The customer-service icon is hidden and gets no listener, so its branch in
        // onClick cannot fire.
        if(HY_Constants.isHideHyInfo){
            titleLayout.setVisibility(View.INVISIBLE);
            tvTitleCenter.setVisibility(View.VISIBLE);
            mContactCustomer.setVisibility(View.INVISIBLE);
        }else{
            mHyLogo.setImageResource(HY_Utils.getDrawableId(mActivity,"zalleren_login_logo"));
            mContactCustomer.setVisibility(View.VISIBLE);
            mContactCustomer.setOnClickListener(this);
        }

        mLoginBtn = (Button) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_login_btn"));
        mLoginBtn.setOnClickListener(this);

        mQuickLoginBtn = (TextView) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_login_quick_tv"));
        mQuickLoginBtn.setOnClickListener(this);

        mGoPhoneBtn = (TextView) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_register_phone_tv"));
        mGoPhoneBtn.setOnClickListener(this);

        mEditUser = (EditText) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_edit_user"));
        mEditPassword = (EditText) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_edit_password"));
        // Each field is capped at 32 characters, and MaxTextLengthFilter is given the message to
        // show when the cap is reached.
        mEditUser.setFilters(new InputFilter[] {new MaxTextLengthFilter(mActivity,32,"账号不能超过32位")});
        mEditPassword.setFilters(new InputFilter[] {new MaxTextLengthFilter(mActivity,32,"密码不能超过32位")});

        more_account = (ImageView) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_login_account_more_btn"));
        more_account.setOnClickListener(this);

        delect_password = (ImageView) mActivity.findViewById(HY_Utils.getId(mActivity, "hy_login_delect_psd_btn"));
        delect_password.setOnClickListener(this);

        mUserAgreementImg = (ImageView) mActivity.findViewById(HY_Utils.getId(mActivity,"hy_login_user_argrement_img"));
        mUserAgreementImg.setOnClickListener(this);
        // The box starts checked once "isFirstRegister" has been stored. That happens after any
        // login attempt made with the box checked.
        if(HY_Utils.getData(mActivity,"isFirstRegister",false)){
            mUserAgreementImg.setImageResource(HY_Utils.getDrawableId(mActivity,"hy_login_argrement_selected"));
            isUserAgreementCheck = true;
        }
        mUserAgreementTv = (TextView) mActivity.findViewById(HY_Utils.getId(mActivity,
                "hy_login_agree_tv"));
        // The last four characters of the label become a green, clickable link. For a 14-character
        // label the spans cover positions 10 to 14.
        SpannableString spannableString = new SpannableString(mUserAgreementTv.getText().toString());
        spannableString.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent agreement = new Intent(mActivity, ZalleRen_ServiceTermActivity.class);
                        agreement.putExtra("url", "https://sdk.vendor.example/h5game/userAgreement.html");
                        mActivity.startActivityForResult(agreement,REQUESTCODE_TO_OTHER);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // super is not called here, so ClickableSpan's default link colour and
                        // underline are never applied. The colour comes only from the
                        // ForegroundColorSpan added below.
                        ds.setLinearText(false);
                    }
                },
                spannableString.length() - 4, spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(HY_Utils.getId(mActivity, "hy_text_color_green", "color"))), spannableString.length() - 4,spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mUserAgreementTv.setText(spannableString);
        // A ClickableSpan receives taps only with LinkMovementMethod. The transparent highlight
        // removes the background flash when the link is pressed.
        mUserAgreementTv.setMovementMethod(LinkMovementMethod.getInstance());
        mUserAgreementTv.setHighlightColor(Color.TRANSPARENT);

        getAccountInfo();
    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps are dropped, so one tap cannot start two logins or two activities.
        if (HY_Utils.isFastDoubleClick()) {
            return;
        }

        // The checks run in order: an empty account first, then a password shorter than 6
        // characters (5 is rejected, 6 passes). The warning text comes from a string resource and
        // falls back to a literal if the lookup throws.
        if (v == mLoginBtn) {
            if (TextUtils.isEmpty(mEditUser.getText())) {
                HY_ToastUtils.show(mActivity, "请输入账号密码");
                return;
            }
            if(mEditPassword.getText().length() < 6){
                try{
                    String passwordMax = HY_Utils.getString(mActivity,"u9pay_max_password_show");
                    HY_ToastUtils.show(mActivity,passwordMax);
                }catch (Exception e){
                    HY_ToastUtils.show(mActivity,"密码长度须大于6位");
                }
                return;
            }
            // With the agreement unchecked, no login starts. The terms page opens with isLoginCome
            // set instead.
            if(isUserAgreementCheck){
                loginHandle(0,"");
                // The flag is stored as soon as the request starts, before any reply, so the next
                // init shows the box already checked.
                HY_Utils.storageData(mActivity,"isFirstRegister",true);
            }else{
                Intent agreement = new Intent(mActivity, ZalleRen_ServiceTermActivity.class);
                agreement.putExtra("url","https://sdk.vendor.example/h5game/userAgreement.html" );
                //login 页面跳转 需要告诉HYGame_ServiceTermActivity
                agreement.putExtra("isLoginCome",true);
                mActivity.startActivityForResult(agreement, REQUESTCODE_TO_OTHER);
            }
        }
        if(v == more_account){
            HY_Log.d("更多账号");
            getPopWindowView();
        }
        if(v == delect_password){
            HY_Log.d("清除密码");
            mEditPassword.setText("");
        }

        // The current activity is finished and the login activity starts again in phone-login
        // mode.
        if(v == mGoPhoneBtn){
            Intent goPhone = new Intent();
            goPhone.setClass(mActivity,ZalleRen_Login_Activity.class);
            goPhone.putExtra("type", ZalleRen_Login_Type.LOGIN_PHONE);
            goPhone.putExtra("isPhone",true);
            mActivity.finish();
            mActivity.startActivity(goPhone);
        }
        if (v == mQuickLoginBtn) {
            if(isUserAgreementCheck){
                loginHandle(2,"");
                HY_Utils.storageData(mActivity,"isFirstRegister",true);
            }else{
                Intent agreement = new Intent(mActivity, ZalleRen_ServiceTermActivity.class);
                agreement.putExtra("url","https://sdk.vendor.example/h5game/userAgreement.html" );
                agreement.putExtra("isLoginCome",true);
                mActivity.startActivityForResult(agreement, REQUESTCODE_TO_AGREEMENT);
            }
        }
        // switch_account is assigned only in initIsLogin, so this branch is reachable only on the
        // auto-login screen.
        if (v == switch_account) {
            doLogout();
        }
        if(v == mBackCommon){
            Intent backCommon = new Intent();
            backCommon.setClass(mActivity,ZalleRen_Login_Activity.class);
            backCommon.putExtra("type", ZalleRen_Login_Type.LOGIN_COMMON);
            mActivity.finish();
            mActivity.startActivity(backCommon);
        }
        if(v == mContactCustomer){
            // Opens the customer-service page without a logged-in user, adding a device query
            // parameter to the base address.
            String urlQycs = com.mironia.utils.HY_Constants.URL_QYCS_HY +"?device=android";
            HyLog.d("登录页匿名访问客服系统url=="+urlQycs);
            Intent mIntent = new Intent();
            mIntent.setClass(mActivity, ZalleRen_FloatCustomerService.class);
            mIntent.putExtra("url",urlQycs);
            mActivity.startActivity(mIntent);
        }
        // Each tap flips both the flag and the checkbox image.
        if(v == mUserAgreementImg){
            if(!isUserAgreementCheck){
                mUserAgreementImg.setImageResource(HY_Utils.getDrawableId(mActivity,"hy_login_argrement_selected"));
                isUserAgreementCheck = true;
            }else{
                mUserAgreementImg.setImageResource(HY_Utils.getDrawableId(mActivity,"hy_login_argrement_uncheck"));
                isUserAgreementCheck = false;
            }
        }
    }
    /**
     * Leaves the flag as it is and only redraws the image to match it, so code that sets the
     * protected flag directly can bring the image back in line.
     */
    protected void setUserAgreement(){
        if(isUserAgreementCheck){
            mUserAgreementImg.setImageResource(HY_Utils.getDrawableId(mActivity,"hy_login_argrement_selected"));
            isUserAgreementCheck = true;
        }else{
            mUserAgreementImg.setImageResource(HY_Utils.getDrawableId(mActivity,"hy_login_argrement_uncheck"));
            isUserAgreementCheck = false;
        }
    }
    /**
     * 保存账号密码
     */
    private void storageAccountInfo(){
        // "Account" holds only the most recent account, which getAccountInfo uses to fill the
        // form.
        if(!TextUtils.isEmpty(mAccountInfo.getAccount())){
            HY_Utils.storageData(mActivity,"Account", mAccountInfo.getAccount());
        }
        // "AccountInfo" is a JSON object that maps each account to its password value. Putting an
        // existing account overwrites its entry, so {"a":"x"} plus account b with y gives
        // {"a":"x","b":"y"}. If the JSON cannot be parsed, nothing is saved.
        if(!TextUtils.isEmpty(mAccountInfo.getAccount()) || !TextUtils.isEmpty(mAccountInfo.getPassword())){
            JSONObject accountInfo;
            try {
                String accountInfoStr = HY_Utils.getData(mActivity,"AccountInfo","");
                if(!TextUtils.isEmpty(accountInfoStr)){
                    accountInfo = new JSONObject(accountInfoStr);
                }else {
                    accountInfo = new JSONObject();
                }
                accountInfo.put(mAccountInfo.getAccount(),mAccountInfo.getPassword());
                HY_Utils.storageData(mActivity,"AccountInfo",accountInfo);
                HY_Log.d("用户名密码存储成功");
                HY_Log.d("账号:" +mAccountInfo.getAccount());
            } catch (JSONException e) {
                HY_Log.e("用户密码信息存储异常");
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取账号密码
     */
    private void getAccountInfo(){
        // Runs only when a last account was saved. The account goes into the field and into
        // mAccountInfo, and its password is looked up under that account in "AccountInfo".
        if(!TextUtils.isEmpty(HY_Utils.getData(mActivity,"Account",""))){
            String password = "";
            if(mEditUser != null){
                mEditUser.setText(HY_Utils.getData(mActivity,"Account",""));
            }
            mAccountInfo.setAccount(HY_Utils.getData(mActivity,"Account",""));
            JSONObject accountInfo = null;
            try {
                // Missing or unreadable JSON, or an account absent from the map, throws here. The
                // password then stays empty and the field is cleared, while mAccountInfo keeps
                // whatever password it had.
                accountInfo = new JSONObject(HY_Utils.getData(mActivity,"AccountInfo",""));
                password = accountInfo.getString(HY_Utils.getData(mActivity,"Account",""));
                mAccountInfo.setPassword(password);
            } catch (JSONException e) {
                HY_Log.e("密码获取异常");
                e.printStackTrace();
            }
            // On the auto-login layout the edit fields are never looked up, so only mAccountInfo
            // is filled, which is what loginHandle type 1 sends.
            if(mEditPassword != null){
                mEditPassword.setText(password);
            }else{
                try{
                    if(delect_password != null){
                        delect_password.setVisibility(View.INVISIBLE);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    HY_Log.e("img error1:"+e.toString());
                }
            }
        }else{
            try{
                if(more_account != null){
                    more_account.setVisibility(View.INVISIBLE);
                }
                if(delect_password != null){
                    delect_password.setVisibility(View.INVISIBLE);
                }
                HY_Log.i("登录账号获取为空 或者失败");
            }catch(Exception e){
                e.printStackTrace();
                HY_Log.e("img error2:"+e.toString());
            }
        }
    }

    /**
     * @param loginType 登录类型
     *                    0：帐号密码登录
     *                    1：直接登录
     *                    2：一键注册登录
     */
    protected void loginHandle(final int loginType, String account) {
        // Each type sets the URL and credentials, then all three share one request and one
        // callback. loginType is final so the callback can branch on it.
        String loginUrl = "";
        switch (loginType) {
            case 0:
                showProgressDig("正在登录中...");
                loginUrl = com.mironia.utils.HY_Constants.URL_LOGIN;
                mAccountInfo.setAccount(mEditUser.getText().toString());
                // If mAccountInfo already holds a password and the field still shows exactly that
                // value, it is the stored value and is sent unchanged. Any other text goes through
                // getMD5Hex. For example, a prefilled stored value left untouched is sent as is,
                // while typing "secret1" sends getMD5Hex("secret1").
                if(!TextUtils.isEmpty(mAccountInfo.getAccount())){
                    if(!TextUtils.isEmpty(mAccountInfo.getPassword())){
                        if(mAccountInfo.getPassword().equals(mEditPassword.getText().toString())){
                            HY_Log.d("密码没变");
                        }else{
                            mAccountInfo.setPassword(HY_Utils.getMD5Hex(mEditPassword.getText().toString()));
                        }
                    }else{
                        mAccountInfo.setPassword(HY_Utils.getMD5Hex(mEditPassword.getText().toString()));
                    }
                }else{
                    mAccountInfo.setPassword(HY_Utils.getMD5Hex(mEditPassword.getText().toString()));
                }
                break;
            case 1:
                try{
                    // The timer is a single three-second delay. Its onFinish and the success
                    // callback together decide when the success callback runs.
                    TimeCount timeCount = new TimeCount(3000,3000);
                    timeCount.start();
                }catch (Exception e){
                    HY_Log.e("计时器异常");
                }
                loginUrl = com.mironia.utils.HY_Constants.URL_LOGIN;
                // Type 1 needs a saved account. Without one, the user is logged out, shown a
                // message and the screen closes before any request is made.
                if(!TextUtils.isEmpty(HY_Utils.getData(mActivity,"Account",""))){
                    try{
                        getAccountInfo();
                    }catch (Exception e){
                        HY_Log.e("登录信息获取失败:"+e.toString());
                    }
                }else{
                    doLogout();
                    HY_ToastUtils.show(mActivity,"用户信息异常,请重新登录");
                    mActivity.finish();
                    return;
                }
                break;
            case 2:
                showProgressDig("正在登录中...");
                //一键注册登录
                loginUrl = com.mironia.utils.HY_Constants.URL_ONEKEYREGISTER;
                break;
            default:
                break;
        }
        HY_Log.d("登录类型:"+loginType);
        ZalleRen_LoginHttp httpGetData = new ZalleRen_LoginHttp();
        httpGetData.startWork(mActivity, loginUrl,mAccountInfo,null,new ZalleRen_HttpCallback() {
            @Override
            public void onSuccess(ZalleRen_User user, String response) {
                // The session fields are saved first so that a later initIsLogin can restore them.
                setUserInfo(user);
                switch (loginType){
                    case 0:
                        isLogout = false;
                        // The account is replaced by the username from the server before saving,
                        // so the key in "AccountInfo" matches that name.
                        mAccountInfo.setAccount(user.getUserName());
                        storageAccountInfo();
                        HY_Utils.storageData(mActivity,"isLogin",true);
                        mUser = user;
                        HY_ProgressUtil.dismiss(prd);
                        try {
                            // If "is_create" is missing, the previous value is kept (0 at start),
                            // so no creation report is made.
                            JSONObject jsonObject = new JSONObject(response);
                            is_create = jsonObject.getInt("is_create");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(is_create == 1){
                            HY_TouTiaoTrack.setTouTiaoCreate(user.getUserId());
                            HY_Log.d("直接登录注册上报头条");
                        }

                        // When real-name checks are on and HY_Utils.realName returns true, the
                        // activity restarts in authentication mode. The return skips the success
                        // callback in that case.
                        if("1".equals(com.mironia.utils.HY_Constants.OPEN_REAL_NAME_AUTH)){
                            if(HY_Utils.realName(mActivity,mUser.getUserName())){
                                Intent realName = new Intent();
                                realName.setClass(mActivity, ZalleRen_Login_Activity.class);
                                realName.putExtra("type", ZalleRen_Login_Type.AUTHENTICATION);
                                mActivity.finish();
                                mActivity.startActivity(realName);
                                return;
                            }
                            mLoginCallback.onLoginSuccess(user);
                            mActivity.finish();
                        }else{
                            mLoginCallback.onLoginSuccess(user);
                            mActivity.finish();
                        }

                        break;
                    case 1:
                        isLogout = false;
                        mAccountInfo.setAccount(user.getUserName());
                        storageAccountInfo();
                        HY_Utils.storageData(mActivity,"isLogin",true);
                        if("1".equals(com.mironia.utils.HY_Constants.OPEN_REAL_NAME_AUTH)){
                            com.mironia.utils.HY_Constants.realNameJson = HY_Utils.getData(mActivity,"RealName_Data","");
                        }
                        mUser = user;
                        HY_ProgressUtil.dismiss(prd);
                        // If the timer has not ended yet, nothing is reported here. Its onFinish
                        // reports instead, because mUser is now set and isLogout is false.
                        if(isTimeOver){
                            mLoginCallback.onLoginSuccess(user);
                            mActivity.finish();
                        }
                        break;
                    case 2:
                        // "pwd" is read first. If it is missing, the exception also skips the
                        // "is_create" and "password" reads, leaving is_create unchanged from
                        // before and the password sent with the request unchanged.
                        String password = "";
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            password = jsonObject.getString("pwd");
                            is_create = jsonObject.getInt("is_create");
                            ZalleRen_Login_Common.this.password = jsonObject.getString("password");
                            mAccountInfo.setPassword(ZalleRen_Login_Common.this.password);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        isLogout = false;
                        mAccountInfo.setAccount(user.getUserName());
                        storageAccountInfo();
                        HY_Utils.storageData(mActivity,"isLogin",true);
                        mUser = user;
                        HY_ProgressUtil.dismiss(prd);
                        // 一键登录如果是新用户表示注册成功 进行头条上报

                        if(is_create == 1){
                            HY_TouTiaoTrack.setTouTiaoCreate(user.getUserId());
                            HY_Log.d("一键注册上报头条");

                            if("1".equals(com.mironia.utils.HY_Constants.OPEN_REAL_NAME_AUTH)){
                                if(HY_Utils.realName(mActivity,mUser.getUserName())){
                                    Intent realName = new Intent();
                                    realName.setClass(mActivity, ZalleRen_Login_Activity.class);
                                    realName.putExtra("type", ZalleRen_Login_Type.AUTHENTICATION);
                                    mActivity.finish();
                                    mActivity.startActivity(realName);
                                    return;
                                }
                                mLoginCallback.onLoginSuccess(user);
                                mActivity.finish();
                            }else{
                                mLoginCallback.onLoginSuccess(user);
                                mActivity.finish();
                            }
                        }else{
                            mActivity.finish();
                            Intent realName = new Intent();
                            realName.setClass(mActivity, ZalleRen_Login_Activity.class);
                            realName.putExtra("type", ZalleRen_Login_Type.SHOW);
                            realName.putExtra("account",user.getUserName());
                            realName.putExtra("password",password+"");
                            mActivity.startActivity(realName);
                        }
                        break;
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                HY_ProgressUtil.dismiss(prd);
                mLoginCallback.onLoginFailed(1,msg);
                HY_ToastUtils.show(mActivity,msg);
                HY_Log.e("Loing_erro---->code:"+code+"#msg:"+msg);
                if(loginType != 0){
                    HY_Utils.storageData(mActivity,"isLogin",false);
                    mActivity.finish();
                }
            }
        });
    }

    /**
     * The views are found on the activity argument, while the rest of the class works on mActivity
     * from the constructor. A complete saved session is checked with checkToken; otherwise
     * auto-login type 1 runs with the stored credentials.
     */
    public void initIsLogin(Activity activity){
        mAccountInfo = new ZalleRen_AccountInfo();
        activity.setContentView(HY_Utils.getLayoutId(activity, "zalleren_login_activity_islogin"));
        switch_account = (Button) activity.findViewById(HY_Utils.getId(activity,"hy_login_switch_user"));
        switch_account.setVisibility(View.VISIBLE);
        switch_account.setOnClickListener(this);
        if(getUserInfo()){
            checkToken();
        }else{
            loginHandle(1,"");
        }
    }
    private void doLogout(){
        // isLogout is set first so that a running TimeCount cannot report success. The saved
        // account and password map are kept, so the form opened next is prefilled.
        isLogout = true;
        HY_Utils.storageData(mActivity, "isLogin",false);
        mActivity.finish();
        Intent intent = new Intent();
        intent.setClass(mActivity, ZalleRen_Login_Activity.class);
        intent.putExtra("type", ZalleRen_Login_Type.LOGIN_COMMON);
        mActivity.startActivity(intent);
    }

    /**
     * 存储用户登录信息
     *
     * @param user
     */
    private void setUserInfo(ZalleRen_User user){
        // The keys written here are the same ones getUserInfo reads. The picture URL is stored
        // under "bbs_prc_url". A storage exception is logged and the login carries on.
        if(user != null){
            try{
                HY_Utils.storageData(mActivity, "uid", user.getUid());
                HY_Utils.storageData(mActivity, "userId", user.getUserId());
                HY_Utils.storageData(mActivity, "userName", user.getUserName());
                HY_Utils.storageData(mActivity, "token", user.getToken());
                HY_Utils.storageData(mActivity,"session_id",user.getSessionId());

                HY_Utils.storageData(mActivity, "mobile", user.getMobile());
                HY_Utils.storageData(mActivity, "bbs_url", user.getBBSUrl());
                HY_Utils.storageData(mActivity, "bbs_referer", user.getBBSReferer());
                HY_Utils.storageData(mActivity, "bbs_prc_url", user.getQuiteImgUrl());
            }catch (Exception e){
                e.printStackTrace();
                HyLog.d("储存用户信息时发生异常");
            }
        }else{
            HY_ToastUtils.show(mActivity,"用户信息异常,请重新登录");
            doLogout();
        }

    }

    /**
     * 读取用户登录信息
     */
    private boolean getUserInfo(){
        HY_Log.d("开始读取用户信息");
        uid = HY_Utils.getData(mActivity, "uid","");
        userId = HY_Utils.getData(mActivity, "userId","");
        userName = HY_Utils.getData(mActivity, "userName","");
        token = HY_Utils.getData(mActivity, "token","");
        session_id = HY_Utils.getData(mActivity, "session_id","");
        mobile = HY_Utils.getData(mActivity, "mobile","");
        bbs_url = HY_Utils.getData(mActivity, "bbs_url","");
        bbs_referer = HY_Utils.getData(mActivity, "bbs_referer","");
        bbs_prc_url = HY_Utils.getData(mActivity, "bbs_prc_url","");

        // uid, userId, userName and token must all be present, or the saved session counts as
        // missing. session_id, mobile and the bbs fields may be empty.
        if(TextUtils.isEmpty(uid)){
            HY_Log.e("uid is null");
            return false;
        }
        if(TextUtils.isEmpty(userId)){
            HY_Log.e("userId is null");
            return false;
        }
        if(TextUtils.isEmpty(userName)){
            HY_Log.e("userName is null");
            return false;
        }
        if(TextUtils.isEmpty(token)){
            HY_Log.e("token is null");
            return false;
        }
        mUser = new ZalleRen_User();
        mUser.setUid(uid);
        mUser.setUserId(userId);
        mUser.setUserName(userName);
        mUser.setToken(token);
        mUser.setSessionId(session_id);
        mUser.setMobile(mobile);
        mUser.setBBSUrl(bbs_url);
        mUser.setQuiteImgUrl(bbs_prc_url);

        // The rebuilt user is also placed in ZalleRen_SDK's static field.
        ZalleRen_SDK.mUser = mUser;
        return true;
    }

    private void getPopWindowView() {
        // The list shows the keys of the stored account map. An empty or unreadable map gives an
        // empty list.
        final List<String> accountData = new ArrayList<>();
        String[] accountNames = null;
        String json = HY_Utils.getData(mActivity, "AccountInfo","");
        if (!TextUtils.isEmpty(json)) {
            try {
                accountJson = new JSONObject(json);
                accountNames = HY_JsonResolve.getKeyString(accountJson);
            } catch (Exception e) {
                accountNames = null;
            }
        } else {
            accountNames = null;
        }
        if (accountNames != null) {
            for(int i= 0;i<accountNames.length;i++){
                accountData.add(accountNames[i]);
            }
        }
        lv = new ListView(mActivity);
        ZalleRen_Adapter adapter = new ZalleRen_Adapter(mActivity, accountData, json, new ZalleRen_Callback() {
            @Override
            public void onSuccess(String msg) {
                // Choosing an account fills both fields and mAccountInfo with its stored password,
                // so a login without edits sends that stored value unchanged.
                try {
                    HY_Log.d("当前账号:"+msg);
                    mEditPassword.setText(accountJson.getString(msg));
                    mEditUser.setText(msg);
                    mAccountInfo.setAccount(msg);
                    mAccountInfo.setPassword(accountJson.getString(msg));
                    popupWindow.dismiss();
                    HY_Log.d("msg:" + msg);
                } catch (JSONException e) {
                    HY_Log.e("用户信息设置异常");
                    e.printStackTrace();
                }
            }

            @Override
            public void onCannel() {
                // After an account is removed, the form goes back to the saved last account and
                // its password. If none is left, the more-accounts button is hidden.
                String accountCurr = HY_Utils.getData(mActivity,"Account","");
                String password = "";
                try {
                    if(!TextUtils.isEmpty(accountCurr)){
                        password = accountJson.getString(accountCurr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mEditUser.setText(accountCurr);
                mEditPassword.setText(password);
                mAccountInfo.setAccount(accountCurr);
                mAccountInfo.setPassword(password);
                // 删除账号后 更多账号按钮隐藏
                if(TextUtils.isEmpty(accountCurr)){
                    more_account.setVisibility(View.INVISIBLE);
                }
                popupWindow.dismiss();
            }

            @Override
            public void onFaile(int code, String msg) {
            }
        });
        lv.setAdapter(adapter);
        lv.setVerticalScrollBarEnabled(false);
        // Each tap toggles the popup. The first tap creates it under the account field at that
        // field's width. A tap while it is shown closes it and drops it. A tap while it exists but
        // is hidden shows it again.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(mActivity);
            popupWindow.setContentView(lv);
            popupWindow.setWidth(mEditUser.getWidth());
            popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.showAsDropDown(mEditUser,0,0);
            popupWindow.setOutsideTouchable(true);
        } else if (popupWindow.isShowing()) {
            HY_Log.i("popupWindow 不为空");
            popupWindow.dismiss();
            popupWindow = null;
        } else {
            popupWindow.showAsDropDown(mEditUser,0,0);
        }
    }

    /**
     * Both arguments are 3000, so it acts as a one-shot three-second delay. onTick does nothing.
     */
    class TimeCount  extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }
        @Override
        public void onTick(long millisUntilFinished) {
        }
        @Override
        public void onFinish() {//计时完毕时触发
            // The flag is set even when nothing is reported, so a success reply that arrives later
            // fires the callback itself.
            isTimeOver = true;
            if(mUser != null && !isLogout){
                if(mUser == null){
                    return;
                }
                HY_ProgressUtil.dismiss(prd);
                try{
                    mLoginCallback.onLoginSuccess(mUser);
                    mActivity.finish();
                }catch (Exception e){
                    e.printStackTrace();
                    HyLog.d("mUser为空，导致异常...");
                }
            }
        }
    }

    /**
     * 直接登录 验证token
     */
    private void checkToken(){
        // On success the timer starts, and after three seconds it reports the restored mUser. On
        // failure mUser is cleared so the timer cannot report it, and a type 1 login retries with
        // the stored credentials.
        final ZalleRen_CheckToken httpGetData = new ZalleRen_CheckToken(mActivity);
        httpGetData.startWork(mUser, new CheckAfter<String>() {
            @Override
            public void afterSuccess(String result) {
                HY_Log.d("HYGame登录验证成功开始计时器");
                try{
                    TimeCount timeCount = new TimeCount(3000,3000);
                    timeCount.start();
                }catch (Exception e){
                    HY_Log.e("计时器异常");
                }
            }

            @Override
            public void afterFailed(String errorMsg, Exception e) {
                HY_Log.d("HYGame登录验证失败");
                mUser = null;
                loginHandle(1,"");
            }
        });
    }

    private void showProgressDig(String text) {
        // Cancelling only closes the dialog and logs it. The request keeps running and its result
        // is still handled.
        prd = HY_ProgressUtil.showByString(mActivity, text, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                HY_Log.i("进度条取消");
            }
        });
    }
}
