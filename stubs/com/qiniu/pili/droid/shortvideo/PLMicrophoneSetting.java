// Stand-in for the short-video engine's microphone setting (com.qiniu.pili.droid.shortvideo), written from the app's callers.
package com.qiniu.pili.droid.shortvideo;

/** Microphone input: AudioFormat.CHANNEL_IN_MONO or CHANNEL_IN_STEREO (no microphone here, so it changes nothing). */
public class PLMicrophoneSetting {
    public PLMicrophoneSetting setChannelConfig(int channelConfig) {
        return this;
    }
}
