/*
 * Plain mutable holder for one filter-list entry: all three fields start null and change only
 * through their setters, which store whatever they are given without checks.
 */
package com.ralledor.shortvideo.ui.bean;

/**
 * 滤镜列表项：name 是 SDK 内置滤镜名（原色为 null），textName 是显示的名字，assetFilePath 是图标在 assets 里的路径
 */
public class FilterEntity {
    private String name;
    private String textName;
    private String assetFilePath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTextName() {
        return textName;
    }

    public void setTextName(String textName) {
        this.textName = textName;
    }

    public String getAssetFilePath() {
        return assetFilePath;
    }

    public void setAssetFilePath(String assetFilePath) {
        this.assetFilePath = assetFilePath;
    }
}
