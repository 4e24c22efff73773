/*
 * Shows a recorded MP4 whose path arrives in the launch intent, plays it on a loop in a VideoView
 * sized to the clip's aspect ratio, and offers actions to go home, share or save a copy. launch
 * puts the path into the intent and starts this screen for a result. setUpView reads the path back
 * and builds the player, and the pause and destroy callbacks stop playback. Saving creates the
 * target folder, copies the clip under a name built from the time, asks the media scanner to index
 * it and opens it in a viewer. Going home returns eventCode 200 to the caller.
 */
package com.ralledor.shortvideo.ui.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.cherish.basekit.mvp.factory.CreatePresenter;
import com.ralledor.shortvideo.R;
import com.ralledor.shortvideo.ybutils.Config;
import com.ralledor.shortvideo.ybutils.DpToPxAndPxToDp;
import com.ralledor.shortvideo.ybutils.ToastUtils;
import com.ralledor.shortvideo.ybutils.UmUtils;
import com.ralledor.shortvideo.ybutils.YBPrint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

@CreatePresenter(PresenterCustom.class)
public class ResultActivity extends BaseActivity<ViewCustom, PresenterCustom> implements ViewCustom {

    /**
     * Intent extra key that carries the clip path from launch to initPassParas.
     */
    private static final String MP4_PATH = "MP4_PATH";
    private String videoPath;
    /**
     * Stays null when no file exists at videoPath, so the lifecycle methods check it before use.
     */
    private VideoView videoView;

    /**
     * The context must be an Activity, because it is cast to one to start this screen for a
     * result; the caller's onActivityResult later receives requestCode.
     */
    public static void launch(Context context, String mp4Path,int requestCode) {
        Intent intent = new Intent(context, ResultActivity.class);

        intent.putExtra(MP4_PATH, mp4Path);

        ((Activity) context).startActivityForResult(intent,requestCode);

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_result;
    }

    @Override
    protected void setUpView() {
        // The path must be read first, because initVideoView opens the file at that path.
        initPassParas();

        initVideoView();

        UmUtils.analysisEvent(this, "view_video_result");

    }

    @Override
    protected void onPause() {
        super.onPause();
        // stopPlay does nothing when no player exists or the clip is not playing.
        stopPlay();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view is null when initVideoView returned early for a missing file.
        if (videoView != null) {
            videoView.start();
        }
        YBPrint.p("onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPlay();
    }

    @Override
    protected void loadData(@Nullable Bundle savedInstanceState) {

    }

    private void initPassParas() {
        videoPath = getIntent().getStringExtra(MP4_PATH);
    }

    private void initVideoView() {

        //视频文件不存在的话直接返回,不创建播放器
        if(!new File(videoPath).exists())return;


        // The view is built in code so its width can be set from the clip's aspect ratio before it
        // is added to video_rl.
        videoView = new VideoView(this);

        // The video area has a fixed height of 300dp. Width is the pixel height times
        // width/height; for example, if 300dp converts to 900px and the clip is 720×1280 (ratio
        // 0.5625), the width is 506px. The view is centered and fills the parent's height.
        int parentDpHeight = 300;
        int parentPxHeight = (int) DpToPxAndPxToDp.convertDpToPixel(parentDpHeight);
        YBPrint.p("父高" + parentPxHeight);

        int pxWidth = (int) (parentPxHeight * getVideoRatio());

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(pxWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        videoView.setLayoutParams(layoutParams);

        RelativeLayout videoRl = (RelativeLayout) findViewById(R.id.video_rl);
        videoRl.addView(videoView);

        videoView.setVideoPath(videoPath);
        videoView.requestFocus();
        videoView.setMediaController(new MediaController(ResultActivity.this));
        // Restarting on completion makes the clip loop until stopPlay runs.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoView.start();
            }
        });

        //error
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                YBPrint.p("播放出错" + what + " " + extra);
                // Returning false reports the error as unhandled, so VideoView's own error
                // handling still runs after this log line.
                return false;
            }
        });

    }

    private void stopPlay() {
        YBPrint.p("调用停止");
        // A player that is paused rather than playing is left as it is.
        if (videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();
            YBPrint.p("真的停止");
        }
    }

    /**
     * Measures one decoded frame instead of reading size metadata, and releases the retriever as
     * soon as the frame is taken. Width over height, e.g. 1080×1920 → 0.5625, becomes the factor
     * for the view's width.
     */
    private float getVideoRatio() {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        retr.setDataSource(videoPath);
        Bitmap bitmap = retr.getFrameAtTime();
        try {
            retr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        float height = bitmap.getHeight();
        float width = bitmap.getWidth();
        float ratio = width / height;

        YBPrint.p("radio getVideoRatio" + ratio);

        return ratio;
    }

    public void clickHomeBtn(View view) {
        // Adds eventCode 200 to this screen's own launch intent and returns that intent as the
        // result data, so the caller also gets MP4_PATH back.
        getIntent().putExtra("eventCode", 200);
        setResult(RESULT_OK, getIntent());
        finish();
    }

    public void clickShare(View view) {

        UmUtils.analysisEvent(this, "operation_share");

        try {
            File videoFile = new File(videoPath);

            Intent share = new Intent(Intent.ACTION_SEND);

            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //共享视频文件
            share.putExtra(Intent.EXTRA_STREAM,  Uri.fromFile(videoFile));
            share.setType("video/*");
            startActivity(Intent.createChooser(share, "分享视频到"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the clip into Config.VIDEO_SAVE_DIR under a name built from the time. A failed copy
     * is logged and its partial file deleted, and the scan, toast and open steps run only if the
     * target file exists afterwards.
     */
    public void clickSave(View view) {

        UmUtils.analysisEvent(this, "operation_save");

        // The folder has to exist before copy opens an output stream inside it.
        creatSaveDirectory();

        File sourceFile = new File(videoPath);

        // The name is exact only to the second, so two saves within the same second map to one
        // path and the later copy overwrites the earlier one.
        String targetPath = getNewVideoName();

        File targetFile = new File(targetPath);

        try {
            copy(sourceFile, targetFile);
        } catch (Exception e) {
            e.printStackTrace();
            // Removing the partly written copy makes the exists check below treat the save as
            // failed.
            targetFile.delete();
        }

        //保存成功的话刷新媒体库并打开保存的文件
        if (targetFile.exists()) {
            MediaScannerConnection.scanFile(ResultActivity.this, new String[]{targetFile.getPath()}, new String[]{"video/mp4"}, null);
            ToastUtils.ls(this, "已保存: " + targetFile.getPath());

            openSaveFile(targetFile);
        }
    }

    /**
     * Streams src into dst in 1 KB chunks, creating or truncating dst. The nested finally blocks
     * close both streams even when a read or write throws, and the exception then reaches the
     * caller. read returns -1 at end of file, which ends the loop.
     */
    public void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private void creatSaveDirectory() {

        File baseDir = new File(Config.VIDEO_SAVE_DIR);

        // mkdirs also creates missing parent folders. Its result is not checked, so a failure
        // shows up later as an exception from copy.
        if (!baseDir.exists())
            baseDir.mkdirs();

    }

    private String getNewVideoName() {

        final Date date = new Date();
        // "HH" is the 24-hour clock, so a morning save and an evening save get different names.
        CharSequence dateFormat = DateFormat.format("yyyy-MM-dd_HH:mm:ss", date);
        final String videoName = "video-" + dateFormat + ".mp4";
        // The file name is appended directly to VIDEO_SAVE_DIR, so that constant must end with a
        // path separator; a save at 14:05:09 yields video-<yyyy-MM-dd>_14:05:09.mp4 in it.
        final String videoDirString = Config.VIDEO_SAVE_DIR + videoName;

        YBPrint.p("保存地址：" + videoDirString);

        return videoDirString;
    }


    private Uri addVideo(File videoFile) {
        ContentValues content = new ContentValues(3);
        content.put(MediaStore.Video.Media.TITLE, "短视频");
        content.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
        content.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
        return getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
    }

    private void openSaveFile(File videoFile) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri videoUri = Uri.fromFile(videoFile);
        intent.setDataAndType(videoUri, "video/*");
        startActivity(intent);
    }



}
