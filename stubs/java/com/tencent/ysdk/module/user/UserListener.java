package com.tencent.ysdk.module.user;

/**
 * Stand-in for Tencent YSDK's user listener (Tencent's YSDK sign-in and billing service is not
 * rebuilt here): receives each sign-in result on the main thread.
 */
public interface UserListener {
    void OnLoginNotify(UserLoginRet ret);
}
