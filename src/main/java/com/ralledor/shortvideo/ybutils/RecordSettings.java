/*
 * Option tables that pages read by index: speeds, preview ratios and levels, encoding levels,
 * bitrates in bps, channel counts and output sizes for composing images into video. The tips array
 * is empty until init runs with a context, and init must run again to pick up a new language.
 */
package com.ralledor.shortvideo.ybutils;

import android.content.Context;

import com.qiniu.pili.droid.shortvideo.PLCameraSetting;
import com.qiniu.pili.droid.shortvideo.PLVideoEncodeSetting;
import com.ralledor.shortvideo.R;

/**
 * 录制、编码和合成的可选参数表，各页面按下标取值
 */
public class RecordSettings {

    // 拍摄速度：极慢、慢、正常、快、极快
    public static final double[] RECORD_SPEED_ARRAY = {0.5, 0.75, 1.0, 1.5, 2.0};

    /**
     * values() follows declaration order, so an index here equals the constant's ordinal.
     */
    public static final PLCameraSetting.CAMERA_PREVIEW_SIZE_RATIO[] PREVIEW_SIZE_RATIO_ARRAY =
            PLCameraSetting.CAMERA_PREVIEW_SIZE_RATIO.values();

    public static final PLCameraSetting.CAMERA_PREVIEW_SIZE_LEVEL[] PREVIEW_SIZE_LEVEL_ARRAY =
            PLCameraSetting.CAMERA_PREVIEW_SIZE_LEVEL.values();

    public static final PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL[] ENCODING_SIZE_LEVEL_ARRAY =
            PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.values();

    // 码率，单位 bps
    public static final int[] ENCODING_BITRATE_LEVEL_ARRAY = {
            500 * 1000, 800 * 1000, 1000 * 1000, 1200 * 1000, 1600 * 1000,
            2000 * 1000, 2500 * 1000, 4000 * 1000, 8000 * 1000,
    };

    // 声道数
    public static final int[] AUDIO_CHANNEL_NUM_ARRAY = {1, 2};

    // 图片合成视频的比例选项（标题随语言变化，由 init 读取）
    public static String[] PREVIEW_SIZE_LEVEL_TIPS_ARRAY = new String[0];

    // 每个比例选项的输出尺寸 {高, 宽}：竖屏
    public static final int[][] ENCODING_SIZE_LEVEL_WIDTH_HEIGHT_ARRAY = {
            {640, 480}, {720, 480}, {1280, 720},
    };

    // 每个比例选项的输出尺寸 {高, 宽}：方形
    public static final int[][] ENCODING_SIZE_LEVEL_WIDTH_HEIGHT_SQUARE_ARRAY = {
            {480, 480}, {480, 480}, {720, 720},
    };

    /**
     * 按当前语言重新读取文字
     */
    public static void init(Context context) {
        // Replaces the array object; a reference taken earlier keeps the old texts.
        PREVIEW_SIZE_LEVEL_TIPS_ARRAY = context.getResources().getStringArray(R.array.preview_size_level_tips);
    }
}
