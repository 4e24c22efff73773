// Stand-in for the short-video engine's edit setting (com.qiniu.pili.droid.shortvideo), written from the app's callers.
package com.qiniu.pili.droid.shortvideo;

/** The editor's source and destination files; without keepOriginFile the source is deleted after a save. */
public class PLVideoEditSetting {
    String sourceFilepath;
    String destFilepath;
    boolean keepOriginFile = true;

    public PLVideoEditSetting setSourceFilepath(String sourceFilepath) {
        this.sourceFilepath = sourceFilepath;
        return this;
    }

    public PLVideoEditSetting setDestFilepath(String destFilepath) {
        this.destFilepath = destFilepath;
        return this;
    }

    public PLVideoEditSetting setKeepOriginFile(boolean keepOriginFile) {
        this.keepOriginFile = keepOriginFile;
        return this;
    }
}
