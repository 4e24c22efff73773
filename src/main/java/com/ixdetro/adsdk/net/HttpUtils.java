/*
 * Runs each GET on a new thread and posts either the UTF-8 body or the exception back to the main
 * thread through HttpCallbackStringListener. The shared instance holds read and connect timeouts,
 * 10000 ms each by default. A setter changes them for every request started afterwards. Any status
 * other than 200 is delivered as an error.
 */
package com.ixdetro.adsdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 基于 HttpURLConnection 的异步 GET：后台线程请求，结果回到主线程
 */
public class HttpUtils {

    private static final HttpUtils instance = new HttpUtils();

    private int readTimeout = 10000;
    private int connectTimeout = 10000;

    private HttpUtils() {
    }

    public static HttpUtils getInstance() {
        return instance;
    }

    public HttpUtils setReadTimeout(int millis) {
        readTimeout = millis;
        return this;
    }

    public HttpUtils setConnectTimeout(int millis) {
        connectTimeout = millis;
        return this;
    }

    public void doGet(Context context, final String url, final HttpCallbackStringListener listener) {
        // The timeouts are captured on the calling thread, so calling a setter after doGet does
        // not change a request that has already started.
        final int read = readTimeout;
        final int connect = connectTimeout;
        // The handler is bound to the main looper, so the callbacks run there no matter which
        // thread called doGet.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = get(url, read, connect);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish(body);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    private static String get(String url, int read, int connect) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setReadTimeout(read);
            conn.setConnectTimeout(connect);
            int code = conn.getResponseCode();
            // Only 200 counts as success. For example, a 204 or 404 raises an IOException whose
            // message carries the code and the url.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies the body in 4096-byte chunks until read reports end of stream with -1.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            // Runs in finally, so the connection is released on the error paths as well.
            conn.disconnect();
        }
    }
}
