/*
 * Receives either the response body or the exception from an HttpUtils GET.
 */
package com.ixdetro.adsdk.net;

import android.support.annotation.NonNull;

/**
 * GET 请求结果回调（主线程）
 */
public interface HttpCallbackStringListener {
    void onFinish(@NonNull String response);

    void onError(@NonNull Exception e);
}
