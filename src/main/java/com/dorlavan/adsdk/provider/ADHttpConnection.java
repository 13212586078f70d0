/*
 * Runs a POST request for a ContentProvider and feeds the response into a DataReceiver, retrying
 * on failure and reporting to a ConnectionListener on the main thread. connect keeps work off the
 * main thread: a main-thread call submits executeThread to the shared executor, and any other
 * thread runs it in place. executeThread checks connectivity, opens the connection, sends the
 * provider's parameters as headers and its body, and checks the status. It then streams the
 * response into the receiver and delivers its data and error. Failures go through onError, which
 * spends the retry budget before reporting.
 */
package com.dorlavan.adsdk.provider;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dorlavan.adsdk.error.ADError;
import com.dorlavan.adsdk.util.ConnectionUtil;
import com.dorlavan.adsdk.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;

/**
 * 进行Http请求的抽象处理类
 */
public class ADHttpConnection {

    /**
     * http请求对象
     */
    public ContentProvider mContentProvider;

    /**
     * http结果对象
     */
    public DataReceiver mDataReceiver;

    /**
     * Set by the caller after construction; when null, results are only logged.
     */
    public ConnectionListener mConnectionListener;

    /**
     * 超时时间
     */
    public int mTimeout = 15 * 1000;

    /**
     * 重试次数
     */
    public int mRetryTimes = 3;

    /**
     * 重试延迟
     */
    public int mRetryDelay = 3 * 1000;

    /**
     * 是否开启调试请求模式
     */
    private boolean mDebug = false;

    /**
     * 构造函数
     *
     * @param contentProvider 发送http请求端数据封装对象
     * @param dataReceiver    接受http请求结果的数据封装对象
     */
    public ADHttpConnection(ContentProvider contentProvider,
            DataReceiver dataReceiver) {
        mContentProvider = contentProvider;
        mDataReceiver = dataReceiver;
    }

    public boolean isDebug() {
        return mDebug;
    }

    private void keepAlive() {
        // Turns keep-alive off only before Froyo. The property is process-wide.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }


    /**
     * 发送http请求
     * 根据当前调用的线程, 判断是主线程还是非主线程
     */
    public void connect() {
        keepAlive();
        execute();
    }

    private void execute() {
        // Network I/O must not run on the main thread, so a main-thread call is moved to the
        // executor rather than run here.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // running in the android main thread
            executeMain();
        } else {
            // running in the android non-main thread
            executeThread();
        }
    }

    public void executeMain() {
        // running in android main thread.

        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("This thread(non_ui) forbids invoke.");
        }
        submit();
    }

    private void submit() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    // An exception escaping executeThread on the executor is reported as the
                    // unknown error, so it takes the same retry and callback path.
                    executeThread();
                } catch (Exception e) {
                    LogUtil.e(e);
                    onUnknownError();
                }

            }
        };

        ConnectionUtil.getExecutorService().submit(task);
    }

    public void executeThread() {

        // running in android non-main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("This thread(ui) forbids invoke.");
        }

        // No connectivity skips the request and goes straight to onError with code -1, which may
        // schedule a retry.
        if (!ConnectionUtil.isAvailable()) {
            noNet();
            return;
        }

        if (isDebug()) {
            finishDebugRequest();
            return;
        }

        HttpURLConnection conn = null;

        try {
            conn = open();
            // Headers are added before writeBody because opening the output stream connects, after
            // which request properties can no longer be set.
            addHeaders(conn);
            // A null body from the provider makes the write throw NullPointerException, which
            // lands in the generic catch as the unknown error.
            writeBody(conn);

            //http 请求入口
            LogUtil.d("ADHttpConnection", "------------------------ connection starting -- " + LogUtil.toLogString(mContentProvider));
            // getResponseCode sends the request and waits for the status within the read timeout;
            // failures here are IOExceptions and become the network error.
            int statusCode = conn.getResponseCode();
            ADError err = parseError(statusCode);
            if (null != err) {
                LogUtil.d("ADHttpConnection", "error " + err.mErrorDes);
                onError(err);
                return;
            }

            if (isDebug()) {
                finishDebugRequest();
                return;
            }

            // The receiver is reset and filled chunk by chunk, then asked to decode before the
            // result is delivered.
            read(conn);   // code will break this block while error
            mDataReceiver.read();
            deliverResult();
        } catch (IOException e) {
            LogUtil.e(e);
            netError();
        } catch (Exception ex) {
            LogUtil.e(ex);
            onUnknownError();
        } finally {
            // The receiver and the connection are released on every path, including after a
            // callback has been posted.
            releaseReceiver();
            disconnect(conn);
        }
    }

    private HttpURLConnection open() throws Exception {

        // The address is fetched from the provider on each attempt, so a retry uses whatever it
        // returns then.
        URL url = new URL(mContentProvider.getApiAddress());
        HttpURLConnection conn;
        // With a mobile proxy present, the connection is opened through ConnectionUtil instead of
        // directly.
        if(ConnectionUtil.hasMobileProxy()){
            conn = (HttpURLConnection) ConnectionUtil.open(url);
        }else{
            conn = (HttpURLConnection) url.openConnection();
        }

        conn.setRequestMethod("POST");
        conn.setConnectTimeout(mTimeout);
        conn.setReadTimeout(mTimeout);
        conn.setUseCaches(false);
        conn.setDoInput(true);
        conn.setDoOutput(true);

        return conn;
    }

    private void writeBody(HttpURLConnection conn) throws IOException {
        OutputStream out = conn.getOutputStream();
        out.write(mContentProvider.getRequestBody());
        out.flush();
    }

    private void addHeaders(HttpURLConnection conn) {
        // Each request parameter is also sent as an HTTP header under the same name;
        // String.valueOf turns a null value into the text "null".
        HashMap<String, String> headers = mContentProvider.getRequestParam();
        if (null != headers) {
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                conn.addRequestProperty(key, String.valueOf(headers.get(key)));
            }
        }
    }

    private ADError parseError(int statusCode) {
        ADError error = null;
        // Only 200 to 299 pass; for example, 404 becomes error -2 with description "http status
        // code 404".
        if (statusCode < HttpURLConnection.HTTP_OK
                || statusCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
            error = ADError.newInstance(-2, "http status code " + statusCode);
        }

        return error;
    }

    private boolean read(HttpURLConnection conn) throws IOException {

        //读取response received from the server
        LogUtil.d("ADHttpConnection", "executeThread read data in thread id " + Thread.currentThread().getId());
        mDataReceiver.reset();

        // Data arrives in chunks of up to 512 bytes; only the cnt bytes read each time are written
        // to the receiver.
        int streamSize = 512;

        byte[] buffer = new byte[streamSize];
        InputStream is = conn.getInputStream();

        boolean hasReadOneSuccessed = true;

        int cnt;
        while ((cnt = is.read(buffer)) != -1) {
            mDataReceiver.write(buffer, cnt);
            if (isDebug()) {
                finishDebugRequest();
                return false;
            }
        }
        mDataReceiver.disconnect();

        return hasReadOneSuccessed;
    }

    private void disconnect(HttpURLConnection conn) {
        if (null != conn) {
            try {
                conn.disconnect();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * 释放mDataReceiver
     */
    private void releaseReceiver() {
        if (null != mDataReceiver) {
            mDataReceiver.disconnect();
        }
    }

    /**
     * Post call back to notify the outside of failure or success.
     */
    public void onFinish(final ADError err, final Object data) {

        // The listener is captured now and the call is posted to the main looper, so onFinish
        // returns at once and the listener runs later on the main thread.
        if (null != mConnectionListener) {
            final ConnectionListener listener = mConnectionListener;
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    LogUtil.d("ADHttpConnection", "------------ connection finished -- \n"
                            + LogUtil.toLogString(mContentProvider)
                            + LogUtil.toLogString(mDataReceiver));
                    listener.onFinish(ADHttpConnection.this, err, data);
                }
            });
        } else {
            LogUtil.d("ADHttpConnection", "------------ connection finished (no callback) -- \n"
                    + LogUtil.toLogString(mContentProvider)
                    + LogUtil.toLogString(mDataReceiver));
        }
    }

    /**
     * 进入回调过程
     */
    public void deliverResult() {
        // Error and data are read after the receiver is released, so a receiver's disconnect must
        // leave them readable; JsonDataReceiver's does nothing.
        releaseReceiver();
        onFinish(mDataReceiver.getError(), mDataReceiver.getData());
    }

    /**
     * 无网处理
     */
    public void noNet() {
        ADError err = ADError.newInstance(-1, "Net not available");
        onError(err);
    }

    /**
     * 网络错误处理
     */
    public void netError() {
        error("network error");
    }

    /**
     * error处理
     *
     * @param msg 错误描述
     */
    public void error(String msg) {
        LogUtil.d("ADHttpConnection", "on net error");
        onError(ADError.newInstance(-2, msg));
    }

    /**
     * 一切未知错误异常处理
     */
    public void onUnknownError() {
        onError(ADError.newInstance(Integer.MIN_VALUE, "unknow error"));
    }

    /**
     * 调试请求
     */
    public void finishDebugRequest() {
        releaseReceiver();
    }

    /**
     * 是否需要重试
     */
    public boolean retry() {

        // The counter belongs to this object and is never restored: starting from 3, the first and
        // second errors retry and the third reports, giving three attempts in all.
        mRetryTimes--;

        return mRetryTimes > 0;
    }

    public void onError(final ADError err) {
        releaseReceiver();

        if (retry()) { // in thread or ui thread ,post delay it aginst
            LogUtil.d("ADHttpConnection", "should retry to execute");
            // The retry runs execute from the main looper after mRetryDelay (3 s), so it is routed
            // back onto the executor; keepAlive is not called again.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    LogUtil.d("ADHttpConnection", "retry connection "
                            + mRetryTimes);
                    ADHttpConnection.this.execute();
                }
            }, mRetryDelay);
        } else {
            LogUtil.d("ADHttpConnection", "on call back error = " + err.toString());
            onFinish(err, null);
        }
    }
}
