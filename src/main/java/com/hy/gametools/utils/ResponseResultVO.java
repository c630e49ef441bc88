/*
 * Adds a transaction type, response code and order id to the parent result; HY_UserInfoParser
 * fills them.
 */
package com.hy.gametools.utils;

public class ResponseResultVO extends com.mironia.net.ResponseResultVO {
	public String transType;
	public String responseCode;
	public String orderId;
}
