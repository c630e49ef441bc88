package com.tencent.ysdk.module.user;

/**
 * Stand-in for Tencent YSDK's sign-in result / login record (Tencent's YSDK sign-in and billing
 * service is not rebuilt here). flag is eFlag.Succ for a signed-in account; platform is
 * ePlatform.val() (0 when signed out).
 */
public class UserLoginRet {
    public int flag;
    public String msg;
    public int platform;
    public String open_id;
    public String nick_name;
    public String pf;
    public String pf_key;
    private String accessToken;
    private String payToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getPayToken() {
        return payToken;
    }

    /** Filled by the stand-in YSDKApi. */
    public void setTokens(String accessToken, String payToken) {
        this.accessToken = accessToken;
        this.payToken = payToken;
    }
}
