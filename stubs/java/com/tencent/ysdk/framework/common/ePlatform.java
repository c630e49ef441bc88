package com.tencent.ysdk.framework.common;

/**
 * Stand-in for Tencent YSDK's platform enum (Tencent's YSDK sign-in and billing service is not
 * rebuilt here). {@link #val()} is the number a login record carries.
 */
public enum ePlatform {
    None(0), QQ(1), WX(2);

    private final int value;

    ePlatform(int value) {
        this.value = value;
    }

    public int val() {
        return value;
    }
}
