/*
 * Implements HttpManager with UrlHttpUtil for GET and POST and with DownloadService for file
 * downloads. Each library callback is turned into a call on the caller's HttpManager callback.
 * Requests return at once, and results arrive only through that callback.
 */
package com.ixdetro.adsdk.net;

import android.support.annotation.NonNull;

import ch.xslczx.urlhttp.CallBackUtil;
import ch.xslczx.urlhttp.UrlHttpUtil;

import com.ixdetro.adsdk.service.DownloadService;
import com.ixdetro.adsdk.service.UpdateProgressListener;
import com.ixdetro.adsdk.utils.JUtils;

import java.io.File;
import java.util.Map;

public class DefaultHttpUtils implements HttpManager {

    private static final long serialVersionUID = -7684442471900711337L;

    @Override
    public void asyncGet(@NonNull String url, @NonNull Map<String, String> map, @NonNull final HttpManager.Callback callBack) {
        UrlHttpUtil.get(url, map, new CallBackUtil.CallBackString() {
            // Here and in asyncPost, the numeric failure code is dropped; only the error text
            // reaches onError.
            @Override
            public void onFailure(int code, String err) {
                callBack.onError(err);
            }

            @Override
            public void onResponse(String response) {
                callBack.onResponse(response);
            }
        });
    }

    @Override
    public void asyncPost(@NonNull String url, @NonNull Map<String, String> map, @NonNull final HttpManager.Callback callBack) {
        UrlHttpUtil.post(url, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(int code, String err) {
                callBack.onError(err);
            }

            @Override
            public void onResponse(String response) {
                callBack.onResponse(response);
            }
        });
    }

    @Override
    public void download(@NonNull String url, @NonNull final String path, @NonNull final String fileName, @NonNull final HttpManager.FileCallback callback) {
        try {
            // Uses the application context from JUtils rather than any caller context, and asks
            // the service to send broadcasts.
            DownloadService.Builder.create(url)
                    .setStoreDir(path)
                    .setStoreFileName(fileName).setIsSendBroadcast(true)
                    .setUpdateProgressListener(new UpdateProgressListener() {
                        @Override
                        public void start() {

                        }

                        @Override
                        public void update(int progress) {
                            // Only the percentage is forwarded; the second argument is always 0.
                            callback.onProgress(progress, 0);
                        }

                        @Override
                        public void success() {
                            // Builds the File from the same directory and name passed to
                            // setStoreDir and setStoreFileName.
                            callback.onResponse(new File(path, fileName));
                        }

                        @Override
                        public void error() {
                            // No detail is passed on; onError receives an empty string.
                            callback.onError("");
                        }
                    })
                    .build(JUtils.getApp().getApplicationContext());
        } catch (Exception e) {
            // An exception while building is only printed, and the callback receives nothing.
            e.printStackTrace();
        }
    }
}
