/*
 * Home screen that offers three ways to make a video: record one, build one from pictures, or edit
 * existing clips. Each button handler logs an analytics event and checks permissions. It then
 * either starts RecordActivity or opens a gallery picker. Picker results come back in
 * onActivityResult: image paths go to PicCutActivity, and chosen videos go to the presenter's
 * compressVideos. The presenter's ViewProgress callbacks drive one shared progress dialog, and
 * cancelling that dialog calls cancelComposeVideos on the presenter.
 */
package com.ralledor.shortvideo.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.cherish.basekit.mvp.factory.CreatePresenter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.ralledor.shortvideo.R;
import com.ralledor.shortvideo.widget.CustomProgressDialog;
import com.ralledor.shortvideo.ybutils.PermissionChecker;
import com.ralledor.shortvideo.ybutils.ToastUtils;
import com.ralledor.shortvideo.ybutils.UmUtils;

import java.util.ArrayList;
import java.util.List;

@CreatePresenter(PresenterMain.class)
public class MainActivity extends com.ralledor.shortvideo.ui.activity.BaseActivity<ViewProgress, PresenterMain> implements ViewProgress {

    /**
     * The two request codes tell the picker results apart in onActivityResult, so they must stay
     * distinct.
     */
    private final int REQUEST_CODE_IMAGE = 100;
    private final int REQUEST_CODE_VIDEO = 101;

    /**
     * Built in setUpView and used by all three progress callbacks without a null check, so those
     * callbacks depend on setUpView having run.
     */
    private CustomProgressDialog mProcessingDialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void setUpView() {
        mProcessingDialog = new CustomProgressDialog(this);
        // Fires only when the user cancels the dialog, for example with the back key; the dismiss
        // in hideProgressBar does not trigger it.
        mProcessingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getMvpPresenter().cancelComposeVideos();
            }
        });
    }

    @Override
    protected void loadData(@Nullable Bundle savedInstanceState) {
        // A null bundle means this is a fresh launch, so copying assets and clearing the cache are
        // not repeated when the activity is recreated, for example on rotation.
        if (savedInstanceState == null) {
            int hasWriteStoragePermission = getPackageManager().checkPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    "com.ralledor.shortvideo");
            // If storage permission is missing, both steps are skipped without asking for it.
            if (PackageManager.PERMISSION_GRANTED == hasWriteStoragePermission) {
                getMvpPresenter().copyMvAssets();
                getMvpPresenter().clearCache();
            }
        }

    }

    public void onClickRecord(View v) {
        UmUtils.analysisEvent(this, "click_record_video");
        // RecordActivity reads these extras by key, so the key strings here and there must match.
        if (isPermissionOK()) {
            Intent intent = new Intent(this, RecordActivity.class);
            intent.putExtra("AudioChannelNum", 1);
            intent.putExtra("EncodingBitrateLevel", 8);
            intent.putExtra("EncodingMode", 0);
            intent.putExtra("EncodingSizeLevel", 16);
            intent.putExtra("PreviewSizeRatio", 1);
            startActivity(intent);
        }
    }

    private boolean isPermissionOK() {
        boolean permissionOK = true;
        PermissionChecker mPermissionChecker = new PermissionChecker(this);
        // Below API level M the checker is not consulted and the result stays true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !mPermissionChecker.checkPermission()) {
            permissionOK = false;
        }
        if (!permissionOK) {
            ToastUtils.s(this, "请检查相关权限");
        }
        return permissionOK;
    }

    public void onClickPicture(View v) {

        UmUtils.analysisEvent(this, "click_picture_to_video");
        if (!isPermissionOK()) {
            return;
        }
        // The user picks between 3 and 30 images, with GIFs and the in-picker camera both turned
        // off.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .maxSelectNum(30)
                .minSelectNum(3)
                .imageSpanCount(4)
                .selectionMode(2)
                .previewImage(true)
                .isCamera(false)
                .isGif(false)
                .openClickSound(true)
                .forResult(REQUEST_CODE_IMAGE);
    }

    public void onClickEdit(View v) {
        UmUtils.analysisEvent(this, "click_video_edit");
        if (!isPermissionOK()) {
            return;
        }
        // Between 1 and 3 videos may be chosen.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofVideo())
                .maxSelectNum(3)
                .minSelectNum(1)
                .imageSpanCount(3)
                .selectionMode(2)
                .previewVideo(true)
                .isCamera(false)
                .openClickSound(true)
                .forResult(REQUEST_CODE_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks return another result code and are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_IMAGE:
                    List<LocalMedia> localMedias = PictureSelector.obtainMultipleResult(data);
                    ArrayList<String> pathList = new ArrayList<>();
                    // Only the file paths are passed on, in the order the picker returns them.
                    for (LocalMedia localMedia : localMedias) {
                        pathList.add(localMedia.getPath());
                    }
                    Intent intent = new Intent(this, PicCutActivity.class);
                    intent.putStringArrayListExtra("key_album_list", pathList);
                    startActivity(intent);
                    break;
                case REQUEST_CODE_VIDEO:
                    List<LocalMedia> localMedias1 = PictureSelector.obtainMultipleResult(data);
                    // The presenter receives the picked media unchanged, without the path
                    // extraction done for images.
                    getMvpPresenter().compressVideos(localMedias1);
                    break;
            }
        }
    }

    @Override
    public void showProgressBar() {
        // runOnUiThread lets the presenter call this from any thread; on the UI thread it runs at
        // once. Resetting to 0 keeps a reused dialog from showing the last run's value.
        runOnUiThread(new Runnable() {
            public void run() {
                mProcessingDialog.show();
                mProcessingDialog.setProgress(0);
            }
        });
    }

    @Override
    public void updateProgress(final int progress) {
        runOnUiThread(new Runnable() {
            public void run() {
                mProcessingDialog.setProgress(progress);
            }
        });
    }

    @Override
    public void hideProgressBar() {
        runOnUiThread(new Runnable() {
            public void run() {
                // dismiss removes the dialog's window, so the next showProgressBar shows it again
                // on the same instance.
                mProcessingDialog.hide();
                mProcessingDialog.dismiss();
            }
        });
    }
}
