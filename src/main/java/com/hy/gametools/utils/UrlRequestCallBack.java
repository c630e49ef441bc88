/*
 * The three stages of one request. Only one of end and exception follows a start.
 */
package com.hy.gametools.utils;

public interface UrlRequestCallBack {
	void urlRequestStart(CallBackResult result);

	void urlRequestEnd(CallBackResult result);

	void urlRequestException(CallBackResult result);
}
