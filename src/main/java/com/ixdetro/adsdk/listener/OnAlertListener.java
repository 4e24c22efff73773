/*
 * Receives the outcome of a download confirmation: accepted or cancelled.
 */
package com.ixdetro.adsdk.listener;

/**
 * 下载确认提示的结果
 */
public interface OnAlertListener {
    void onAlertOk();

    void onAlertCancel();
}
