/*
 * Writes to Logcat at four levels behind a global switch. The tag and the switch are static and
 * are replaced together by Builder.create.
 */
package com.ixdetro.adsdk.utils;

import android.util.Log;

/**
 * SDK 日志：带标签的 Logcat 输出，只在打开开关时输出
 */
public class JLog {

    private static String sTag = "JAdSDK";
    private static boolean sLogSwitch = true;

    public static void i(Object... msg) {
        if (sLogSwitch) Log.i(tag(msg), text(msg));
    }

    public static void d(Object... msg) {
        if (sLogSwitch) Log.d(tag(msg), text(msg));
    }

    public static void w(Object... msg) {
        if (sLogSwitch) Log.w(tag(msg), text(msg));
    }

    public static void e(Object... msg) {
        if (sLogSwitch) Log.e(tag(msg), text(msg));
    }

    private static String tag(Object[] msg) {
        // With two or more arguments the first is the tag. For example, i("Net", "ok") logs "ok"
        // under Net, while i("ok") uses the default tag. Any middle arguments are ignored.
        return msg.length > 1 ? String.valueOf(msg[0]) : sTag;
    }

    private static String text(Object[] msg) {
        Object last = msg.length == 0 ? "" : msg[msg.length - 1];
        // Only the last argument becomes the message; a Throwable is expanded to its full stack
        // trace, and no arguments log an empty string.
        return last instanceof Throwable ? Log.getStackTraceString((Throwable) last) : String.valueOf(last);
    }

    public static Builder getBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The Builder starts from the current settings, so setting only the tag keeps the switch
         * as it was.
         */
        private String tag = sTag;
        private boolean logSwitch = sLogSwitch;

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setLogSwitch(boolean logSwitch) {
            this.logSwitch = logSwitch;
            return this;
        }

        public void create() {
            sTag = tag;
            sLogSwitch = logSwitch;
        }
    }
}
