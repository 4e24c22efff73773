// Stand-in for the short-video engine's video frame (com.qiniu.pili.droid.shortvideo), written from the app's callers.
package com.qiniu.pili.droid.shortvideo;

import android.graphics.Bitmap;

/** One decoded frame (PLMediaFile.getVideoFrameByIndex). */
public class PLVideoFrame {
    private final Bitmap bitmap;

    PLVideoFrame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap toBitmap() {
        return bitmap;
    }
}
