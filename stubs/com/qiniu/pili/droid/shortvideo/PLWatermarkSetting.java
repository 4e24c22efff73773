// Stand-in for the short-video engine's watermark setting (com.qiniu.pili.droid.shortvideo), written from the app's callers.
package com.qiniu.pili.droid.shortvideo;

/** A watermark picture (resource id) at a position given as fractions of the frame, with an alpha 0..255. */
public class PLWatermarkSetting {
    int resourceId;
    float x;
    float y;
    int alpha = 255;

    public PLWatermarkSetting setResourceId(int resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    public PLWatermarkSetting setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public PLWatermarkSetting setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }
}
