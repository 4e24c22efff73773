// Stand-in for the short-video engine's editor (com.qiniu.pili.droid.shortvideo), written from the app's callers.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Edits one engine video. Filter, MV, speed, text views and watermark are kept as set; save() writes the
 * source's properties plus what is applied (filter, mv.color/mv.alpha, speed, text.N, watermark,
 * watermark.id/position/alpha; duration divided by the speed) to the destination on a background thread
 * (see EngineJob; missing MV files fail with ERROR_NO_FILE). Text views are laid over the preview (added to its
 * parent). Playback runs by the clock on the main thread and reports onCompletion once the video's duration
 * divided by the speed has played.
 */
public class PLShortVideoEditor {
    /** Builtin filters; each one ships its icon as assets/filters/NAME/thumb.png. */
    private static final List<String> FILTER_NAMES = Arrays.asList("blackwhite", "citrus", "candy", "cold", "dark",
            "dream", "elegant", "youth", "fashion", "pretty", "gray", "havana", "happy", "harvest", "kc", "dusk",
            "lzp", "miss", "mist", "normal", "polaroid", "pink", "pld", "film", "purple", "travel", "red", "retro",
            "warm", "taste", "turkey", "waltz", "western");

    private final GLSurfaceView preview;
    private final PLVideoEditSetting setting;
    private final long durationMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PLTextView> textViews = new ArrayList<>();
    private PLVideoSaveListener saveListener;
    private PLVideoPlayerListener playerListener;
    private PLWatermarkSetting watermark;
    private String filter;
    private String mvColor;
    private String mvAlpha;
    private double speed = 1.0;
    private EngineJob saveJob;
    private boolean playing;
    private long playedMs;
    private long playStartedAt;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            playing = false;
            playedMs = 0;
            if (playerListener != null) {
                playerListener.onCompletion();
            }
        }
    };

    public PLShortVideoEditor(GLSurfaceView preview, PLVideoEditSetting setting) {
        this.preview = preview;
        this.setting = setting;
        VideoFile source = VideoFile.read(setting.sourceFilepath);
        durationMs = source == null ? 0 : source.getLong(VideoFile.DURATION);
    }

    public void setVideoSaveListener(PLVideoSaveListener listener) {
        saveListener = listener;
    }

    public void setVideoPlayerListener(PLVideoPlayerListener listener) {
        playerListener = listener;
    }

    public void setWatermark(PLWatermarkSetting watermark) {
        this.watermark = watermark;
    }

    /** The stand-in renders no preview, so the mode changes nothing. */
    public void setDisplayMode(PLDisplayMode mode) {
    }

    /** The builtin filters whose icon asset ships, in their fixed order. */
    public PLBuiltinFilter[] getBuiltinFilterList() {
        List<PLBuiltinFilter> filters = new ArrayList<>();
        for (String name : FILTER_NAMES) {
            String asset = "filters/" + name + "/thumb.png";
            try {
                preview.getContext().getAssets().open(asset).close();
                filters.add(new PLBuiltinFilter(name, asset));
            } catch (IOException e) {
                // not shipped
            }
        }
        return filters.toArray(new PLBuiltinFilter[0]);
    }

    /** null clears the filter; a name that is no builtin filter is ignored. */
    public void setBuiltinFilter(String name) {
        if (name == null || FILTER_NAMES.contains(name)) {
            filter = name;
        }
    }

    /** The MV's colour and alpha videos; nulls clear it. */
    public void setMVEffect(String colorPath, String alphaPath) {
        mvColor = colorPath;
        mvAlpha = alphaPath;
    }

    public void addTextView(PLTextView textView) {
        if (textView == null || textViews.contains(textView)) {
            return;
        }
        textViews.add(textView);
        ViewParent parent = preview.getParent();
        if (textView.getParent() == null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).addView(textView);
        }
    }

    public void removeTextView(PLTextView textView) {
        textViews.remove(textView);
        if (textView != null && textView.getParent() instanceof ViewGroup) {
            ((ViewGroup) textView.getParent()).removeView(textView);
        }
    }

    /** Speeds above 0; 2.0 plays twice as fast and halves the saved duration. */
    public void setSpeed(double speed) {
        if (speed > 0) {
            this.speed = speed;
        }
    }

    /** Saves in the background; ignored while a save runs. */
    public void save() {
        if (saveListener == null || EngineJob.running(saveJob)) {
            return;
        }
        final String source = setting.sourceFilepath;
        final String filterName = filter;
        final String color = mvColor;
        final String alpha = mvAlpha;
        final double rate = speed;
        final List<String> texts = new ArrayList<>();
        for (PLTextView textView : textViews) {
            texts.add(textView.getText().toString());
        }
        final PLWatermarkSetting mark = watermark;
        final String markName = mark == null ? null : resourceName(mark.resourceId);
        saveJob = new EngineJob("editorSave", setting.destFilepath, saveListener) {
            @Override
            VideoFile build() throws Failure {
                if (setting.destFilepath == null) {
                    throw new Failure(ERROR_INVALID);
                }
                VideoFile output = input(source);
                output.remove("filter");
                output.put("filter", filterName);
                output.remove("mv");
                if (color != null || alpha != null) {
                    if (color == null || alpha == null || !new File(color).isFile() || !new File(alpha).isFile()) {
                        throw new Failure(ERROR_NO_FILE);
                    }
                    output.put("mv.color", color);
                    output.put("mv.alpha", alpha);
                }
                output.put("speed", rate);
                output.setDuration(Math.round(output.getLong(VideoFile.DURATION) / rate));
                output.remove("text");
                for (int i = 0; i < texts.size(); i++) {
                    output.put("text." + i, texts.get(i));
                }
                output.remove("watermark");
                if (mark != null) {
                    output.put("watermark", markName);
                    output.put("watermark.id", mark.resourceId);
                    output.put("watermark.position", mark.x + "," + mark.y);
                    output.put("watermark.alpha", mark.alpha);
                }
                return output;
            }

            @Override
            void afterWrite() {
                if (!setting.keepOriginFile && source != null
                        && !new File(source).getAbsolutePath().equals(new File(setting.destFilepath).getAbsolutePath())) {
                    new File(source).delete();
                }
            }
        };
        saveJob.start();
    }

    public void cancelSave() {
        EngineJob.cancel(saveJob);
    }

    private String resourceName(int id) {
        Context context = preview.getContext();
        try {
            return context.getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return String.valueOf(id);
        }
    }

    /** Plays from the start. */
    public void startPlayback() {
        stopPlayback();
        play();
    }

    public void resumePlayback() {
        if (!playing) {
            play();
        }
    }

    public void pausePlayback() {
        if (playing) {
            handler.removeCallbacks(completion);
            playedMs += SystemClock.uptimeMillis() - playStartedAt;
            playing = false;
        }
    }

    public void stopPlayback() {
        handler.removeCallbacks(completion);
        playing = false;
        playedMs = 0;
    }

    private void play() {
        playing = true;
        playStartedAt = SystemClock.uptimeMillis();
        handler.postDelayed(completion, Math.max(0, Math.round(durationMs / speed) - playedMs));
    }
}
