/*
 * Records a short video as a series of press-and-hold sections with a short-video recorder, then
 * joins the sections into one file and opens the editor on it. Setup runs in order: views are
 * found, then recorder settings are either restored from a saved draft or built from intent
 * extras, and the recorder is prepared or recovered. A stack of cumulative section end times, kept
 * in step with the section progress bar, grows when the record button is released and shrinks when
 * the recorder reports a deleted section. Recorder callbacks that touch views mostly post their
 * work with runOnUiThread. The speed chosen before the first section scales the maximum duration,
 * the minimum finish threshold and the bar's marks.
 */
package com.ralledor.shortvideo.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.AudioFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cherish.basekit.mvp.factory.CreatePresenter;
import com.ralledor.shortvideo.R;
import com.ralledor.shortvideo.ui.bean.VideoConfig;
import com.ralledor.shortvideo.widget.CustomProgressDialog;
import com.ralledor.shortvideo.widget.FocusIndicator;
import com.ralledor.shortvideo.widget.SectionProgressBar;
import com.ralledor.shortvideo.ybutils.Config;
import com.ralledor.shortvideo.ybutils.RecordSettings;
import com.ralledor.shortvideo.ybutils.ToastUtils;
import com.ralledor.shortvideo.ybutils.YBPrint;
import com.qiniu.pili.droid.shortvideo.PLAudioEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLCameraSetting;
import com.qiniu.pili.droid.shortvideo.PLDisplayMode;
import com.qiniu.pili.droid.shortvideo.PLDraft;
import com.qiniu.pili.droid.shortvideo.PLDraftBox;
import com.qiniu.pili.droid.shortvideo.PLFaceBeautySetting;
import com.qiniu.pili.droid.shortvideo.PLFocusListener;
import com.qiniu.pili.droid.shortvideo.PLMicrophoneSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordStateListener;
import com.qiniu.pili.droid.shortvideo.PLShortVideoRecorder;
import com.qiniu.pili.droid.shortvideo.PLVideoEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;

import java.util.ArrayList;
import java.util.Stack;

import static com.ralledor.shortvideo.activity.RecordActivity.DEFAULT_MAX_RECORD_DURATION;
import static com.ralledor.shortvideo.activity.RecordActivity.DEFAULT_MIN_RECORD_DURATION;

/**
 * Implements the recorder's state, save and focus listener interfaces, so the recorder reports
 * readiness, sections, errors, save progress and focus results straight to this activity.
 */
@CreatePresenter(PresenterCustom.class)
@SuppressLint("ClickableViewAccessibility")
public class RecordActivity extends BaseActivity<ViewCustom, PresenterCustom> implements
        PLRecordStateListener, PLVideoSaveListener, PLFocusListener, ViewCustom {

    private ImageView mDeleteBtn;
    private TextView mConcatBtn;
    private ImageView mRecordBtn;
    private ImageView mSwitchCameraBtn;
    private ImageView mSwitchFlashBtn;
    private ImageView speedBtn;
    private ImageView beautyBtn;
    private GLSurfaceView preview;
    private CustomProgressDialog mProcessingDialog;
    private TextView lastSpeedTextView;
    private View speedView;

    /**
     * Only drives the flash button's alpha; set true in findView and flipped on each camera
     * switch.
     */
    private boolean isFrontCamera;
    private boolean isSpeedShow;
    private boolean isbeautyOn;
    private boolean isMute;
    private boolean mFlashOpened;

    /**
     * One entry per recorded section: the cumulative end time in ms, so the top is the total
     * recorded so far. Entries are pushed on button release or draft replay and popped in
     * onSectionDecreased, together with the bar's last break point.
     */
    private Stack<Long> mDurationRecordStack = new Stack<Long>();
    private SectionProgressBar mSectionProgressBar;
    private GestureDetector mGestureDetector;

    private PLCameraSetting mCameraSetting;
    private PLMicrophoneSetting mMicrophoneSetting;
    private PLVideoEncodeSetting mVideoEncodeSetting;
    private PLAudioEncodeSetting mAudioEncodeSetting;
    private PLRecordSetting mRecordSetting;
    private PLFaceBeautySetting mFaceBeautySetting;
    /**
     * Holds the setting most recently sent by the beauty toggle; mFaceBeautySetting holds the one
     * used at prepare or restored from the draft.
     */
    private PLFaceBeautySetting faceBeautySetting;

    /**
     * Multiplier for the max record duration and the minimum finish threshold; stays 1.0 until a
     * speed text is tapped.
     */
    private double mRecordSpeed = 1.0;
    /**
     * Top-left margins for the focus indicator, computed on tap but applied only when
     * onManualFocusStart reports success.
     */
    private int mFocusIndicatorX;
    private int mFocusIndicatorY;
    private FocusIndicator mFocusIndicator;

    /**
     * Intent extra keys; each int extra is an index into a RecordSettings array in initRecord, and
     * DRAFT carries a draft tag string.
     */
    public static final String PREVIEW_SIZE_RATIO = "PreviewSizeRatio";
    public static final String PREVIEW_SIZE_LEVEL = "PreviewSizeLevel";
    public static final String ENCODING_MODE = "EncodingMode";
    public static final String ENCODING_SIZE_LEVEL = "EncodingSizeLevel";
    public static final String ENCODING_BITRATE_LEVEL = "EncodingBitrateLevel";
    public static final String AUDIO_CHANNEL_NUM = "AudioChannelNum";
    public static final String DRAFT = "draft";

    /**
     * Prepared or recovered in initRecord, then resumed, paused and destroyed along with the
     * activity lifecycle.
     */
    private PLShortVideoRecorder mShortVideoRecorder = new PLShortVideoRecorder();


    @Override
    protected void setUpView() {
        // The order matters: initRecord needs preview and the progress bar found here, and
        // updateLightBtnStatus reads the isFrontCamera value that findView sets.
        findView();
        initRecord();
        updateLightBtnStatus();
    }

    @Override
    protected void loadData(@Nullable Bundle savedInstanceState) {
        // A single tap centres the indicator on the touch point by subtracting half its size: a
        // tap at (500, 800) with a 100x100 indicator gives margins (450, 750). manualFocus
        // receives the indicator size and the raw tap point.
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                mFocusIndicatorX = (int) e.getX() - mFocusIndicator.getWidth() / 2;
                mFocusIndicatorY = (int) e.getY() - mFocusIndicator.getHeight() / 2;
                mShortVideoRecorder.manualFocus(mFocusIndicator.getWidth(), mFocusIndicator.getHeight(), (int) e.getX(), (int) e.getY());
                return false;
            }
        });
        // Returning true consumes every touch on the preview, so the detector receives the whole
        // down-up sequence it needs to recognise a single tap.
        preview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_record;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The record button stays disabled after each resume until the recorder calls onReady.
        mRecordBtn.setEnabled(false);
        mShortVideoRecorder.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the recording look and re-enables camera switching before the recorder pauses,
        // since a held section cannot finish normally once the activity is paused.
        updateRecordingBtn(false);
        mShortVideoRecorder.pause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mShortVideoRecorder.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result whose eventCode extra is 200 closes this screen as well; any other
        // code, or a missing extra (default 0), leaves it open.
        if (resultCode == RESULT_OK) {
            int eventCode = data.getIntExtra("eventCode", 0);
            if (eventCode == 200) {
                YBPrint.p("编辑页点击home键");
                finish();
            }
        }
    }

    private void findView() {
        preview = (GLSurfaceView) findViewById(R.id.gl_surface);
        mSectionProgressBar = (SectionProgressBar) findViewById(R.id.record_progressview);
        // The speed row container is shown, but the chooser inside it starts hidden at the end of
        // this method.
        findViewById(R.id.ll_speed).setVisibility(View.VISIBLE);
        mSwitchFlashBtn = (ImageView) findViewById(R.id.switch_flash);
        speedBtn = (ImageView) findViewById(R.id.btn_speed);
        mRecordBtn = (ImageView) findViewById(R.id.record_record);
        mDeleteBtn = (ImageView) findViewById(R.id.record_delete);
        mSwitchCameraBtn = (ImageView) findViewById(R.id.switch_camera);
        beautyBtn = (ImageView) findViewById(R.id.record_beauty);
        mConcatBtn = (TextView) findViewById(R.id.record_finish);
        mFocusIndicator = (FocusIndicator) findViewById(R.id.mFocusIndicator);
        speedView = findViewById(R.id.record_speed);

        mProcessingDialog = new CustomProgressDialog(this);
        TextView superSlowSpeedTextView = (TextView) findViewById(R.id.super_slow_speed_text);
        TextView slowSpeedTextView = (TextView) findViewById(R.id.slow_speed_text);
        TextView normalSpeedTextView = (TextView) findViewById(R.id.normal_speed_text);
        TextView fastSpeedTextView = (TextView) findViewById(R.id.fast_speed_text);
        TextView superFastSpeedTextView = (TextView) findViewById(R.id.super_fast_speed_text);
        // The list only drives shared setup: text size, the click listener, and marking index 2,
        // the normal-speed text, as selected. The click handler maps speeds by view id, not by
        // list position.
        ArrayList<TextView> list = new ArrayList<>();
        list.add(0, superSlowSpeedTextView);
        list.add(1, slowSpeedTextView);
        list.add(2, normalSpeedTextView);
        list.add(3, fastSpeedTextView);
        list.add(4, superFastSpeedTextView);
        for (TextView tv : list) {
            tv.setTextSize(10);
            tv.setOnClickListener(clickSpeedBtn);
        }
        speedView.setVisibility(View.INVISIBLE);
        lastSpeedTextView = list.get(2);
        lastSpeedTextView.setTextColor(this.getResources().getColor(R.color.speedTextSelected));
        isFrontCamera = true;
        // Beauty starts on to match the selected beautyBtn; the starting values come from
        // initRecord, not from the toggle's values.
        isbeautyOn = true;

        mConcatBtn.setEnabled(false);
        beautyBtn.setSelected(true);
    }

    private void initRecord() {
        int ratioIndex;
        int levelIndex;
        int encodingModeIndex;
        int encodingSizeLevel;
        int encodingBitrateLevel;
        int audioChannelNumIndex;
        // A non-null draft tag restores every setting from the draft box; otherwise settings are
        // built from the index extras.
        if (getIntent().getStringExtra(DRAFT) != null) {
            String draftTag = getIntent().getStringExtra(DRAFT);
            final PLDraft draft = PLDraftBox.getInstance(this).getDraftByTag(draftTag);
            // If no draft matches the tag, the activity toasts and finishes, returning before any
            // recorder listener or record-button handler is attached.
            if (draft == null) {
                ToastUtils.s(this, "草稿恢复失败");
                finish();
                return;
            }
            mCameraSetting = draft.getCameraSetting();
            mMicrophoneSetting = draft.getMicrophoneSetting();
            mVideoEncodeSetting = draft.getVideoEncodeSetting();
            mAudioEncodeSetting = draft.getAudioEncodeSetting();
            mRecordSetting = draft.getRecordSetting();
            mFaceBeautySetting = draft.getFaceBeautySetting();

            // recoverFromDraft takes the place of prepare. If it fails, the fields still hold the
            // draft's settings, but the buttons and the bar are reset as for an empty recording.
            boolean ret = mShortVideoRecorder.recoverFromDraft(preview, draft);
            if (ret) {
                // 草稿恢复成功
                long beginMillisecond = 0;
                // Replays each recovered section through onSectionIncreased so the delete and
                // finish buttons reflect the draft, and keeps its end time on the stack and the bar
                // as a recorded section's. For example, sections of 2000 and 1500 ms
                // produce calls (2000, 2000, 1) and (1500, 3500, 2), and beginMillisecond ends at
                // 3500.
                for (int i = 0; i < draft.getSectionCount(); i++) {
                    long videoSectionDuration = draft.getSectionDuration(i);
                    long currentTotalDuration = beginMillisecond + draft.getSectionDuration(i);
                    int currentSectionCount = i + 1;
                    onSectionIncreased(videoSectionDuration, currentTotalDuration, currentSectionCount);
                    mDurationRecordStack.push(currentTotalDuration);
                    mSectionProgressBar.addBreakPointTime(currentTotalDuration);
                    beginMillisecond += draft.getSectionDuration(i);
                }
                mSectionProgressBar.setFirstPointTime(beginMillisecond);
                ToastUtils.s(this, "草稿恢复成功");
            } else {

                onSectionCountChanged(0, 0);
                mSectionProgressBar.setFirstPointTime((long) (mRecordSpeed * DEFAULT_MIN_RECORD_DURATION));

                ToastUtils.s(this, "草稿恢复失败");
            }
        } else {
            // A missing extra defaults to 0, which picks the first entry of the matching
            // RecordSettings array; an index outside an array's bounds throws
            // ArrayIndexOutOfBoundsException.
            ratioIndex = getIntent().getIntExtra(PREVIEW_SIZE_RATIO, 0);
            levelIndex = getIntent().getIntExtra(PREVIEW_SIZE_LEVEL, 0);
            encodingModeIndex = getIntent().getIntExtra(ENCODING_MODE, 0);
            encodingSizeLevel = getIntent().getIntExtra(ENCODING_SIZE_LEVEL, 0);
            encodingBitrateLevel = getIntent().getIntExtra(ENCODING_BITRATE_LEVEL, 0);
            audioChannelNumIndex = getIntent().getIntExtra(AUDIO_CHANNEL_NUM, 0);
            mCameraSetting = new PLCameraSetting();
            PLCameraSetting.CAMERA_FACING_ID cameraFacingId = chooseCameraFacingId();
            mCameraSetting.setCameraId(cameraFacingId);
            mCameraSetting.setCameraPreviewSizeRatio(RecordSettings.PREVIEW_SIZE_RATIO_ARRAY[ratioIndex]);
            mCameraSetting.setCameraPreviewSizeLevel(RecordSettings.PREVIEW_SIZE_LEVEL_ARRAY[levelIndex]);
            mMicrophoneSetting = new PLMicrophoneSetting();
            // A channel count of 1 selects mono input and any other value selects stereo; the same
            // count is passed to the audio encoder below.
            mMicrophoneSetting.setChannelConfig(RecordSettings.AUDIO_CHANNEL_NUM_ARRAY[audioChannelNumIndex] == 1 ?
                    AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO);
            mVideoEncodeSetting = new PLVideoEncodeSetting(this);
            mVideoEncodeSetting.setEncodingSizeLevel(RecordSettings.ENCODING_SIZE_LEVEL_ARRAY[encodingSizeLevel]);
            mVideoEncodeSetting.setEncodingBitrate(RecordSettings.ENCODING_BITRATE_LEVEL_ARRAY[encodingBitrateLevel]);
            // Encoding mode index 0 turns on the hardware codec for both video and audio; any
            // other index leaves both off.
            mVideoEncodeSetting.setHWCodecEnabled(encodingModeIndex == 0);
            mVideoEncodeSetting.setEncodingBitrateMode(PLVideoEncodeSetting.BitrateMode.QUALITY_PRIORITY);
            mVideoEncodeSetting.setEncodingFps(25);
            mAudioEncodeSetting = new PLAudioEncodeSetting();
            mAudioEncodeSetting.setHWCodecEnabled(encodingModeIndex == 0);
            mAudioEncodeSetting.setChannels(RecordSettings.AUDIO_CHANNEL_NUM_ARRAY[audioChannelNumIndex]);
            mRecordSetting = new PLRecordSetting();
            // mRecordSpeed is still 1.0 here, so this is the default maximum. The speed listener
            // recomputes the maximum later, for example doubling it at speed 2.0.
            mRecordSetting.setMaxRecordDuration((long) (mRecordSpeed * DEFAULT_MAX_RECORD_DURATION));
            mRecordSetting.setVideoCacheDir(Config.VIDEO_STORAGE_DIR);
            mRecordSetting.setVideoFilepath(Config.RECORD_FILE_PATH);
                mRecordSetting.setDisplayMode(PLDisplayMode.FULL);

            // Starting beauty values; the beauty toggle later replaces them with an all-0.3 or an
            // all-0.05 setting.
            mFaceBeautySetting = new PLFaceBeautySetting(0.49f, 0.47f, 0.5f);

            mShortVideoRecorder.prepare(preview, mCameraSetting, mMicrophoneSetting, mVideoEncodeSetting,
                    mAudioEncodeSetting, mFaceBeautySetting, mRecordSetting);

            // The bar's first point marks the minimum duration needed to finish, scaled by speed
            // just like the finish-button check in onSectionCountChanged.
            mSectionProgressBar.setFirstPointTime((long) (mRecordSpeed * DEFAULT_MIN_RECORD_DURATION));

            onSectionCountChanged(0, 0);
        }

        // Runs after both the draft and the fresh paths, so the listeners are attached whether the
        // recorder was prepared or recovered.
        mShortVideoRecorder.setRecordStateListener(this);
        mShortVideoRecorder.setFocusListener(this);
        mShortVideoRecorder.setRecordSpeed(mRecordSpeed);
        // The bar's full length equals the max record duration, so break points are drawn in
        // proportion to it.
        mSectionProgressBar.setTotalTime(this, mRecordSetting.getMaxRecordDuration());

        mRecordBtn.setOnTouchListener(new View.OnTouchListener() {
            // Per-listener state: when the current section began, and whether one is open, so a
            // second ACTION_DOWN cannot start an overlapping section.
            private long mRecordStartTime;
            private boolean mSectionBegan;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {


                    // Rejects the press when a section is already open or beginSection fails, and
                    // no state is changed.
                    if (mSectionBegan || !mShortVideoRecorder.beginSection()) {
                        ToastUtils.s(RecordActivity.this, "无法开始视频段录制");
                        return false;
                    }
                    mRecordStartTime = System.currentTimeMillis();
                    mSectionBegan = true;


                    mSectionProgressBar.setCurrentState(SectionProgressBar.State.START);


                    updateRecordingBtn(true);
                } else if (action == MotionEvent.ACTION_UP) {
                    // An UP event with no open section, such as after a rejected DOWN, is ignored
                    // so no time is pushed.
                    if (!mSectionBegan) {
                        return false;
                    }

                    // The end time is the held wall-clock time plus the previous top of the stack:
                    // with a top of 3000 and a hold of 1200 ms, 4200 is pushed and marked on the
                    // bar.
                    long duration = System.currentTimeMillis() - mRecordStartTime;
                    duration += (mDurationRecordStack.isEmpty() ? 0 : mDurationRecordStack.peek());
                    mDurationRecordStack.push(duration);

                    mSectionProgressBar.addBreakPointTime(duration);


                    mSectionProgressBar.setCurrentState(SectionProgressBar.State.PAUSE);
                    // endSection comes after the bar is updated; the recorder then reports the
                    // section through onSectionIncreased, which updates the buttons.
                    mShortVideoRecorder.endSection();
                    mSectionBegan = false;
                }

                return false;
            }
        });
    }

    /**
     * Picks the first camera that exists, in the order third facing, front, back.
     */
    private PLCameraSetting.CAMERA_FACING_ID chooseCameraFacingId() {
        if (PLCameraSetting.hasCameraFacing(PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD)) {
            return PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
        } else if (PLCameraSetting.hasCameraFacing(PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT)) {
            return PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
        } else {
            return PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
        }
    }

    @Override
    public void onReady() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flash button is shown only when the recorder reports flash support, and the
                // flash state is reset to off each time the recorder becomes ready.
                mSwitchFlashBtn.setVisibility(mShortVideoRecorder.isFlashSupport() ? View.VISIBLE : View.GONE);
                mFlashOpened = false;
                mSwitchFlashBtn.setSelected(mFlashOpened);
                mRecordBtn.setEnabled(true);
            }
        });
    }

    @Override
    public void onError(final int errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Lets ToastUtils turn the recorder's numeric error code into a toast.
                ToastUtils.toastErrorCode(RecordActivity.this, errorCode);
            }
        });
    }

    @Override
    public void onDurationTooShort() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.s(RecordActivity.this, "该视频段太短了");
            }
        });
    }

    private void setFocusAreaIndicator() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFocusIndicator.getLayoutParams();
        layoutParams.leftMargin = mFocusIndicatorX;
        layoutParams.topMargin = mFocusIndicatorY;
        mFocusIndicator.setLayoutParams(layoutParams);
        mFocusIndicator.focus();
    }

    /**
     * Recording start needs no UI change; the record button is already updated on ACTION_DOWN.
     */
    @Override
    public void onRecordStarted() {
    }

    @Override
    public void onRecordStopped() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread because it changes button state.
                updateRecordingBtn(false);
            }
        });
    }

    @Override
    public void onRecordCompleted() {
        // Reaching the max duration starts the same concatenation as the finish button, with the
        // progress dialog shown first.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.s(RecordActivity.this, "已达到拍摄总时长");
                mProcessingDialog.show();
                mShortVideoRecorder.concatSections(RecordActivity.this);
            }
        });
    }

    @Override
    public void onSaveVideoSuccess(final String filePath) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProcessingDialog.dismiss();
                // Passes the saved file path, with fixed numeric values, to VideoConfig for the
                // editor.
                VideoConfig videoConfig = new VideoConfig(filePath, 1088, 1440, 8, 0);
                EditActivity.launch(preview.getContext(), videoConfig);
            }
        });
    }

    @Override
    public void onSaveVideoFailed(final int errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is closed on failure as well, so the user can keep recording or try
                // again.
                mProcessingDialog.dismiss();
                ToastUtils.s(RecordActivity.this, "保存视频失败");
            }
        });
    }

    /**
     * A cancelled save changes nothing here, so the progress dialog is not dismissed by this
     * callback.
     */
    @Override
    public void onSaveVideoCanceled() {
    }

    @Override
    public void onProgressUpdate(final float percentage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fraction is scaled to a whole percent by truncation: 0.375 becomes 37.
                mProcessingDialog.setProgress((int) (100 * percentage));
            }
        });
    }

    // 切换摄像头
    public void onClickSwitchCamera(View v) {
        // The flag is flipped before updateLightBtnStatus so the flash alpha matches the new
        // camera, and any focus indicator on screen is cancelled.
        isFrontCamera = !isFrontCamera;
        updateLightBtnStatus();
        mShortVideoRecorder.switchCamera();
        mFocusIndicator.focusCancel();
    }

    public void onClickSwitchFlash(View v) {
        // Toggles from the current state; onReady resets it to off.
        mFlashOpened = !mFlashOpened;
        mShortVideoRecorder.setFlashEnabled(mFlashOpened);
        mSwitchFlashBtn.setSelected(mFlashOpened);
    }

    // 显示速度选择
    public void clickSpeedBtn(View v) {
        isSpeedShow = !isSpeedShow;
        speedBtn.setSelected(isSpeedShow);
        int visibility = isSpeedShow ? View.VISIBLE : View.INVISIBLE;
        speedView.setVisibility(visibility);
    }

    // 美颜功能
    public void clickBeautyBtn(View v) {
        // Toggling off does not disable beauty; it sends a weaker all-0.05 setting in place of the
        // all-0.3 one.
        isbeautyOn = !isbeautyOn;
        v.setSelected(isbeautyOn);
        if (isbeautyOn) {
            faceBeautySetting = new PLFaceBeautySetting(0.3f, 0.3f, 0.3f);
        } else {
            faceBeautySetting = new PLFaceBeautySetting(0.05f, 0.05f, 0.05f);
        }
        mShortVideoRecorder.updateFaceBeautySetting(faceBeautySetting);
    }

    // 开启静音，关闭静音
    public void clickMuteBtn(View v) {
        isMute = !isMute;
        findViewById(R.id.btn_mute).setSelected(isMute);
        mShortVideoRecorder.mute(isMute);
    }

    // 回删一段视频
    public void clickDeleteBtn(View v) {
        // Only asks the recorder to delete; the stack, the bar and the buttons change when the
        // recorder calls onSectionDecreased.
        if (!mShortVideoRecorder.deleteLastSection()) {
            ToastUtils.s(this, "回删视频段失败");
        }
    }

    // 完成视频录制
    public void clickFinishBtn(View v) {
        // The dialog shown here is dismissed in onSaveVideoSuccess or onSaveVideoFailed, and
        // onProgressUpdate fills it in between.
        mProcessingDialog.show();
        mShortVideoRecorder.concatSections(this);
    }

    /**
     * Speed can only change before any section is recorded, so every section uses one speed and
     * the stacked times stay on one scale.
     */
    private View.OnClickListener clickSpeedBtn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            YBPrint.p("准备调节速度");
            if (mSectionProgressBar.isRecorded()) {
                ToastUtils.s(v.getContext(), "已经拍摄视频，无法再设置拍摄倍数！");
                return;
            }

            if (lastSpeedTextView != null) {
                lastSpeedTextView.setTextColor(getResources().getColor(R.color.speedTextNormal));
            }
            TextView selectedSpeedTextView = (TextView) v;
            selectedSpeedTextView.setTextColor(getResources().getColor(R.color.speedTextSelected));
            lastSpeedTextView = selectedSpeedTextView;
            // An unknown id keeps the previous speed, but the tapped text stays highlighted.
            switch (v.getId()) {
                case R.id.super_slow_speed_text:
                    mRecordSpeed = RecordSettings.RECORD_SPEED_ARRAY[0];
                    break;
                case R.id.slow_speed_text:
                    mRecordSpeed = RecordSettings.RECORD_SPEED_ARRAY[1];
                    break;
                case R.id.normal_speed_text:
                    mRecordSpeed = RecordSettings.RECORD_SPEED_ARRAY[2];
                    break;
                case R.id.fast_speed_text:
                    mRecordSpeed = RecordSettings.RECORD_SPEED_ARRAY[3];
                    break;
                case R.id.super_fast_speed_text:
                    mRecordSpeed = RecordSettings.RECORD_SPEED_ARRAY[4];
                    break;
                default:
                    break;
            }


            // The max duration, recorder speed, minimum point and bar total are recomputed
            // together: at speed 0.5 the max and the minimum are both half their defaults.
            mRecordSetting.setMaxRecordDuration((long) (mRecordSpeed * DEFAULT_MAX_RECORD_DURATION));
            mShortVideoRecorder.setRecordSpeed(mRecordSpeed);
            mSectionProgressBar.setFirstPointTime((long) (mRecordSpeed * DEFAULT_MIN_RECORD_DURATION));
            mSectionProgressBar.setTotalTime(v.getContext(), mRecordSetting.getMaxRecordDuration());

        }
    };

    /**
     * Camera switching is disabled while a section is recording.
     */
    private void updateRecordingBtn(boolean isRecording) {
        mRecordBtn.setSelected(isRecording);
        mSwitchCameraBtn.setEnabled(!isRecording);
    }

    /**
     * The finish text is opaque white when finishing is allowed and half-transparent white (alpha
     * 0x80) when it is not.
     */
    private void updateFinishBtn(boolean toShow) {
        if (toShow) {
            mConcatBtn.setTextColor(0xFFFFFFFF);
        } else {
            mConcatBtn.setTextColor(0x80FFFFFF);
        }
    }

    /**
     * The flash button is dimmed to 0.4 alpha on the front camera and fully opaque otherwise.
     */
    private void updateLightBtnStatus() {
        if (isFrontCamera) {
            mSwitchFlashBtn.setAlpha(0.4f);
        } else {
            mSwitchFlashBtn.setAlpha(1f);
        }
    }

    /**
     * Posted to the UI thread. Delete is enabled once any section exists, and finish once
     * totalTime reaches the minimum times the speed: a minimum of M at speed 0.5 needs at least
     * M/2.
     */
    private void onSectionCountChanged(final int count, final long totalTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDeleteBtn.setEnabled(count > 0);
                boolean enabled = totalTime >= DEFAULT_MIN_RECORD_DURATION * mRecordSpeed;
                mConcatBtn.setEnabled(enabled);
                updateFinishBtn(enabled);
            }
        });
    }

    @Override
    public void onSectionIncreased(long incDuration, final long totalDuration, final int sectionCount) {
        // Only updates the buttons; the stack and bar were already updated on button release or
        // during draft replay.
        onSectionCountChanged(sectionCount, totalDuration);
    }

    @Override
    public void onSectionDecreased(long decDuration, long totalDuration, int sectionCount) {
        // The bar and the stack are trimmed right away, not posted. pop expects one stacked entry
        // for each section the recorder removes, and throws EmptyStackException on an empty stack.
        onSectionCountChanged(sectionCount, totalDuration);
        mSectionProgressBar.removeLastBreakPoint();
        mDurationRecordStack.pop();
    }

    @Override
    public void onManualFocusStart(boolean result) {
        // On success the indicator moves to the margins saved from the tap and starts its focus
        // animation; on failure it is cancelled.
        if (result) {
            setFocusAreaIndicator();
        } else {
            mFocusIndicator.focusCancel();
        }
    }

    @Override
    public void onManualFocusStop(boolean result) {
        // The result of the focus attempt selects the indicator's success or failure display.
        if (result) {
            mFocusIndicator.focusSuccess();
        } else {
            mFocusIndicator.focusFail();
        }
    }

    @Override
    public void onManualFocusCancel() {
        mFocusIndicator.focusCancel();
    }

    /**
     * Auto-focus events leave the focus indicator unchanged.
     */
    @Override
    public void onAutoFocusStart() {
    }

    @Override
    public void onAutoFocusStop() {
    }
}
