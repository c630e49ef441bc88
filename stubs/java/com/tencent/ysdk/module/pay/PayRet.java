package com.tencent.ysdk.module.pay;

/**
 * Stand-in for Tencent YSDK's recharge result (Tencent's YSDK sign-in and billing service is not
 * rebuilt here). ret is eFlag.Succ when the cashier ran; payState then tells paid from cancelled.
 */
public class PayRet {
    public static final int PAYSTATE_PAYSUCC = 0;
    public static final int PAYSTATE_PAYCANCEL = 1;

    public int ret;
    public String msg;
    public int payState;
    /** Game currency credited (the recharge's saveValue when paid). */
    public int realSaveNum;
}
