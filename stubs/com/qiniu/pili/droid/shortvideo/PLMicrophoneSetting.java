// Stand-in for the short-video engine's microphone setting (com.qiniu.pili.droid.shortvideo), written from the app's callers.
package com.qiniu.pili.droid.shortvideo;

import android.media.AudioFormat;

/** Microphone input: AudioFormat.CHANNEL_IN_MONO or CHANNEL_IN_STEREO. */
public class PLMicrophoneSetting {
    int channelConfig = AudioFormat.CHANNEL_IN_MONO;

    public PLMicrophoneSetting setChannelConfig(int channelConfig) {
        this.channelConfig = channelConfig;
        return this;
    }
}
