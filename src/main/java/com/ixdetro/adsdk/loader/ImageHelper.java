/*
 * Loads an image url into an ImageView through Glide, tying the request to the view's context. One
 * shared instance serves every caller.
 */
package com.ixdetro.adsdk.loader;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 图片加载（Glide）
 */
public class ImageHelper {

    private static final ImageHelper instance = new ImageHelper();

    private ImageHelper() {
    }

    public static ImageHelper getInstance() {
        return instance;
    }

    public void loadImage(ImageView imageView, String url) {
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }
}
