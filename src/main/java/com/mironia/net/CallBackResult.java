/*
 * Mutable record of one network request, passed to UrlRequestCallBack. ZalleRen_InitHttp reads obj
 * as the parsed reply, and logs url and backString on errors.
 */
package com.mironia.net;

/**
 * 一次网络请求的结果
 */
public class CallBackResult {
	public int tag;
	public String url;
	public String param;
	public Object obj;
	public String backString;
}
