/*
 * Result of Tencent_CheckPay.checkPayInfo: onSuccess or onFail.
 */
package com.zalleren;

public interface Tencent_CheckPayCallback {
	public void onSuccess();
	public void onFail();
}
