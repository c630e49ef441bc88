package com.mironia.net;

/**
 * Parser contract that turns a reply body into a ResponseResultVO; HY_UserInfoParser implements
 * it.
 */
public interface ResultJsonParse {
	ResponseResultVO parseJsonByUrl(String json);
}
