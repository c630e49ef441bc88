/*
 * Volley request that sends a prebuilt form string as its body and parses the reply into a
 * JSONObject.
 */
package com.hy.gametools.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONObject;

/**
 * 以表单方式提交 params（a=1&b=2），应答为 json 对象
 */
public class MyJsonObjectRequest extends JsonRequest<JSONObject> {

	public MyJsonObjectRequest(int method, String url, String params,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, params, listener, errorListener);
	}

	@Override
	public String getBodyContentType() {
		// Declares a form body even though the class extends JsonRequest. The params string must
		// already be encoded, like a=1&b=2.
		return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the response's Content-Type header, falling back to
			// PROTOCOL_CHARSET. Any decoding or JSON error becomes a ParseError, which reaches the
			// error listener.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
			return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}
}
