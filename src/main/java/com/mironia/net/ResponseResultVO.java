/*
 * Parsed server reply with public mutable fields; toString leaves out data, so logging it omits
 * the payload.
 */
package com.mironia.net;

/**
 * 服务器应答：status 为 0 表示成功，data 为 json 文本
 */
public class ResponseResultVO {
	public int status;
	public String message;
	public String data;

	@Override
	public String toString() {
		return "status=" + status + ",message=" + message;
	}
}
