package com.dorlavan.adsdk.provider;

import com.dorlavan.adsdk.error.ADError;

/**
 * 请求结果封装, 应用于Connection对象
 *
 */

public interface DataReceiver<T> {

    /**
     * 重置数据
     */
    public void reset();

    /**
     * 提供请求结果的包装
     *
     * @param bytes 待写入数据, 通常从网络读取而来
     * @param size  有效长度
     */
    public void write(byte[] bytes, int size);

    /**
     * 读取完毕, 关闭相关流, 不再读取
     *
     */
    public void disconnect();

    /**
     * 读取请求, 具体实现根据不同的解包方式实现不同的解包请求，只做解析流，不读异常操作
     */
    public void read();

    /**
     * 读取返回的T对象
     *
     * @return 返回T对象, 包括返回的错误ERROR对象
     */
    public T getData();

    /**
     * 返回的错误对象
     */
    public ADError getError();
}
