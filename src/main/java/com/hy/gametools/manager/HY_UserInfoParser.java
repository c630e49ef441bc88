/*
 * Turns the gateway's JSON reply into a ResponseResultVO for the parse hook of HttpUtils.doPost. A
 * reply without "code" counts as failure "1". Text that is not JSON gives code "1" and a
 * parse-error message instead of throwing.
 */
package com.hy.gametools.manager;

import com.hy.gametools.utils.ResponseResultVO;
import com.hy.gametools.utils.ResultJsonParse;

import org.json.JSONObject;

/**
 * 解析 u9 网关应答 {"transType":"...","code":"0","message":"...","orderId":"..."}
 */
public class HY_UserInfoParser implements ResultJsonParse {

	@Override
	public ResponseResultVO parseJsonByUrl(String json) {
		ResponseResultVO vo = new ResponseResultVO();
		try {
			JSONObject obj = new JSONObject(json);
			vo.transType = obj.optString("transType");
			vo.responseCode = obj.optString("code", "1");
			vo.message = obj.optString("message");
			vo.orderId = obj.optString("orderId");
		} catch (Exception e) {
			vo.responseCode = "1";
			vo.message = "数据解析异常";
		}
		return vo;
	}
}
