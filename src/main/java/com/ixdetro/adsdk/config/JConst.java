package com.ixdetro.adsdk.config;

/**
 * SDK 常量接口（JAdConf、SdkInit 实现）
 */
public interface JConst {
}
