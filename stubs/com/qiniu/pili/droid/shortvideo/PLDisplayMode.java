// Stand-in for the short-video engine's display mode (com.qiniu.pili.droid.shortvideo), written from the app's callers.
package com.qiniu.pili.droid.shortvideo;

/** How a preview fills its view: cropped to fill, or whole frame inside. */
public enum PLDisplayMode {
    FULL, FIT
}
