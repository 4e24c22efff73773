// Stand-in for the short-video engine's recorder (com.qiniu.pili.droid.shortvideo), written from the app's callers.
package com.qiniu.pili.droid.shortvideo;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Records sections with no camera: a section lasts the clock time (SystemClock.elapsedRealtime) between
 * beginSection and endSection times the record speed. Once prepared (or recovered from a draft) and resumed
 * it reports onReady. Ending a section reports onRecordStopped, then onSectionIncreased, or onDurationTooShort
 * for a section shorter than one frame (1000 / fps ms); each kept section is written as an engine video to the
 * cache folder. At the maximum duration the open section ends by itself (a main-thread timer) and
 * onRecordCompleted follows. These reports come on the calling (main) thread. concatSections joins the
 * sections into the record setting's file on a background thread (see EngineJob): encode size, bitrate and
 * fps, duration = the sections' sum, sections=d1,d2,..., source.N = the section files, plus speed, camera,
 * flash, mute, beauty and audioChannels.
 */
public class PLShortVideoRecorder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable stopAtMax = new Runnable() {
        @Override
        public void run() {
            if (sectionStartedAt >= 0) {
                finishSection(true);
            }
        }
    };
    private final List<Long> sections = new ArrayList<>();
    private final List<String> sectionFiles = new ArrayList<>();
    private GLSurfaceView preview;
    private PLCameraSetting cameraSetting;
    private PLVideoEncodeSetting videoEncodeSetting;
    private PLAudioEncodeSetting audioEncodeSetting;
    private PLFaceBeautySetting faceBeautySetting;
    private PLRecordSetting recordSetting;
    private PLRecordStateListener listener;
    private double speed = 1.0;
    private boolean ready;
    private boolean resumed;
    private boolean muted;
    private boolean flashEnabled;
    private long sectionStartedAt = -1;
    private EngineJob concatJob;
    private static final long FOCUS_MS = 300;
    private PLFocusListener focusListener;
    private boolean focusInside;
    private final Runnable focusDone = new Runnable() {
        @Override
        public void run() {
            if (focusListener != null) {
                focusListener.onManualFocusStop(focusInside);
            }
        }
    };

    public PLShortVideoRecorder() {
    }

    public void prepare(GLSurfaceView preview, PLCameraSetting camera, PLMicrophoneSetting microphone,
                        PLVideoEncodeSetting videoEncode, PLAudioEncodeSetting audioEncode,
                        PLFaceBeautySetting faceBeauty, PLRecordSetting record) {
        this.preview = preview;
        cameraSetting = camera;
        videoEncodeSetting = videoEncode;
        audioEncodeSetting = audioEncode;
        faceBeautySetting = faceBeauty;
        recordSetting = record;
        ready = true;
        reportReady();
    }

    /**
     * Takes the draft's settings and, when all its section files are still there, its sections (true).
     * A null draft gives false and changes nothing.
     */
    public boolean recoverFromDraft(GLSurfaceView preview, PLDraft draft) {
        if (draft == null) {
            return false;
        }
        prepare(preview, draft.getCameraSetting(), draft.getMicrophoneSetting(), draft.getVideoEncodeSetting(),
                draft.getAudioEncodeSetting(), draft.getFaceBeautySetting(), draft.getRecordSetting());
        sections.clear();
        sectionFiles.clear();
        for (String file : draft.sectionFiles) {
            if (file != null && !new File(file).isFile()) {
                return false;
            }
        }
        sections.addAll(draft.sectionDurations);
        sectionFiles.addAll(draft.sectionFiles);
        return true;
    }

    public void setRecordStateListener(PLRecordStateListener listener) {
        this.listener = listener;
    }

    /** Applies to sections begun afterwards; speeds above 0. */
    public void setRecordSpeed(double speed) {
        if (speed > 0) {
            this.speed = speed;
        }
    }

    public void setFocusListener(PLFocusListener focusListener) {
        this.focusListener = focusListener;
    }

    /**
     * Focuses at (x, y) with an area of width x height: onManualFocusStart(true) once ready and resumed (else
     * false), then after FOCUS_MS onManualFocusStop, true when the whole area lies inside the preview.
     */
    public void manualFocus(int width, int height, int x, int y) {
        if (focusListener == null) {
            return;
        }
        handler.removeCallbacks(focusDone);
        boolean started = ready && resumed && preview != null;
        focusListener.onManualFocusStart(started);
        if (started) {
            focusInside = x - width / 2 >= 0 && y - height / 2 >= 0
                    && x + width / 2 <= preview.getWidth() && y + height / 2 <= preview.getHeight();
            handler.postDelayed(focusDone, FOCUS_MS);
        }
    }

    public void resume() {
        resumed = true;
        reportReady();
    }

    /** Ends an open section. */
    public void pause() {
        if (sectionStartedAt >= 0) {
            finishSection(false);
        }
        resumed = false;
    }

    public void destroy() {
        pause();
        handler.removeCallbacks(stopAtMax);
        handler.removeCallbacks(focusDone);
        ready = false;
    }

    /** False when not ready and resumed, a section is open, or the maximum duration is recorded. */
    public boolean beginSection() {
        if (!ready || !resumed || sectionStartedAt >= 0 || total() >= recordSetting.getMaxRecordDuration()) {
            return false;
        }
        sectionStartedAt = SystemClock.elapsedRealtime();
        long remaining = recordSetting.getMaxRecordDuration() - total();
        handler.postDelayed(stopAtMax, (long) Math.ceil(remaining / speed));
        if (listener != null) {
            listener.onRecordStarted();
        }
        return true;
    }

    /** False when no section is open. */
    public boolean endSection() {
        if (sectionStartedAt < 0) {
            return false;
        }
        finishSection(false);
        return true;
    }

    private void finishSection(boolean atMax) {
        handler.removeCallbacks(stopAtMax);
        long elapsed = SystemClock.elapsedRealtime() - sectionStartedAt;
        sectionStartedAt = -1;
        long remaining = recordSetting.getMaxRecordDuration() - total();
        long duration = atMax ? remaining : Math.min(remaining, Math.round(elapsed * speed));
        if (listener != null) {
            listener.onRecordStopped();
        }
        if (duration < 1000 / Math.max(1, videoEncodeSetting.fps)) {
            if (listener != null) {
                listener.onDurationTooShort();
            }
            return;
        }
        String file;
        try {
            file = writeSection(duration);
        } catch (IOException e) {
            if (listener != null) {
                listener.onError(EngineJob.ERROR_WRITE);
            }
            return;
        }
        sections.add(duration);
        sectionFiles.add(file);
        if (listener != null) {
            listener.onSectionIncreased(duration, total(), sections.size());
            if (duration >= remaining) {
                listener.onRecordCompleted();
            }
        }
    }

    /** The section as an engine video in the cache folder, or null without a cache folder. */
    private String writeSection(long duration) throws IOException {
        if (recordSetting.videoCacheDir == null) {
            return null;
        }
        File dir = new File(recordSetting.videoCacheDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File file = File.createTempFile("section_", ".mp4", dir);
        VideoFile section = new VideoFile();
        videoEncodeSetting.applyTo(section);
        section.setDuration(duration);
        section.write(file.getPath());
        return file.getPath();
    }

    private long total() {
        long total = 0;
        for (long section : sections) {
            total += section;
        }
        return total;
    }

    /** False while a section is open or when there is none. */
    public boolean deleteLastSection() {
        if (sectionStartedAt >= 0 || sections.isEmpty()) {
            return false;
        }
        long removed = sections.remove(sections.size() - 1);
        String file = sectionFiles.remove(sectionFiles.size() - 1);
        if (file != null) {
            new File(file).delete();
        }
        if (listener != null) {
            listener.onSectionDecreased(removed, total(), sections.size());
        }
        return true;
    }

    /** Ends an open section, then joins all sections in the background; ignored while a join runs. */
    public void concatSections(PLVideoSaveListener saveListener) {
        if (saveListener == null || !ready || EngineJob.running(concatJob)) {
            return;
        }
        if (sectionStartedAt >= 0) {
            finishSection(false);
        }
        final List<Long> durations = new ArrayList<>(sections);
        final List<String> files = new ArrayList<>(sectionFiles);
        final VideoFile output = new VideoFile();
        videoEncodeSetting.applyTo(output);
        output.setDuration(total());
        StringBuilder list = new StringBuilder();
        for (long duration : durations) {
            list.append(list.length() > 0 ? "," : "").append(duration);
        }
        output.put("sections", list);
        output.put("speed", speed);
        output.put("camera", cameraSetting.cameraId);
        output.put("flash", flashEnabled);
        output.put("mute", muted);
        output.put("beauty", faceBeautySetting);
        output.put("audioChannels", audioEncodeSetting.channels);
        concatJob = new EngineJob("concatSections", recordSetting.videoFilepath, saveListener) {
            @Override
            VideoFile build() throws Failure {
                if (durations.isEmpty() || recordSetting.videoFilepath == null) {
                    throw new Failure(ERROR_INVALID);
                }
                for (int i = 0; i < files.size(); i++) {
                    if (files.get(i) != null) {
                        input(files.get(i));
                        output.put("source." + i, files.get(i));
                    }
                }
                return output;
            }
        };
        concatJob.start();
    }

    /** The flash works on the back camera only. */
    public boolean isFlashSupport() {
        return cameraSetting != null && cameraSetting.cameraId == PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
    }

    /** False (and the flash stays off) when the camera has no flash. */
    public boolean setFlashEnabled(boolean enabled) {
        if (enabled && !isFlashSupport()) {
            return false;
        }
        flashEnabled = enabled;
        return true;
    }

    /**
     * Front to back, anything else to front; the flash goes off on the front camera. The camera is reopened, so
     * onReady comes again once ready and resumed, as at the start.
     */
    public void switchCamera() {
        if (cameraSetting == null) {
            return;
        }
        cameraSetting.cameraId = cameraSetting.cameraId == PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT
                ? PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK : PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
        if (!isFlashSupport()) {
            flashEnabled = false;
        }
        reportReady();
    }

    private void reportReady() {
        if (ready && resumed && listener != null) {
            listener.onReady();
        }
    }

    public void updateFaceBeautySetting(PLFaceBeautySetting setting) {
        faceBeautySetting = setting;
    }

    public void mute(boolean mute) {
        muted = mute;
    }
}
