package com.ixdetro.adsdk.config;

/**
 * 应用下载类广告的确认策略
 */
public enum JDownloadPolicy {
    /** 仅非 Wi-Fi 时提示 */
    POLICY_DEFAULT,
    /** 每次都提示 */
    POLICY_ALWAYS_SHOW,
    /** 直接下载，不提示 */
    POLICY_AUTO_DOWNLOAD
}
