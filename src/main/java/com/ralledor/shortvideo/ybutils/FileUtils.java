/*
 * Copies an asset file or folder tree to a path on disk on a new thread, then reports success or
 * the IOException message on the main thread. One shared instance holds the application context
 * and a callback. copyAssetsToSD takes the callback set at call time, so set it first; a later
 * change leaves copies already running unaffected. Each copy call starts its own thread.
 */
package com.ralledor.shortvideo.ybutils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把 assets 下的文件夹拷贝到 SD 卡，在子线程里拷贝，完成后在主线程回调
 */
public class FileUtils {
    private static FileUtils sInstance;
    private Context mContext;
    /**
     * Bound to the main looper so that callbacks run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private FileOperateCallback mCallback;

    public interface FileOperateCallback {
        void onSuccess();

        void onFailed(String error);
    }

    public static synchronized FileUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FileUtils();
        }
        // The stored context is replaced on every call, and it is the caller's application
        // context.
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    public FileUtils setFileOperateCallback(FileOperateCallback callback) {
        mCallback = callback;
        return this;
    }

    public FileUtils copyAssetsToSD(final String srcPath, final String sdPath) {
        // Captured now, so the worker thread reads this copy and not the field.
        final FileOperateCallback callback = mCallback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    copy(mContext.getAssets(), srcPath, new File(sdPath));
                } catch (IOException e) {
                    error = e.getMessage();
                }
                final String result = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Without a callback the outcome is dropped.
                        if (callback == null) {
                            return;
                        }
                        if (result == null) {
                            callback.onSuccess();
                        } else {
                            callback.onFailed(result);
                        }
                    }
                });
            }
        }).start();
        return this;
    }

    private static void copy(AssetManager assets, String src, File dest) throws IOException {
        String[] names = assets.list(src);
        // A non-empty listing marks a folder; an empty or missing listing means the path is opened
        // as a file.
        if (names != null && names.length > 0) {
            // mkdirs also creates the parents; an existing folder is accepted.
            if (!dest.isDirectory() && !dest.mkdirs()) {
                throw new IOException("无法创建目录 " + dest);
            }
            for (String name : names) {
                copy(assets, src + "/" + name, new File(dest, name));
            }
            return;
        }
        // Both streams close on exit, and an existing destination file is truncated. For a
        // single-file copy the parent folder of dest must already exist.
        try (InputStream in = assets.open(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }
}
