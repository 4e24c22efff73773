// Stand-in for the short-video engine's builtin filter (com.qiniu.pili.droid.shortvideo), written from the app's callers.
package com.qiniu.pili.droid.shortvideo;

/** A filter the editor knows by name; its icon is the asset at getAssetFilePath(). */
public class PLBuiltinFilter {
    private final String name;
    private final String assetFilePath;

    PLBuiltinFilter(String name, String assetFilePath) {
        this.name = name;
        this.assetFilePath = assetFilePath;
    }

    public String getName() {
        return name;
    }

    public String getAssetFilePath() {
        return assetFilePath;
    }
}
