/*
 * Turns a response body into a JSONObject read as UTF-8 and records the outcome as an ADError:
 * parse fills the JSON first, then parseJson reads its code and message. The error is set on every
 * path through parse, including success, so callers read both getJson and getError once parse
 * returns.
 */
package com.dorlavan.adsdk.network;

import android.text.TextUtils;

import com.dorlavan.adsdk.error.ADError;
import com.dorlavan.adsdk.util.LogUtil;
import com.dorlavan.adsdk.util.ResponseUtil;

import org.json.JSONObject;

public class Decoder {

    /**
     * 错误对象
     */
    public ADError mError = null;

    /**
     * 请求结果的Json对象
     */
    private JSONObject mJson = null;

    public Decoder() {
    }

    public ADError getError() {
        return mError;
    }

    public void setError(ADError error) {
        mError = error;
    }


    public JSONObject getJson() {
        return mJson;
    }


    /**
     * 解析结果 并在解析过程中对请求结果进行解包
     *
     * @param body 请求结果, 数据封装和加密方式与请求对象对应
     * @return 解析是否成功
     */
    public boolean parse(byte[] body) {
        mJson = getJson(body);

        if (null == mJson) {
            setError(ADError.newInstance(-4, "json decode error"));
            return false;
        }

        // 解析json
        return parseJson();
    }

    private JSONObject getJson(byte[] decrptBody) {
        try {
            return ResponseUtil.getJsonObject(decrptBody, "utf-8");
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }

    private boolean parseJson() {

        //返回的resultCode为json中必须存在的字段
        String statusCode = mJson.optString("code", null);
        if (TextUtils.isEmpty(statusCode)) {
            setError(ADError.newInstance(-4, NetErrorUtil.abSent("ResultCode")));
            return false;
        }

        // Stays -4 when the text is not a number, so the format error below carries -4; for
        // example, code "abc" gives error -4 with the format description.
        int code = -4;
        try {
            code = Integer.parseInt(statusCode);
        } catch (NumberFormatException e) {
            setError(ADError.newInstance(code, NetErrorUtil.formatError("ResultCode")));
            return false;
        }

        String message = mJson.optString("message", null);
        setError(ADError.newInstance(code, message));
        // Only code 0 counts as success: for {"code":"0","message":"ok"} the error becomes (0,
        // "ok") and true is returned, while a missing message leaves the description empty.
        return  code == 0;
    }
}
