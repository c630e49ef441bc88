/*
 * Turns a reply body into a ResponseResultVO. Any JSON error gives status 1 with a parse-error
 * message, and data holds the data member as text, so an object comes back as its JSON string.
 */
package com.mironia.net;

import org.json.JSONObject;

/**
 * 解析 {"status":0,"message":"...","data":{...}}
 */
public class HY_UserInfoParser implements ResultJsonParse {

	@Override
	public ResponseResultVO parseJsonByUrl(String json) {
		ResponseResultVO vo = new ResponseResultVO();
		try {
			JSONObject obj = new JSONObject(json);
			// The default of 1 means a reply with no status never counts as success.
			vo.status = obj.optInt("status", 1);
			vo.message = obj.optString("message");
			vo.data = obj.optString("data");
		} catch (Exception e) {
			vo.status = 1;
			vo.message = "数据解析异常";
		}
		return vo;
	}
}
