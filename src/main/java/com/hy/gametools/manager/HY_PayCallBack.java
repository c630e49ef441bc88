/*
 * Single payment result callback for HY_GameProxy.startPay. The codes are listed on the interface.
 */
package com.hy.gametools.manager;

/**
 * resultCode：0 成功，1 失败，2 取消，3 支付中
 */
public interface HY_PayCallBack {
	void onPayCallback(int resultCode, String resultDes);
}
