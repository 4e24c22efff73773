// Stand-in for the picture selector library's entry point (com.luck.picture.lib), written from the app's callers.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/** Opens PictureSelectorActivity for a result and reads the ticked files back from its result intent. */
public final class PictureSelector {
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** @param mimeType PictureMimeType.ofImage() or ofVideo() */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType);
    }

    /** The ticked files, in the order they were ticked; empty when the intent carries none. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        ArrayList<String> paths = data == null ? null
                : data.getStringArrayListExtra(PictureSelectionModel.EXTRA_RESULT_PATHS);
        if (paths != null) {
            for (String path : paths) {
                // Only the path is set; the library's entries also carry mime type, size and
                // duration.
                result.add(new LocalMedia(path));
            }
        }
        return result;
    }
}
