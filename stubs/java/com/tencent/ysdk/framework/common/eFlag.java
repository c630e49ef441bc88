package com.tencent.ysdk.framework.common;

/**
 * Stand-in for Tencent YSDK's result flags (Tencent's YSDK sign-in and billing service is not
 * rebuilt here): only success and a general error.
 */
public class eFlag {
    public static final int Succ = 0;
    public static final int Error = -1;
}
