/*
 * Decodes a response body with the given charset and parses it as one JSON object; decoding and
 * parse errors go to the caller.
 */
package com.dorlavan.adsdk.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

public class ResponseUtil {

	/* 按指定字符集把返回数据解析为Json对象 */
	public static JSONObject getJsonObject(byte[] body, String charset)
			throws UnsupportedEncodingException, JSONException {
		return new JSONObject(new String(body, charset));
	}
}
