// Stand-in for the short-video engine's composer (com.qiniu.pili.droid.shortvideo), written from the app's callers.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Joins videos, or pictures with their durations, into one video at the encode setting's size, bitrate and
 * fps (rotation 0), on a background thread (see EngineJob). The output lists its inputs as source.N with
 * source.N.duration (and source.N.transition for pictures); its duration is the sum of the inputs'.
 * A compose returns false without starting when its arguments are missing or empty or one of the same
 * kind is still running.
 */
public class PLShortVideoComposer {
    private EngineJob videoJob;
    private EngineJob imageJob;

    public PLShortVideoComposer(Context context) {
    }

    public boolean composeVideos(List<String> videos, String dest, final PLVideoEncodeSetting setting,
                                 PLVideoSaveListener listener) {
        if (videos == null || videos.isEmpty() || dest == null || setting == null || listener == null
                || EngineJob.running(videoJob)) {
            return false;
        }
        final List<String> paths = new ArrayList<>(videos);
        videoJob = new EngineJob("composeVideos", dest, listener) {
            @Override
            VideoFile build() throws Failure {
                VideoFile output = new VideoFile();
                setting.applyTo(output);
                long duration = 0;
                for (int i = 0; i < paths.size(); i++) {
                    long part = input(paths.get(i)).getLong(VideoFile.DURATION);
                    output.put("source." + i, paths.get(i));
                    output.put("source." + i + ".duration", part);
                    duration += part;
                }
                output.setDuration(duration);
                return output;
            }
        };
        videoJob.start();
        return true;
    }

    public void cancelComposeVideos() {
        EngineJob.cancel(videoJob);
    }

    public boolean composeImages(List<PLComposeItem> items, String dest, final PLVideoEncodeSetting setting,
                                 PLVideoSaveListener listener) {
        if (items == null || items.isEmpty() || dest == null || setting == null || listener == null
                || EngineJob.running(imageJob)) {
            return false;
        }
        final List<PLComposeItem> pictures = new ArrayList<>(items);
        imageJob = new EngineJob("composeImages", dest, listener) {
            @Override
            VideoFile build() throws Failure {
                VideoFile output = new VideoFile();
                setting.applyTo(output);
                long duration = 0;
                for (int i = 0; i < pictures.size(); i++) {
                    PLComposeItem item = pictures.get(i);
                    String path = item.getFilePath();
                    if (path == null || !new File(path).isFile()) {
                        throw new Failure(ERROR_NO_FILE);
                    }
                    output.put("source." + i, path);
                    output.put("source." + i + ".duration", item.getDurationMs());
                    output.put("source." + i + ".transition", item.getTransitionTimeMs());
                    duration += item.getDurationMs();
                }
                output.setDuration(duration);
                return output;
            }
        };
        imageJob.start();
        return true;
    }

    public void cancelComposeImages() {
        EngineJob.cancel(imageJob);
    }
}
