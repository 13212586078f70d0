package com.dorlavan.adsdk.network;

import com.dorlavan.adsdk.util.LogUtil;
import com.dorlavan.adsdk.util.PackageUtil;
import com.dorlavan.adsdk.util.ResourceUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 管理错误码所对应的错误描述
 *
 */
public class NetErrorUtil {

    // load error json file from assets
    private static final JSONObject JSON_ERROR = loadErrorFile();

    /**
     * Runs once during class initialisation. Any read or parse failure leaves the table null, and
     * getErrorDesc then returns an empty string.
     */
    private static JSONObject loadErrorFile() {

        JSONObject errorJson = null;
        String jsonStr;
        InputStream inputStream = ResourceUtil.getResourceAsStream("res_bdappx/values/bdappx_errorDescription", PackageUtil.getContext().getAssets());
        if (inputStream == null) {
            // can not load error description file.
            LogUtil.d("failed to load error description file");
        } else {
            try {
                // first : read our json string with inputStream.
                ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = -1;
                while ((len = inputStream.read(buffer)) != -1) {
                    outSteam.write(buffer, 0, len);
                }
                // ByteArrayOutputStream.toString decodes the bytes with the platform default
                // charset.
                jsonStr = outSteam.toString();
                outSteam.close();
                inputStream.close();

                LogUtil.d("error descripiton jsonStr:" + jsonStr);

                errorJson = new JSONObject(jsonStr);
            } catch (Exception e) {
                // failed to read json string
                LogUtil.d("failed to read error json string");
            }
        }
        return errorJson;
    }

    /**
     * 获取错误描述
     * @param resultCode error code of network
     * @return The error description
     */
    public static String getErrorDesc(int resultCode) {
        // Returns an empty string when the table failed to load. optString also yields an empty
        // string for a missing key.
        String errmsg = "";
        if (JSON_ERROR == null) {
            return errmsg;
        }
        errmsg = JSON_ERROR.optString(String.valueOf(resultCode));

        return errmsg;
    }

    /**
     * 格式化错误
     *
     * @param keyName key字段
     * @return 错误描述
     */
    public static String formatError(String keyName) {
        return "foramt error : " + keyName;
    }

    /**
     * 生成字段缺失的错误描述
     *
     * @param keyName key字段
     * @return 错误描述
     */
    public static String abSent(String keyName) {
        // Same message form as formatError, so both kinds of error read alike in logs.
        return "absent key : " + keyName;
    }
}
