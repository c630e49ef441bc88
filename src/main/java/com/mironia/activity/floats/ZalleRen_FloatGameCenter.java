/*
 * Account-center screen opened from the floating menu. onCreate builds a full-screen portrait
 * layout and wires the click handlers, and every onResume reloads the user through
 * ZalleRen_GetUserInfo. A successful load fills the name and the forum entry, then starts two
 * requests: one decides whether the member-center row shows, and a POST with flag 2 fetches the
 * customer-service link, the website link and the saved avatar id into fields that later clicks
 * read. Clicks open web pages, open the login screen in logout or product-information mode, or
 * show an account-management dialog or an avatar picker whose choice is displayed and then posted
 * back. mUser is the shared state that several click branches need the user request to have filled
 * first.
 */
package com.mironia.activity.floats;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hy.gametool.other.HY_HttpCallback;
import com.hy.gametools.manager.HY_Constants;
import com.hy.gametools.manager.HY_RoleActionReportInfo;
import com.hy.gametools.utils.HY_UserInfoVo;
import com.hy.gametools.utils.HyLog;
import com.mironia.activity.login.ZalleRen_Login_Activity;
import com.mironia.activity.login.ZalleRen_Login_Type;
import com.mironia.dialog.floats.ZalleRen_DialogHeadPortraitFragment;
import com.mironia.manager.ZalleRen_HttpCallback;
import com.mironia.manager.ZalleRen_SDK;
import com.mironia.manager.ZalleRen_User;
import com.mironia.net.CallBackResult;
import com.mironia.net.ZalleRen_HttpUtils;
import com.mironia.net.HY_UserInfoParser;
import com.mironia.net.ResponseResultVO;
import com.mironia.net.UrlRequestCallBack;
import com.mironia.utils.HY_Log;
import com.mironia.utils.HY_ToastUtils;
import com.mironia.utils.HY_Utils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ZalleRen_FloatGameCenter extends Activity implements OnClickListener{
	private Activity mActivity;
	/**
	 * Assigned only in the success callback of getUserInfo, so it stays null until the first user
	 * request succeeds; the account-management, customer-service and avatar-upload paths check for
	 * that.
	 */
	private ZalleRen_User mUser;
	private HY_RoleActionReportInfo roleActionReportInfo;
	private Button logout;//退出登录、切换账号
	private View product_information_layout,go_bbs,contact_service_layout,xinyao_vip_layout,
	mFloatAccountManagerRv;//游戏信息，论坛，客服系统     新尧会员  账号管理按钮
	private TextView back_btn;//返回按钮
	private TextView user_name;
	private TextView tv_red_point;
	/**
	 * Created once in onCreate and reused for both the user-info request and the member-center
	 * request.
	 */
	private ZalleRen_GetUserInfo userInfo;
	/**
	 * Filled only by the flag-2 response when cs_url is non-empty, so until that reply arrives the
	 * customer-service page receives a null url extra.
	 */
	private String mCSUrlStr;
	private ImageView mAvatarImg;
	/**游戏官网地址及布局*/
	private String mGameWebsiteStr;
	private RelativeLayout mGameWebsiteRv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window feature and flags are set before super.onCreate and setContentView, because
		// requestWindowFeature has to run before any content is added.
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		mActivity = this;
		// Layouts and view ids are looked up by resource name at runtime through HY_Utils, so a
		// renamed resource fails at this lookup rather than at compile time.
		setContentView(HY_Utils.getLayoutId(this, "zalleren_float_account_center"));
		// Only constructed here; the request itself starts from onResume, which the activity
		// lifecycle runs after onCreate.
		userInfo = new ZalleRen_GetUserInfo();
		initView();
		}
		
		private void initView() {
			user_name = (TextView)findViewById(HY_Utils.getId(this, "hy_center_user_name"));
			back_btn = (TextView)findViewById(HY_Utils.getId(this, "u9pay_float_back_btn"));
			product_information_layout = findViewById(HY_Utils.getId(this, "u9pay_float_center_product_information_layout"));
			logout = (Button)findViewById(HY_Utils.getId(this, "u9pay_float_center_logout"));
			go_bbs = findViewById(HY_Utils.getId(this, "u9pay_float_center_product_bbs_layout"));
			contact_service_layout = findViewById(HY_Utils.getId(this, "u9pay_float_contact_service_layout"));
			xinyao_vip_layout = findViewById(HY_Utils.getId(this,"u9pay_float_center_xinyao_vip_layout"));
			tv_red_point = (TextView)findViewById(HY_Utils.getId(this,"red_point_xinyao_vip"));
			
			mFloatAccountManagerRv = findViewById(HY_Utils.getId(this,"u9pay_float_account_management_rv"));//账号管理
			
			mAvatarImg = (ImageView)findViewById(HY_Utils.getId(this,"hy_float_header_img"));//用户头像
			mAvatarImg.setOnClickListener(this);
			/**游戏官网布局*/
			mGameWebsiteRv = (RelativeLayout)findViewById(HY_Utils.getId(this,"u9pay_float_game_website_rv"));
			mGameWebsiteRv.setOnClickListener(this);
		
			// Official site and customer service start hidden when isHideHyInfo is set, and the
			// flag-2 response keeps the site row hidden then.
			if(HY_Constants.isHideHyInfo){ //配置了隐藏信息则隐藏官网和客服
				mGameWebsiteRv.setVisibility(View.GONE);
			    contact_service_layout.setVisibility(View.GONE);
			}
			
			back_btn.setOnClickListener(this);
			product_information_layout.setOnClickListener(this);
			logout.setOnClickListener(this);
			go_bbs.setOnClickListener(this);
			// The forum row becomes visible only in the getUserInfo success callback, and only
			// when the user has a non-empty BBS url.
			go_bbs.setVisibility(View.GONE);//默认隐藏论坛入口
			contact_service_layout.setOnClickListener(this);
			xinyao_vip_layout.setOnClickListener(this);
			mFloatAccountManagerRv.setOnClickListener(this);
		}
		
		
		/**
		 * 
		 * @Description 请求获取用户个人信息 
		 */
		private void getUserInfo(){
				// Each call sends a fresh request, so the name, forum row, member row and links
				// are refreshed every time onResume runs.
				userInfo.startWork(mActivity, com.mironia.utils.HY_Constants.URL_GETSERVER, new ZalleRen_HttpCallback() {
					@Override
					public void onSuccess(ZalleRen_User user, String msg) {
						HY_Log.d("><><><><><><");
						HY_Log.d("HY_Constants.OPEN_REAL_NAME_AUTH:"+com.mironia.utils.HY_Constants.OPEN_REAL_NAME_AUTH);
						mUser = user;
						user_name.setText(mUser.getUserName());
						if(TextUtils.isEmpty(mUser.getBBSUrl())){
							go_bbs.setVisibility(View.GONE);
						}else{
							go_bbs.setVisibility(View.VISIBLE);
						}
						
						// Called after mUser is assigned because getXinYaoVipInfo returns at once
						// while mUser is null.
						getXinYaoVipInfo();
						if(mUser!=null){
							Map<String, String> params = new HashMap<String, String>();
							params.put("guid", mUser.getUserId());
							params.put("token", mUser.getToken());
							// role_id is sent only when the SDK already holds reported role data;
							// otherwise only guid and token go out.
							if(ZalleRen_SDK.roleActionReportInfo!=null){
								params.put("role_id", ZalleRen_SDK.roleActionReportInfo.getRole_id());
							}
							// Flag 2 makes urlHttpRequest read cs_url, avatar_id and game_website
							// from the reply; the callback here only logs the outcome.
							urlHttpRequest(2, com.mironia.utils.HY_Constants.URL_CSURL_GAME, params, new HY_HttpCallback() {
								
								@Override
								public void onSuccess(String msg) {
									HY_Log.d("HY", "获取头像参数成功");
								}
								
								@Override
								public void onFailed(String code, String msg) {
									HY_Log.d("HY", "获取头像参数失败"+msg);
								}
							});
						}
					}
					@Override
					public void onFailed(String status, String msg) {
						// A failed user load closes the screen, so the other rows never show stale
						// or missing user data; the toast still uses this activity as its context.
						mActivity.finish();
						HY_ToastUtils.show(mActivity, msg);
					}
				});
		}
		
		private void getXinYaoVipInfo(){
		    if(mUser == null)
		    {
		        return;
		    }
			userInfo.startWork(mActivity, com.mironia.utils.HY_Constants.URL_XINYAO_VIP, new ZalleRen_HttpCallback() {
				
				@Override
				public void onSuccess(ZalleRen_User user, String msg) {
					// is_show decides the row and is_news the dot: for example is_show=1 and
					// is_news=0 shows the row with the dot INVISIBLE, so its space is kept, while
					// is_show=0 removes the row with GONE.
					if(user.getIs_show()==1){
						if(user.getIs_news()==1){//是否显示提醒红点
							tv_red_point.setVisibility(View.VISIBLE);
						}else{
							tv_red_point.setVisibility(View.INVISIBLE);
						}
						xinyao_vip_layout.setVisibility(View.VISIBLE);
					}else{
						xinyao_vip_layout.setVisibility(View.GONE);
					}
				}
				
				@Override
				public void onFailed(String status, String msg) {
				}
			});
		}

		@Override
		public void onClick(View v) {
			// The branches are separate ifs that compare the clicked view by identity, and the
			// views are distinct, so at most one branch runs per click.
			if(v == back_btn){
				mActivity.finish();
			}
			if(v == logout){
				Intent it = new Intent(mActivity, ZalleRen_Login_Activity.class);
				// The type value is read by ZalleRen_Login_Activity. Logout also finishes this
				// screen, while the product information branch leaves it open.
				it.putExtra("type", ZalleRen_Login_Type.LOGOUT);
				mActivity.startActivity(it);
				mActivity.finish();
			}
			if(v == product_information_layout){
				Intent it = new Intent(mActivity, ZalleRen_Login_Activity.class);
				it.putExtra("type", ZalleRen_Login_Type.PRODUCT_INFORMATION);
				mActivity.startActivity(it);
			}
			if(v == go_bbs){
				// This row is made visible only by the user-load success path, which has already
				// set mUser.
				if(!TextUtils.isEmpty(mUser.getBBSUrl())){
					Intent it = new Intent(mActivity, ZalleRen_FloatBBSActivity.class);
					it.putExtra("url", mUser.getBBSUrl());
					mActivity.startActivity(it);
				}else{
					com.hy.gametools.utils.HY_ToastUtils.show(mActivity, "该功能正在开发中...");
				}
			}
			if(v == contact_service_layout){
				//游戏客服系统点击事件
				if(mUser != null){
					HY_Log.d("悬浮球访问客服系统url=="+mCSUrlStr);
					Intent intent = new Intent();
		    		intent.setClass(mActivity, ZalleRen_FloatCustomerService.class);
		    		intent.putExtra("url", mCSUrlStr);
		    		mActivity.startActivity(intent);
				}
			}
			if (v == xinyao_vip_layout) {
				//心耀会员中心点击事件
				String memberCenterUrl = mUser.getMember_center()
						+ "?guid=" + mUser.getUserId() + "&token="
						+ mUser.getToken() + "&username="+ mUser.getUserName() +"&u9uid="+ HY_UserInfoVo.userId;
				
				// Re-read from the SDK's static field on every click, so role data reported after
				// this screen opened is still used.
				roleActionReportInfo = ZalleRen_SDK.roleActionReportInfo;
				if(roleActionReportInfo!=null){		
					String role_name = "";
	                if(!TextUtils.isEmpty(roleActionReportInfo.getRole_name())){
	                    try {
	                        // The one-argument URLEncoder.encode uses the platform default
	                        // charset; if it throws, role_name stays empty and the URL is still
	                        // opened.
	                        role_name = URLEncoder.encode(roleActionReportInfo.getRole_name());
	                    } catch (Exception e) {
	                    }
	                }
	                String avatar = "";
	                // An empty avatar, or the literal "Default", is replaced with a fixed default
	                // image URL that is appended without encoding; a custom avatar is encoded, and
	                // if encoding throws, the raw value assigned just before is used instead.
	                if(!TextUtils.isEmpty(roleActionReportInfo.getAvatar()) && !"Default".equals(roleActionReportInfo.getAvatar())){
	                    avatar = roleActionReportInfo.getAvatar();
	                    try {
	                        avatar = URLEncoder.encode(roleActionReportInfo.getAvatar());
	                    } catch (Exception e) {
	                    }
	                }else{
	                    avatar ="http://cdn.example/view/center/images/avatar.png?t=2019";
	                }
					
					memberCenterUrl += "&zoneid="+roleActionReportInfo.getZone_id()+"&roleid="+roleActionReportInfo.getRole_id()
					+"&rolename="+role_name
					+"&analyticid=cn_hy"
					+"&avatar="+avatar;
				}
				HY_Log.d("悬浮球访问心耀会员中心=="+mUser.getMember_center());
			
				Intent intent = new Intent();
				intent.setClass(mActivity, ZalleRen_FloatBBSActivity.class);
				intent.putExtra("url", memberCenterUrl);
				intent.putExtra("title", "心耀会员中心");
				mActivity.startActivity(intent);
				// Hides the dot locally as soon as the page opens; nothing here reports to the
				// server that it was seen.
				tv_red_point.setVisibility(View.INVISIBLE);
				}
			
			//账号管理
			if(v == mFloatAccountManagerRv)
			{
			    if(mUser == null)
	            {
	                return;
	            }
			    String userMobileStr = mUser.getMobile();
			    // A phone counts as bound when the mobile string is non-empty; that flag, the
			    // number and the user name travel to the dialog as fragment arguments.
			    boolean isBindPhone = !TextUtils.isEmpty(userMobileStr);
			    FragmentManager fm = getFragmentManager();
			    ZalleRen_FloatAccountManagerFragment df = new ZalleRen_FloatAccountManagerFragment(mActivity);
			    Bundle mBundle = new Bundle();
			    mBundle.putBoolean("isBindPhone", isBindPhone);
			    mBundle.putString("userMobileStr", userMobileStr);
			    mBundle.putString("userName", mUser.getUserName());
			    HyLog.d("HY", "isBindPhone="+isBindPhone+"-->Mobile="+userMobileStr);
			    
			    df.setArguments(mBundle);
			    df.show(fm, "show");
			}
			
			if(v == mAvatarImg)
			{
			    // The picker's success message is the chosen avatar id: it is shown at once and
			    // then uploaded, and a failure changes nothing.
			    ZalleRen_DialogHeadPortraitFragment df = new ZalleRen_DialogHeadPortraitFragment(mActivity, new HY_HttpCallback() {
			        
			        @Override
			        public void onSuccess(String msg) {
			            setUserAvatarImg(msg);
			            uploadAvatarPostion(msg);
			        }
			        
			        @Override
			        public void onFailed(String code, String msg) {
			            
			        }
			    });
			   
			    df.show(getFragmentManager(),"show");
			}
			
			//游戏官网
			if(v == mGameWebsiteRv)
			{
			    // mGameWebsiteStr stays null until a flag-2 reply with a non-empty game_website
			    // sets it, so a click before that passes a null url.
			    Intent intent = new Intent();
                intent.setClass(mActivity, ZalleRen_FloatBBSActivity.class);
                intent.putExtra("url", mGameWebsiteStr);
                intent.putExtra("title", "游戏官网");
                mActivity.startActivity(intent);
			}
		}
		
		/**
		 * Skips silently when no user is loaded or the id is empty; otherwise posts avatar_id,
		 * guid and token with flag 1, and the outcome is only logged.
		 */
		private void uploadAvatarPostion(String avatarId)
		{
		    if(mUser == null){
                return;
            }
            if(TextUtils.isEmpty(avatarId)){
                return;
            }
            
            Map<String, String> params = new HashMap<String, String>();
            params.put("avatar_id", avatarId);
            params.put("guid", mUser.getUserId());
            params.put("token", mUser.getToken());
            
            urlHttpRequest(1, com.mironia.utils.HY_Constants.URL_UPLOAD_AVATAR, params, new HY_HttpCallback() {
                
                @Override
                public void onSuccess(String msg) {
                    HY_Log.d("HY", "上传成功"+msg);
                }
                
                @Override
                public void onFailed(String code, String msg) {
                    HY_Log.d("HY", "上传失败"+msg);
                }
            });
		}
	
		
		
		/**
		 * @param paramsFlag 标记 1.图片上传接口  2.客服系统链接
		 */
		private void urlHttpRequest(final int paramsFlag,String url,Map<String, String> params,final HY_HttpCallback callBack){
	        // Posts the params and parses the reply with HY_UserInfoParser; paramsFlag 1 or 2
	        // selects how a status-0 reply is handled, and any other flag gets no callback.
	        ZalleRen_HttpUtils httpUtils = new ZalleRen_HttpUtils();
	        HY_UserInfoParser parser = new HY_UserInfoParser();
	        httpUtils.doPost(mActivity, url, params, new UrlRequestCallBack(){

	            @Override
	            public void urlRequestStart(CallBackResult result) {
	                HY_Log.d("HY","开始上传头像网络交互");
	            }

	            @Override
	            public void urlRequestEnd(CallBackResult result) {
	                // A null result or null result object produces no callback at all.
	                if(result != null && result.obj!=null){
	                    ResponseResultVO vo = (ResponseResultVO)result.obj;
	                    // Status 0 is success; any other status is reported to the caller as
	                    // onFailed with code "1" and the server message.
	                    if(vo.status == 0){
	                        HY_Log.d("HY","返回结果:"+vo.message);
	                        
	                        try {
	                            // data is parsed as JSON for both flags, so an unparsable body
	                            // reaches the catch below and neither callback fires.
	                            JSONObject dataJson = new JSONObject(vo.data);
	                            HY_Log.d("HY", "data==="+vo.data );
	                            if(1 == paramsFlag){
	                                callBack.onSuccess(vo.message);
	                            }else if(2 == paramsFlag){
	                                // getString throws JSONException when a key is absent, which
	                                // skips the remaining updates and the callback through the
	                                // catch.
	                                if(!TextUtils.isEmpty(dataJson.toString())){
	                                    //游戏客服系统链接
	                                    String cs_url = dataJson.getString("cs_url");
	                                    String avatar_id = dataJson.getString("avatar_id");
	                                    //游戏官网链接
                                        String game_website_url = dataJson.getString("game_website");
	                                    // An empty cs_url keeps any link stored by an earlier
	                                    // reply.
	                                    if(!TextUtils.isEmpty(cs_url)){
	                                        mCSUrlStr = cs_url;
	                                    }
	                                    /**头像*/
	                                    if(!TextUtils.isEmpty(avatar_id))
	                                    {
	                                        setUserAvatarImg(avatar_id);
	                                    }
	                                    /**游戏官网*/
                                        if(!TextUtils.isEmpty(game_website_url) && !HY_Constants.isHideHyInfo)
                                        {
                                            mGameWebsiteStr = game_website_url;
                                            mGameWebsiteRv.setVisibility(View.VISIBLE);
                                        }
                                        else
                                        {
                                            mGameWebsiteRv.setVisibility(View.GONE);
                                        }
	                                    callBack.onSuccess(vo.message);
	                                }
	                            }
	                        } catch (Exception e) {
	                            // Exceptions are only printed, so the caller's callback is never
	                            // told about a parse failure.
	                            e.printStackTrace();
	                        }
	                    }else{
	                        callBack.onFailed("1", vo.message);
	                    }
	                }
	            }

	            @Override
	            public void urlRequestException(CallBackResult result) {
	                // Network errors are only logged; neither callback method is called here.
	                HY_Log.e("HY", "urlRequestException:"+result.url+","+result.backString);
	            }
	        },parser);
	    }
		
		/**
		 * Maps ids "0" to "5" to the drawables personal_avatar_0 to personal_avatar_5; anything
		 * else, including null, falls back to avatar 0, so "3" shows personal_avatar_3 while "9"
		 * shows personal_avatar_0.
		 */
		private void setUserAvatarImg(String id)
		{
		    if("0".equals(id))
            {
                mAvatarImg.setImageResource(HY_Utils.getDrawableId(mActivity, "personal_avatar_0"));
            }
            else if("1".equals(id))
            {
                mAvatarImg.setImageResource(HY_Utils.getDrawableId(mActivity, "personal_avatar_1"));
            }
            else if("2".equals(id))
            {
                mAvatarImg.setImageResource(HY_Utils.getDrawableId(mActivity, "personal_avatar_2"));
            }
            else if("3".equals(id))
            {
                mAvatarImg.setImageResource(HY_Utils.getDrawableId(mActivity, "personal_avatar_3"));
            }
            else if("4".equals(id))
            {
                mAvatarImg.setImageResource(HY_Utils.getDrawableId(mActivity, "personal_avatar_4"));
            }
            else if("5".equals(id))
            {
                mAvatarImg.setImageResource(HY_Utils.getDrawableId(mActivity, "personal_avatar_5"));
            }
            else
            {
                mAvatarImg.setImageResource(HY_Utils.getDrawableId(mActivity, "personal_avatar_0"));
            }
		}
	
	
	@Override
	public void onBackPressed() {
		// Finishes the screen directly instead of calling super.onBackPressed.
		mActivity.finish();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		HY_Log.d("GameCenter--->onStop");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		HY_Log.d("GameCenter--->onDestroy");
	}
	@Override
	public void onResume() {
		super.onResume();
		// The user reload sits here rather than in onCreate, so it also runs when this screen
		// returns from the login, web or service pages it opens.
		getUserInfo();
		HY_Log.d("GameCenter--->onResume");
	}
	@Override
	public void onPause() {
		super.onPause();
		HY_Log.d("GameCenter--->onPause");
	}
	@Override
	public void onRestart() {
		super.onRestart();
		HY_Log.d("GameCenter--->onRestart");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		HY_Log.d("GameCenter--->onActivityResult");
	}

}
