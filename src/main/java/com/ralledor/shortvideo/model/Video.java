/*
 * Holds one video's path and duration text plus a bitmap image; only the image can be replaced
 * after construction.
 */
package com.ralledor.shortvideo.model;

import android.graphics.Bitmap;

public class Video {
    private String path;
    private Bitmap img;
    /**
     * Stored as text exactly as passed in, not as a number.
     */
    private String duration;

    public Video(String path, Bitmap img, String duration){
        this.path = path;
        this.img = img;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public String getDuration() {
        return duration;
    }

    public Bitmap getImg() {
        return img;
    }

    public void setImg(Bitmap img) {
        this.img = img;
    }
}
