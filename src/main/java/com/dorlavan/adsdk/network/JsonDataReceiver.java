/*
 * Collects response bytes in memory and decodes them once the stream ends. reset must run before
 * the first write because it creates the buffer; write then appends each chunk, and read passes
 * the whole buffer to a Decoder. After read, getData returns the decoded JSON and getError the
 * Decoder's error, which read always sets.
 */
package com.dorlavan.adsdk.network;

import android.annotation.SuppressLint;

import com.dorlavan.adsdk.error.ADError;
import com.dorlavan.adsdk.provider.DataReceiver;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

/**
 * 接收asset协议数据
 */
public class JsonDataReceiver implements DataReceiver<JSONObject> {

    /**
     * 输出流
     */
    private ByteArrayOutputStream mOutputStream = null;

    /**
     * 错误对象
     */
    private ADError mError = null;

    /**
     * 结果Json对象
     */
    private JSONObject mJSONObject = null;

    /**
     * 重置数据
     */
    public void reset() {
        // The buffer is made lazily and reused, so later resets clear it rather than reallocating.
        if (null == mOutputStream) {
            mOutputStream = new ByteArrayOutputStream(1024);
        }
        mOutputStream.reset();
    }

    /**
     * 写入数据
     *
     * @param bytes 待写入数据, 通常从网络读取而来
     * @param size  有效长度
     */
    public void write(byte[] bytes, int size) {
        mOutputStream.write(bytes, 0, size);
    }

    /**
     * 读取完毕, 关闭相关流
     */
    public void disconnect() {
    }

    /**
     * 输出字节流
     */
    public byte[] getByte() {
        return mOutputStream.toByteArray();
    }

    /**
     * 获取Json格式结果
     */
    public JSONObject getJson() {
        return mJSONObject;
    }

    /**
     *
     * @return 返回JSON对象
     */
    @Override
    public JSONObject getData() {
        return getJson();
    }

    /**
     * 解析读取流, 读取流数据后再调用
     */
    @Override
    public void read() {

        Decoder decoder = new Decoder();
        decoder.parse(getByte());

        // The JSON is kept even when the decoded code is not 0, so a non-null result does not by
        // itself mean success; check the error code.
        mJSONObject = decoder.getJson();
        mError = decoder.getError();
    }

    /**
     *
     * @return 错误对象
     */
    public ADError getError() {
        return mError;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public String toString() {
        // Both null checks cover calls made before read, when no error or result exists yet.
        int errno = (null!=mError) ? mError.mErrorCode : 0;
        String errdes = (null!=mError) ? mError.mErrorDes : "";
        String jsonStr = (null!=mJSONObject) ? mJSONObject.toString() : "";
        String format = "<ProtocolDataReceiver: error_code = %s, " +
                "error_description = %s, \n  result = %s>";
        return String.format(format,errno, errdes, jsonStr);
    }
}
