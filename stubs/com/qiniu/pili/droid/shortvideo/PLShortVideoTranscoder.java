// Stand-in for the short-video engine's transcoder (com.qiniu.pili.droid.shortvideo), written from the app's callers.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

/**
 * Rewrites a video's size, bitrate and rotation (reverse=true also flips "reversed"), keeping everything else,
 * on a background thread (see EngineJob). transcode returns false without starting when the size or bitrate
 * is not positive, the rotation is no multiple of 90, the listener is missing or a transcode is running.
 */
public class PLShortVideoTranscoder {
    private final String srcPath;
    private final String destPath;
    private EngineJob job;

    public PLShortVideoTranscoder(Context context, String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    public boolean transcode(final int width, final int height, final int bitrate, final int rotation,
                             final boolean reverse, PLVideoSaveListener listener) {
        if (width <= 0 || height <= 0 || bitrate <= 0 || rotation % 90 != 0 || destPath == null
                || listener == null || EngineJob.running(job)) {
            return false;
        }
        job = new EngineJob("transcode", destPath, listener) {
            @Override
            VideoFile build() throws Failure {
                // Output is a property file of the new values; the SDK's transcoder writes a
                // re-encoded, playable video.
                VideoFile output = input(srcPath);
                output.put(VideoFile.WIDTH, width);
                output.put(VideoFile.HEIGHT, height);
                output.put(VideoFile.BITRATE, bitrate);
                output.put(VideoFile.ROTATION, (rotation % 360 + 360) % 360);
                if (reverse) {
                    output.put("reversed", !Boolean.parseBoolean(output.get("reversed")));
                }
                return output;
            }
        };
        job.start();
        return true;
    }

    public void cancelTranscode() {
        EngineJob.cancel(job);
    }
}
