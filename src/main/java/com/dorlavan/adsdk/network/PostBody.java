/*
 * Encodes a parameter map as a form body in UTF-8: each key and value is URL-encoded, and the
 * pairs are joined by '&'.
 */
package com.dorlavan.adsdk.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * POST请求体, 参数按UTF-8做表单编码
 */
public class PostBody {

    private HashMap<String, String> mParams;

    public PostBody(HashMap<String, String> params) {
        mParams = params;
    }

    public byte[] getRaw() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            // The separator goes before every pair except the first. For example, {a=1, b=x y}
            // becomes a=1&b=x+y, in the HashMap's iteration order.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return sb.toString().getBytes("UTF-8");
    }
}
