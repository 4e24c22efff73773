// Stand-in for the short-video engine's video encode setting (com.qiniu.pili.droid.shortvideo), written from the app's callers.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

/**
 * Video encoder: output size (a size level, or a preferred size that overrides it), bitrate (bps), fps
 * (codec and bitrate mode change nothing here). Defaults: level 480P_2 (480x640), 1000000 bps, 30 fps.
 */
public class PLVideoEncodeSetting {
    public enum BitrateMode {
        QUALITY_PRIORITY
    }

    /** Width x height (portrait) of each level: _1 is 1:1, _2 is 3:4, _3 is 9:16. */
    public enum VIDEO_ENCODING_SIZE_LEVEL {
        VIDEO_ENCODING_SIZE_LEVEL_240P_1(240, 240), VIDEO_ENCODING_SIZE_LEVEL_240P_2(240, 320),
        VIDEO_ENCODING_SIZE_LEVEL_240P_3(240, 432), VIDEO_ENCODING_SIZE_LEVEL_360P_1(360, 360),
        VIDEO_ENCODING_SIZE_LEVEL_360P_2(360, 480), VIDEO_ENCODING_SIZE_LEVEL_360P_3(360, 640),
        VIDEO_ENCODING_SIZE_LEVEL_480P_1(480, 480), VIDEO_ENCODING_SIZE_LEVEL_480P_2(480, 640),
        VIDEO_ENCODING_SIZE_LEVEL_480P_3(480, 848), VIDEO_ENCODING_SIZE_LEVEL_544P_1(544, 544),
        VIDEO_ENCODING_SIZE_LEVEL_544P_2(544, 720), VIDEO_ENCODING_SIZE_LEVEL_544P_3(544, 960),
        VIDEO_ENCODING_SIZE_LEVEL_720P_1(720, 720), VIDEO_ENCODING_SIZE_LEVEL_720P_2(720, 960),
        VIDEO_ENCODING_SIZE_LEVEL_720P_3(720, 1280), VIDEO_ENCODING_SIZE_LEVEL_1088P_1(1088, 1088),
        VIDEO_ENCODING_SIZE_LEVEL_1088P_2(1088, 1440), VIDEO_ENCODING_SIZE_LEVEL_1088P_3(1088, 1920);

        private final int width;
        private final int height;

        VIDEO_ENCODING_SIZE_LEVEL(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private VIDEO_ENCODING_SIZE_LEVEL sizeLevel = VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_480P_2;
    private int preferredWidth;
    private int preferredHeight;
    int bitrate = 1000 * 1000;
    int fps = 30;

    public PLVideoEncodeSetting(Context context) {
    }

    public PLVideoEncodeSetting setEncodingSizeLevel(VIDEO_ENCODING_SIZE_LEVEL level) {
        sizeLevel = level;
        preferredWidth = 0;
        preferredHeight = 0;
        return this;
    }

    public PLVideoEncodeSetting setPreferredEncodingSize(int width, int height) {
        preferredWidth = width;
        preferredHeight = height;
        return this;
    }

    public PLVideoEncodeSetting setEncodingBitrate(int bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    public PLVideoEncodeSetting setHWCodecEnabled(boolean enabled) {
        return this;
    }

    public PLVideoEncodeSetting setEncodingBitrateMode(BitrateMode mode) {
        return this;
    }

    public PLVideoEncodeSetting setEncodingFps(int fps) {
        this.fps = fps;
        return this;
    }

    int width() {
        return preferredWidth > 0 ? preferredWidth : sizeLevel.width;
    }

    int height() {
        return preferredHeight > 0 ? preferredHeight : sizeLevel.height;
    }

    /** Writes what this setting makes of a video: size, bitrate, fps. */
    void applyTo(VideoFile file) {
        file.put(VideoFile.WIDTH, width());
        file.put(VideoFile.HEIGHT, height());
        file.put(VideoFile.BITRATE, bitrate);
        file.put(VideoFile.FPS, fps);
    }
}
