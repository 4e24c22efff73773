/*
 * Plain mutable holder for one MV list entry: every field starts null and changes only through its
 * setter, which stores the value unchecked, so the three file paths are exactly what the caller
 * set.
 */
package com.ralledor.shortvideo.ui.bean;

/**
 * MV 列表项：封面、颜色视频、透明度视频都是文件的绝对路径
 */
public class MvEntity {
    private String name;
    private String coverDir;
    private String colorDir;
    private String alphaDir;
    private String category;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverDir() {
        return coverDir;
    }

    public void setCoverDir(String coverDir) {
        this.coverDir = coverDir;
    }

    public String getColorDir() {
        return colorDir;
    }

    public void setColorDir(String colorDir) {
        this.colorDir = colorDir;
    }

    public String getAlphaDir() {
        return alphaDir;
    }

    public void setAlphaDir(String alphaDir) {
        this.alphaDir = alphaDir;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
