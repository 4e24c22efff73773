/*
 * Fixed storage paths under an app folder in the external storage root, built once when the class
 * loads. Folder constants end with "/" so a file name can be appended directly; the four file
 * paths are single fixed names.
 */
package com.ralledor.shortvideo.ybutils;

import android.os.Environment;

/**
 * 文件路径配置：全部放在外部存储的应用目录下，目录以 "/" 结尾
 */
public class Config {
    public static final String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ShortVideo/";
    // 新录制页的分段缓存目录
    public static final String VIDEO_STORAGE_DIR = APP_DIR + "record/";
    // 临时缓存目录，主页首次启动时清除
    public static final String VIDEO_STORAGE_CACHE_DIR = APP_DIR + "cache/";
    public static final String RECORD_FILE_PATH = APP_DIR + "record.mp4";
    public static final String EDITED_FILE_PATH = APP_DIR + "edited.mp4";
    public static final String COMPOSE_FILE_PATH = APP_DIR + "composed.mp4";
    public static final String TRANSCODE_FILE_PATH = APP_DIR + "transcoded.mp4";
    // MV 素材从 assets/mvs 拷贝到这里
    public static final String VIDEO_MV_DIR = APP_DIR + "mvs/";
    // 结果页保存的视频
    public static final String VIDEO_SAVE_DIR = APP_DIR + "save/";
}
