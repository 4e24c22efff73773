/*
 * Forwards a custom event id to MobclickAgent.onEvent with the given context, without extra
 * attributes.
 */
package com.ralledor.shortvideo.ybutils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟自定义事件统计
 */
public class UmUtils {

    public static void analysisEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }
}
