// Stand-in for the picture selector library's option builder (com.luck.picture.lib), written from the app's callers.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

/**
 * Collects the gallery's options into the intent that starts PictureSelectorActivity. The gallery offers
 * no camera entry and no preview, so isCamera, previewImage and previewVideo change nothing.
 */
public final class PictureSelectionModel {
    static final String EXTRA_MIME_TYPE = "picture.mimeType";
    static final String EXTRA_THEME = "picture.theme";
    static final String EXTRA_MAX = "picture.maxSelectNum";
    static final String EXTRA_MIN = "picture.minSelectNum";
    static final String EXTRA_SPAN = "picture.imageSpanCount";
    static final String EXTRA_MODE = "picture.selectionMode";
    static final String EXTRA_GIF = "picture.isGif";
    static final String EXTRA_CLICK_SOUND = "picture.openClickSound";
    /** Result intent: ArrayList of the ticked paths. */
    static final String EXTRA_RESULT_PATHS = "picture.resultPaths";

    private final Activity activity;
    private final Intent intent;

    PictureSelectionModel(Activity activity, int mimeType) {
        this.activity = activity;
        this.intent = new Intent(activity, PictureSelectorActivity.class);
        intent.putExtra(EXTRA_MIME_TYPE, mimeType);
    }

    public PictureSelectionModel theme(int themeStyleId) {
        intent.putExtra(EXTRA_THEME, themeStyleId);
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        intent.putExtra(EXTRA_MAX, maxSelectNum);
        return this;
    }

    public PictureSelectionModel minSelectNum(int minSelectNum) {
        intent.putExtra(EXTRA_MIN, minSelectNum);
        return this;
    }

    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        intent.putExtra(EXTRA_SPAN, imageSpanCount);
        return this;
    }

    /** @param selectionMode 1 = one file, 2 = several */
    public PictureSelectionModel selectionMode(int selectionMode) {
        intent.putExtra(EXTRA_MODE, selectionMode);
        return this;
    }

    public PictureSelectionModel previewImage(boolean enable) {
        return this;
    }

    public PictureSelectionModel previewVideo(boolean enable) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean enable) {
        return this;
    }

    public PictureSelectionModel isGif(boolean enable) {
        intent.putExtra(EXTRA_GIF, enable);
        return this;
    }

    public PictureSelectionModel openClickSound(boolean enable) {
        intent.putExtra(EXTRA_CLICK_SOUND, enable);
        return this;
    }

    public void forResult(int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
