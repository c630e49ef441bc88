package com.tencent.ysdk.module.pay;

/**
 * Stand-in for Tencent YSDK's recharge listener (Tencent's YSDK sign-in and billing service is not
 * rebuilt here): receives each recharge result on the main thread.
 */
public interface PayListener {
    void OnPayNotify(PayRet ret);
}
