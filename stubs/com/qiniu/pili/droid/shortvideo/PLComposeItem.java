// Stand-in for the short-video engine's compose item (com.qiniu.pili.droid.shortvideo), written from the app's callers.
package com.qiniu.pili.droid.shortvideo;

/** One picture to compose, shown for durationMs, whose last transitionTimeMs blend into the next. */
public class PLComposeItem {
    private final String filePath;
    private long durationMs = 2000;
    private long transitionTimeMs = 500;

    public PLComposeItem(String filePath) {
        this.filePath = filePath;
    }

    String getFilePath() {
        return filePath;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public long getTransitionTimeMs() {
        return transitionTimeMs;
    }

    public void setTransitionTimeMs(long transitionTimeMs) {
        this.transitionTimeMs = transitionTimeMs;
    }
}
