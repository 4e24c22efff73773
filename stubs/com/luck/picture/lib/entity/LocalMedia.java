// Stand-in for the picture selector library's picked file (com.luck.picture.lib), written from the app's callers.
package com.luck.picture.lib.entity;

/** One file the user ticked in the gallery. */
public class LocalMedia {
    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
