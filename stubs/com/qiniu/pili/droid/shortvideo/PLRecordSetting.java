// Stand-in for the short-video engine's record setting (com.qiniu.pili.droid.shortvideo), written from the app's callers.
package com.qiniu.pili.droid.shortvideo;

/** Recording: maximum duration (ms, measured like the sections), section cache folder, joined file path (no preview, so the display mode changes nothing). */
public class PLRecordSetting {
    private long maxRecordDuration = 10000;
    String videoCacheDir;
    String videoFilepath;

    public PLRecordSetting setMaxRecordDuration(long maxRecordDuration) {
        this.maxRecordDuration = maxRecordDuration;
        return this;
    }

    public long getMaxRecordDuration() {
        return maxRecordDuration;
    }

    public PLRecordSetting setVideoCacheDir(String videoCacheDir) {
        this.videoCacheDir = videoCacheDir;
        return this;
    }

    public PLRecordSetting setVideoFilepath(String videoFilepath) {
        this.videoFilepath = videoFilepath;
        return this;
    }

    public PLRecordSetting setDisplayMode(PLDisplayMode displayMode) {
        return this;
    }
}
