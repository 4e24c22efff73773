package com.ralledor.shortvideo.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 处理进度对话框：横向进度条，0..100，可以取消
 */
public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setMax(100);
        setMessage("正在处理，请稍后...");
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }
}
