// Stand-in for the short-video engine's editor player listener (com.qiniu.pili.droid.shortvideo), written from the app's callers.
package com.qiniu.pili.droid.shortvideo;

/** Told when the editor's preview playback reaches the end. */
public interface PLVideoPlayerListener {
    void onCompletion();
}
