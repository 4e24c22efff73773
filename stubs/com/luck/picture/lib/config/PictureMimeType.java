// Stand-in for the picture selector library's media type constants (com.luck.picture.lib), written from the app's callers.
package com.luck.picture.lib.config;

/** Which kind of files the gallery lists. */
public final class PictureMimeType {
    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }
}
