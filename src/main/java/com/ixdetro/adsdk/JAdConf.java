/*
 * Holds the SDK's global settings in static fields. Building a JAdConf copies the builder's debug
 * flag, download policy and four optional local ad configs into them, and switches JLog output on
 * or off by the debug flag. Local configs are read back through the getUser getters. Server
 * configs are stored and loaded through JSPUtils under one key per ad type, and each server
 * accessor calls JSPUtils.checkInit with the given context before touching storage.
 */
package com.ixdetro.adsdk;

import android.content.Context;
import android.support.annotation.Nullable;

import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.config.JConst;
import com.ixdetro.adsdk.config.JDownloadPolicy;
import com.ixdetro.adsdk.utils.JLog;
import com.ixdetro.adsdk.utils.JSPUtils;

public class JAdConf implements JConst{

    private  static Builder builder;

    /**
     * 是否使用测试模式
     */
    private static boolean isDebug;

    /**
     * 自定义下载策略
     */
    private static JDownloadPolicy downloadPolicy = JDownloadPolicy.POLICY_DEFAULT;

    private static JConf userSplashConf;

    private static JConf userNativeConf;

    private static JConf userInterstitialConf;

    private static JConf userInterRecommendConf;

    /**
     * The parameter shadows the static builder field, so the values come from the builder passed
     * in. Each new instance overwrites every static setting, including setting a local config to
     * null when the builder has none.
     */
    public JAdConf(Builder builder) {
        isDebug = builder.isDebug;
        downloadPolicy = builder.downloadPolicy;
        // The log switch follows isDebug, so logging stays off unless debug mode was set on the
        // builder.
        JLog.getBuilder().setTag("JAdSdk")
                .setLogSwitch(isDebug)//默认不开启
                .create();
        userSplashConf = builder.splashConf;
        userNativeConf = builder.nativeConf;
        userInterstitialConf = builder.interstitialConf;
        userInterRecommendConf = builder.interRecommendConf;
    }

    /**
     * Null unless the builder behind the most recent JAdConf carried a local splash config; the
     * three getters below follow the same rule.
     */
    @Nullable
    public static JConf getUserSplashConf() {
        return userSplashConf;
    }

    @Nullable
    public static JConf getUserNativeConf() {
        return userNativeConf;
    }

    @Nullable
    public static JConf getUserInterstitialConf() {
        return userInterstitialConf;
    }

    @Nullable
    public static JConf getUserInterRecommendConf() {
        return userInterRecommendConf;
    }

    /**
     * Reads the JConf last stored under the same key by setServerSplashConf.
     */
    @Nullable
    public static JConf getServerSplashConf(Context context) {
        JSPUtils.checkInit(context);
        return JSPUtils.getObject("key_config_splash",JConf.class);
    }

    @Nullable
    public static JConf getServerNativeConf(Context context) {
        JSPUtils.checkInit(context);
        return JSPUtils.getObject("key_config_native",JConf.class);
    }

    @Nullable
    public static JConf getServerInterstitialConf(Context context) {
        JSPUtils.checkInit(context);
        return JSPUtils.getObject("key_config_stital",JConf.class);
    }

    @Nullable
    public static JConf getServerInterRecommendConf(Context context) {
        JSPUtils.checkInit(context);
        return JSPUtils.getObject("key_config_rcmd",JConf.class);
    }

    /**
     * Package-private, so only code in this package writes server configs. Each setter pairs with
     * the getter that uses the same key.
     */
    static void setServerSplashConf(Context context,JConf conf) {
        JSPUtils.checkInit(context);
        JSPUtils.setObject("key_config_splash",conf);
    }

    static void setServerNativeConf(Context context,JConf conf) {
        JSPUtils.checkInit(context);
        JSPUtils.setObject("key_config_native",conf);
    }

    static void setServerInterstitialConf(Context context,JConf conf) {
        JSPUtils.checkInit(context);
        JSPUtils.setObject("key_config_stital",conf);
    }

    static void setServerInterRecommendConf(Context context,JConf conf) {
        JSPUtils.checkInit(context);
        JSPUtils.setObject("key_config_rcmd",conf);
    }

    public static boolean isIsDebug() {
        return isDebug;
    }

    public static JDownloadPolicy getDownloadPolicy() {
        return downloadPolicy;
    }

    /**
     * Creates one shared Builder on first use and returns that same one afterwards, so settings
     * made through it persist across callers and across builds.
     */
    public static Builder getBuilder() {
        if (builder == null) {
            builder = new Builder();
        }
        return builder;
    }


    public static class Builder {

        private boolean isDebug;

        /**
         * Defaults to POLICY_DEFAULT, the same as the static default, so a build without
         * setDownloadPolicy keeps the default policy.
         */
        private JDownloadPolicy downloadPolicy = JDownloadPolicy.POLICY_DEFAULT;

        private JConf splashConf;

        private JConf nativeConf;

        private JConf interstitialConf;

        private JConf interRecommendConf;

        public Builder useLocalSplashConfig(JConf splashConf) {
            this.splashConf = splashConf;
            return this;
        }

        public Builder useLocalNativeConf(JConf nativeConf) {
            this.nativeConf = nativeConf;
            return this;
        }

        public Builder useLocalInterstitialConf(JConf interstitialConf) {
            this.interstitialConf = interstitialConf;
            return this;
        }

        public Builder useLocalInterRecommendConf(JConf interRecommendConf) {
            this.interRecommendConf = interRecommendConf;
            return this;
        }

        /**
         * 测试模式
         */
        public Builder setDebugMode(boolean debug) {
            this.isDebug = debug;
            return this;
        }

        /**
         * 自定义下载策略
         */
        public Builder setDownloadPolicy(JDownloadPolicy downloadPolicy) {
            this.downloadPolicy = downloadPolicy;
            return this;
        }

        /**
         * Each build applies this builder's values to JAdConf's static fields at once, through the
         * constructor.
         */
        public JAdConf build() {
            return new JAdConf(this);
        }
    }
}
