/*
 * Preconfigured ProgressDialog: callers feed setProgress() values against the fixed maximum of
 * 100, the back key cancels it while touches outside are ignored, and show() forces the window's
 * decor view visible after the base show runs.
 */
package com.ralledor.shortvideo.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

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

    /**
     * 同一个对话框会在 hide() 和 dismiss() 之后再次 show()：hide() 留下的隐藏状态在这里清除，再次显示时可见
     */
    @Override
    public void show() {
        super.show();
        getWindow().getDecorView().setVisibility(View.VISIBLE);
    }
}
