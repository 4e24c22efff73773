// Stand-in for the short-video engine's recording draft (com.qiniu.pili.droid.shortvideo), written from the app's callers.
package com.qiniu.pili.droid.shortvideo;

import java.util.ArrayList;
import java.util.List;

/** A saved recording: its settings and its sections. */
public class PLDraft {
    private final PLCameraSetting cameraSetting;
    private final PLMicrophoneSetting microphoneSetting;
    private final PLVideoEncodeSetting videoEncodeSetting;
    private final PLAudioEncodeSetting audioEncodeSetting;
    private final PLRecordSetting recordSetting;
    private final PLFaceBeautySetting faceBeautySetting;
    final List<Long> sectionDurations;
    final List<String> sectionFiles;

    PLDraft(PLCameraSetting camera, PLMicrophoneSetting microphone, PLVideoEncodeSetting videoEncode,
            PLAudioEncodeSetting audioEncode, PLRecordSetting record, PLFaceBeautySetting faceBeauty,
            List<Long> sectionDurations, List<String> sectionFiles) {
        cameraSetting = camera;
        microphoneSetting = microphone;
        videoEncodeSetting = videoEncode;
        audioEncodeSetting = audioEncode;
        recordSetting = record;
        faceBeautySetting = faceBeauty;
        this.sectionDurations = new ArrayList<>(sectionDurations);
        this.sectionFiles = new ArrayList<>(sectionFiles);
    }

    public PLCameraSetting getCameraSetting() {
        return cameraSetting;
    }

    public PLMicrophoneSetting getMicrophoneSetting() {
        return microphoneSetting;
    }

    public PLVideoEncodeSetting getVideoEncodeSetting() {
        return videoEncodeSetting;
    }

    public PLAudioEncodeSetting getAudioEncodeSetting() {
        return audioEncodeSetting;
    }

    public PLRecordSetting getRecordSetting() {
        return recordSetting;
    }

    public PLFaceBeautySetting getFaceBeautySetting() {
        return faceBeautySetting;
    }

    public int getSectionCount() {
        return sectionDurations.size();
    }

    public long getSectionDuration(int index) {
        return sectionDurations.get(index);
    }
}
