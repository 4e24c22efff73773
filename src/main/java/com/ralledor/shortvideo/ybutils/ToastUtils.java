/*
 * Shows short or long toasts. toastErrorCode maps -1, -2 and -3 to fixed messages and any other
 * code to a generic message with the code appended, shown as a short toast.
 */
package com.ralledor.shortvideo.ybutils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示
 */
public class ToastUtils {

    public static void s(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void ls(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 把短视频 SDK 的错误码转成提示文字
     */
    public static void toastErrorCode(Context context, int errorCode) {
        String msg;
        switch (errorCode) {
            case -1:
                msg = "视频文件无效";
                break;
            case -2:
                msg = "文件不存在";
                break;
            case -3:
                msg = "视频文件写入失败";
                break;
            default:
                // For example, -4 gives the generic text ending in -4.
                msg = "操作失败，错误码：" + errorCode;
                break;
        }
        s(context, msg);
    }
}
