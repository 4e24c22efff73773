/*
 * Runs a camera screen that records a clip as several sections and then joins them and opens the
 * editor on the result. onCreate looks up the views, prepares the recorder with camera,
 * microphone, encoding, beauty and record settings, then sets the starting button states. Each
 * record click alternately begins and ends a section. The activity keeps a stack of cumulative end
 * times and progress-bar breakpoints in step with the recorder's sections, and the recorder
 * callbacks, most of which post their view work through runOnUiThread, report sections added or
 * removed, the stop at the maximum duration, and save progress.
 */
package com.ralledor.shortvideo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralledor.shortvideo.R;
import com.ralledor.shortvideo.ui.activity.EditActivity;
import com.ralledor.shortvideo.widget.CustomProgressDialog;
import com.ralledor.shortvideo.widget.SectionProgressBar;
import com.ralledor.shortvideo.ybutils.Config;
import com.ralledor.shortvideo.ybutils.ToastUtils;
import com.ralledor.shortvideo.ybutils.YBPrint;
import com.qiniu.pili.droid.shortvideo.PLAudioEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLCameraSetting;
import com.qiniu.pili.droid.shortvideo.PLFaceBeautySetting;
import com.qiniu.pili.droid.shortvideo.PLMicrophoneSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordStateListener;
import com.qiniu.pili.droid.shortvideo.PLShortVideoRecorder;
import com.qiniu.pili.droid.shortvideo.PLVideoEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;

import java.util.Stack;

/**
 * Serves as both the recorder's state listener and the save listener passed to concatSections, so
 * every recorder event lands in the callback methods below.
 */
public class RecordActivity extends BaseActivity implements PLRecordStateListener, PLVideoSaveListener { // 录制页
    /**
     * Durations are in milliseconds; both limits are multiplied by the chosen recording speed
     * before they reach the recorder and the progress bar.
     */
    public static final long DEFAULT_MIN_RECORD_DURATION = 3 * 1000; // 最小录制时间 3s
    public static final long DEFAULT_MAX_RECORD_DURATION = 10 * 1000; // 最大录制时间 10s

    /**
     * Created with the activity, prepared in initRecord, resumed and paused with the activity, and
     * destroyed in onDestroy, so it lives exactly as long as this screen.
     */
    private PLShortVideoRecorder mShortVideoRecorder = new PLShortVideoRecorder();
    private GLSurfaceView preview;
    private SectionProgressBar mSectionProgressBar;
    private ImageView lightBtn, speedBtn, recordBtn, beautyBtn;
    private TextView finishBtn;
    private View speedView;
    private CustomProgressDialog mProcessingDialog;
    private TextView lastSpeedTextView;// 上次选中的速度

    // 相机参数
    private PLFaceBeautySetting faceBeautySetting;
    private PLRecordSetting mRecordSetting;
    /**
     * Wall-clock milliseconds at which the current section began, set only after beginSection
     * succeeds and read when the section ends.
     */
    long lastSectionBeginTSMs;
    /**
     * Each entry is the cumulative end time of a section, not its own length, so the top is the
     * total recorded so far. For example, sections of 2500 ms and 1800 ms push 2500 and then 4300;
     * an empty stack means nothing is recorded.
     */
    private Stack<Long> mDurationRecordStack = new Stack<>();// 每段视频的时长入栈进行保存，用于来记录每段视频的长度

    // 相机状态
    private boolean isRecording;// 是否正在录制
    private boolean isLightOn;//闪光灯是否打开
    private boolean isFrontCamera;// 是否前置
    private boolean isbeautyOn;// 是否美颜
    private boolean isMute;// 是否静音
    private boolean isWaterOn;// 是否水印
    private boolean isSpeedShow;// 是否速度显示
    /**
     * Starts at 1.0 in initRecord and changes only through the speed options, and only while
     * nothing has been recorded.
     */
    private double mRecordSpeed;// 拍摄倍数

    public static void launch(Context from) {
        Intent intent = new Intent(from, RecordActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_old);

        findView();
        initRecord();
        initVisibleStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the camera preview each time the screen returns to the foreground.
        mShortVideoRecorder.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mShortVideoRecorder.pause();
        //相机暂停的时候要把闪光灯关了,不然用户看着奇怪
        if (isLightOn) {
            isLightOn = false;
            lightBtn.setSelected(isLightOn);
            mShortVideoRecorder.setFlashEnabled(isLightOn);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the recorder once the activity is gone; it is not used after this.
        mShortVideoRecorder.destroy();// 销毁该类实例
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Only an OK result whose eventCode extra is 200 closes this screen as well; a missing
            // extra reads as 0, so any other result keeps the recorder open.
            if (data.getIntExtra("eventCode", 0) == 200) {
                YBPrint.p("编辑页点击home键");
                finish();
            }
        }
    }

    private void findView() {
        preview = (GLSurfaceView) findViewById(R.id.gl_surface);
        mSectionProgressBar = (SectionProgressBar) findViewById(R.id.record_progressview);
        lightBtn = (ImageView) findViewById(R.id.btn_light);
        speedBtn = (ImageView) findViewById(R.id.btn_speed);
        recordBtn = (ImageView) findViewById(R.id.record_record);
        beautyBtn = (ImageView) findViewById(R.id.record_beauty);
        finishBtn = (TextView) findViewById(R.id.record_finish);
        speedView = findViewById(R.id.record_speed);
        mProcessingDialog = new CustomProgressDialog(this);

        // The five speed options share the clickSpeedBtn listener, which maps each id to an index
        // from 0 to 4 in the speed array.
        TextView[] speedBtns = new TextView[]{
                (TextView) findViewById(R.id.super_slow_speed_text),
                (TextView) findViewById(R.id.slow_speed_text),
                (TextView) findViewById(R.id.normal_speed_text),
                (TextView) findViewById(R.id.fast_speed_text),
                (TextView) findViewById(R.id.super_fast_speed_text)
        };
        for (TextView tv : speedBtns) {
            tv.setTextSize(10);
            tv.setOnClickListener(clickSpeedBtn);
        }
    }

    private void initRecord() {
        // The listener is registered before prepare so that onReady and onError from setup reach
        // this activity.
        mShortVideoRecorder.setRecordStateListener(this);

        // At speed 1.0 the first maximum duration is simply 10000 ms.
        mRecordSpeed = 1.0;

        PLCameraSetting cameraSetting = new PLCameraSetting();
        cameraSetting.setCameraId(PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK);
        cameraSetting.setCameraPreviewSizeRatio(PLCameraSetting.CAMERA_PREVIEW_SIZE_RATIO.RATIO_4_3);
        cameraSetting.setCameraPreviewSizeLevel(PLCameraSetting.CAMERA_PREVIEW_SIZE_LEVEL.PREVIEW_SIZE_LEVEL_960P);

        PLMicrophoneSetting microphoneSetting = new PLMicrophoneSetting();

        PLVideoEncodeSetting videoEncodeSetting = new PLVideoEncodeSetting(this);
        videoEncodeSetting.setEncodingSizeLevel(PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_480P_2);
        // 1024 * 1000 gives a target of 1,024,000, paired with 25 frames per second.
        videoEncodeSetting.setEncodingBitrate(1024 * 1000);
        videoEncodeSetting.setEncodingFps(25);
        //需要判断是否支持硬编才用setHWCodecEnabled设为true
        videoEncodeSetting.setHWCodecEnabled(true);

        PLAudioEncodeSetting audioEncodeSetting = new PLAudioEncodeSetting();
        //需要判断是否支持硬编才用setHWCodecEnabled设为true
        audioEncodeSetting.setHWCodecEnabled(true);

        faceBeautySetting = new PLFaceBeautySetting(0.3f, 0.3f, 0.3f);

        mRecordSetting = new PLRecordSetting();
        mRecordSetting.setMaxRecordDuration((long) (DEFAULT_MAX_RECORD_DURATION * mRecordSpeed));// 最大长度随拍摄倍数缩放
        mRecordSetting.setVideoCacheDir(Config.VIDEO_STORAGE_CACHE_DIR);// 录制段的缓存目录
        mRecordSetting.setVideoFilepath(Config.RECORD_FILE_PATH);// 设置合并后的视频路径

        // Binds the recorder to the preview surface, so findView must have run first; the same
        // mRecordSetting object is later changed by the speed listener.
        mShortVideoRecorder.prepare(preview, cameraSetting, microphoneSetting, videoEncodeSetting, audioEncodeSetting, faceBeautySetting, mRecordSetting);

        // Only logs the starting state of zero sections and zero time.
        onSectionCountChanged(0, 0);// 设置录制段为0
        mShortVideoRecorder.setRecordSpeed(mRecordSpeed);
        // Initial first marker on the progress bar: the minimum duration at the initial speed.
        mSectionProgressBar.setFirstPointTime((long) (DEFAULT_MIN_RECORD_DURATION * mRecordSpeed));
        // The bar's total equals the recorder's maximum, so a full bar matches the point where the
        // recorder stops by itself.
        mSectionProgressBar.setTotalTime(this, mRecordSetting.getMaxRecordDuration());
    }

    private void initVisibleStatus() {
        // The speed panel stays hidden until the speed button toggles it.
        speedView.setVisibility(View.INVISIBLE);
        TextView normalSpeed = (TextView) findViewById(R.id.normal_speed_text);
        normalSpeed.setTextColor(getResources().getColor(R.color.speedTextSelected));
        // Marks the normal option as selected so the speed listener can reset its colour when
        // another option is picked.
        lastSpeedTextView = normalSpeed;
        isFrontCamera = false;
        // Starts on the back camera, so the light button keeps full opacity.
        updateLightBtnStatus();
        isbeautyOn = true;
        beautyBtn.setSelected(isbeautyOn);
        // The watermark starts on and its current value is passed to the editor after saving.
        isWaterOn = true;
    }

    @Override
    public void onReady() {// 当效果，参数等初始化完毕后
        // Setup has finished; nothing beyond a log happens here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YBPrint.p("可以开始拍摄咯");
            }
        });
    }

    @Override
    public void onError(final int errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The toast text is chosen from the recorder's numeric error code.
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

    @Override
    public void onRecordStarted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Marks the record button as recording and dims the finish button.
                updateRecordingBtn(true);
            }
        });
    }

    @Override
    public void onRecordStopped() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateRecordingBtn(false);
            }
        });
    }

    @Override
    public void onSectionIncreased(long incDuration, long totalDuration, int sectionCount) {
        // Only logs the new count and total; the stack and the bar were already updated when the
        // section was stopped.
        onSectionCountChanged(sectionCount, totalDuration);
        YBPrint.p("section increased incDuration: " + incDuration + " totalDuration: " + totalDuration + " sectionCount: " + sectionCount);
    }

    @Override
    public void onSectionDecreased(long decDuration, long totalDuration, int sectionCount) {
        onSectionCountChanged(sectionCount, totalDuration);
        // The breakpoint and stack entry are removed here, after the recorder confirms a deletion,
        // which keeps the bar and stack matching the recorder's sections.
        mSectionProgressBar.removeLastBreakPoint();// 从进度条上面删除最后一个
        // Pop expects an entry; clickDeleteBtn asks for a deletion only when the stack is not
        // empty.
        mDurationRecordStack.pop();// 删除视频长度的记录
        YBPrint.p("section decreased decDuration: " + decDuration + " totalDuration: " + totalDuration + " sectionCount: " + sectionCount);
    }

    @Override
    public void onRecordCompleted() {
        // The recorder stopped by itself at the maximum duration, so the flag is cleared and the
        // section's end time is kept here, as a stop click would keep it.
        isRecording = false;
        // Same cumulative formula as a stop click: with 4300 ms already on the stack and 5700 ms
        // since this section began, 10000 is pushed.
        final long currentTime = System.currentTimeMillis() - lastSectionBeginTSMs + (mDurationRecordStack.isEmpty() ? 0 : mDurationRecordStack.peek());
        mDurationRecordStack.push(currentTime);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSectionProgressBar.addBreakPointTime(currentTime);
                // Puts the bar in its paused state, as a manual stop does.
                mSectionProgressBar.setCurrentState(SectionProgressBar.State.PAUSE);
                ToastUtils.s(RecordActivity.this, "已达到拍摄总时长");
            }
        });
    }

    @Override
    public void onSaveVideoSuccess(final String filePath) {
        YBPrint.p("保存录制完成" + filePath);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProcessingDialog.dismiss();
                // Opens the editor on the merged file, passing the watermark flag as it stands
                // now.
                EditActivity.launch(preview.getContext(), filePath, 400, isWaterOn);
            }
        });
    }

    @Override
    public void onSaveVideoFailed(int errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes the progress dialog before telling the user the save failed.
                mProcessingDialog.dismiss();
                ToastUtils.s(RecordActivity.this, "保存视频失败");
            }
        });
    }

    @Override
    public void onSaveVideoCanceled() {
        YBPrint.p("存储视频取消");
    }

    @Override
    public void onProgressUpdate(final float percentage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The percentage arrives as a fraction, so 0.37 shows as 37 in the dialog.
                mProcessingDialog.setProgress((int) (100 * percentage));
            }
        });
    }

    /**
     * Ignored while recording. The flag flips before updateLightBtnStatus runs, so moving to the
     * front camera also turns the flash off.
     */
    public void clickChangeCameraBtn(View v) {
        if (isRecording) {
            YBPrint.p("录制中，不响应切换摄像头");
        } else {
            isFrontCamera = !isFrontCamera;
            updateLightBtnStatus();
            mShortVideoRecorder.switchCamera();
        }
    }

    /**
     * Only the back camera reacts; on the front camera a click changes nothing.
     */
    public void clickLightBtn(View v) {
        if (!isFrontCamera) {
            isLightOn = !isLightOn;
            v.setSelected(isLightOn);
            mShortVideoRecorder.setFlashEnabled(isLightOn);
        }
    }

    /**
     * Toggles the speed panel and keeps the speed button's selected state in step with it.
     */
    public void clickSpeedBtn(View v) {
        isSpeedShow = !isSpeedShow;
        speedBtn.setSelected(isSpeedShow);
        int speedViewVisible = isSpeedShow ? View.VISIBLE : View.INVISIBLE;
        speedView.setVisibility(speedViewVisible);
    }

    /**
     * Beauty never goes fully off: the off state sends the lower 0.05 setting, and either setting
     * is applied to the recorder right away.
     */
    public void clickBeautyBtn(View v) {
        isbeautyOn = !isbeautyOn;
        v.setSelected(isbeautyOn);
        if (isbeautyOn) {
            faceBeautySetting = new PLFaceBeautySetting(0.3f, 0.3f, 0.3f);
        } else {
            faceBeautySetting = new PLFaceBeautySetting(0.05f, 0.05f, 0.05f);
        }
        mShortVideoRecorder.updateFaceBeautySetting(faceBeautySetting);
    }

    public void clickWaterBtn(View v) {
        isWaterOn = !isWaterOn;
        // The selected state is inverted, so a selected button means the watermark is off.
        v.setSelected(!isWaterOn);
    }

    public void clickMuteBtn(View v) {
        isMute = !isMute;
        // The mute button is looked up on every click because findView does not keep it.
        ImageView muteBtn = (ImageView) findViewById(R.id.btn_mute);
        muteBtn.setSelected(isMute);
        mShortVideoRecorder.mute(isMute);
    }

    /**
     * The record button's selected state decides the action: unselected starts a section and
     * selected stops one. If beginSection fails, the flag is reset and the button stays as it was.
     */
    public void clickRecordBtn(View v) {
        isRecording = !recordBtn.isSelected();// 录制按钮是否有被按过
        if (isRecording) {// 正在录制
            YBPrint.p("录制：准备开始");
            if (mShortVideoRecorder.beginSection()) {// 开始录制
                // The start time is taken only after the recorder accepts the new section.
                lastSectionBeginTSMs = System.currentTimeMillis();
                mSectionProgressBar.setCurrentState(SectionProgressBar.State.START);
                updateRecordingBtn(true);
            } else {
                YBPrint.p("录制：无法开始");
                isRecording = false;
            }
        } else {
            YBPrint.p("暂录：暂停");
            // For example, stopping 1800 ms after starting, with 2500 on the stack, pushes 4300.
            long currentTime = System.currentTimeMillis() - lastSectionBeginTSMs + (mDurationRecordStack.isEmpty() ? 0 : mDurationRecordStack.peek());// 结束时间-开始时间+上一次的时间（如果有的话）
            mDurationRecordStack.push(currentTime);// 本次录制的时间

            mSectionProgressBar.addBreakPointTime(currentTime);// 在进度条上添加断点
            mSectionProgressBar.setCurrentState(SectionProgressBar.State.PAUSE);

            // The stack and bar are updated before endSection; the recorder then reports the new
            // section through onSectionIncreased.
            mShortVideoRecorder.endSection();// 结束录制
            // Unselects the record button and brightens the finish button again.
            updateRecordingBtn(false);
        }
    }

    /**
     * The stack entry and the bar breakpoint are not removed here but in onSectionDecreased, once
     * the recorder confirms the deletion.
     */
    public void clickDeleteBtn(View v) {
        if (isRecording) {
            YBPrint.p("录制中，不响应回删视频");
        } else if (!mDurationRecordStack.isEmpty()) {
            if (!mShortVideoRecorder.deleteLastSection()) {
                ToastUtils.s(RecordActivity.this, "回删视频段失败");
            }
            // Dims the finish button when no section remains on the stack.
            updateFinishBtn(!mDurationRecordStack.isEmpty());
        }
    }

    public void clickFinishBtn(View v) {
        // Finishing needs a stopped recorder and at least one section.
        if (recordBtn.isSelected() || mDurationRecordStack.isEmpty()) {
            YBPrint.p("无法进入编辑页，还在录制或没有任何视频");
        } else {// 点击完成，对所有的段进行拼接
            mProcessingDialog.show();
            // Joins all sections into the configured file path; this activity receives the
            // progress, success and failure callbacks for the save.
            mShortVideoRecorder.concatSections(this);
            YBPrint.p("点击完成按钮");
        }
    }

    /**
     * Only logs the section count and total time on the UI thread.
     */
    private void onSectionCountChanged(final int count, final long totalTime) {// 总共几个段和总体时间
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              YBPrint.p("共有" + count + "视频，总时长:" + totalTime);
                          }
                      }
        );
    }

    /**
     * The finish button is bright when not recording and dimmed while recording.
     */
    private void updateRecordingBtn(boolean isRecording) {
        recordBtn.setSelected(isRecording);
        updateFinishBtn(!isRecording);
    }

    /**
     * The colours are ARGB: 0xFFFFFFFF is opaque white and 0x80ffffff is about half-transparent
     * white.
     */
    private void updateFinishBtn(boolean isRecordingBtnEnable) {
        if (isRecordingBtnEnable) {
            finishBtn.setTextColor(0xFFFFFFFF);
        } else {
            finishBtn.setTextColor(0x80ffffff);
        }
    }

    /**
     * On the front camera the light button is faded to 0.4 and any active flash is turned off,
     * because clickLightBtn ignores the front camera.
     */
    private void updateLightBtnStatus() {//闪光灯的透明度处理
        if (isFrontCamera) {
            lightBtn.setAlpha(0.4f);
            if (isLightOn) {
                mShortVideoRecorder.setFlashEnabled(false);
                isLightOn = false;
                lightBtn.setSelected(false);
            }
        } else {
            lightBtn.setAlpha(1f);
        }
    }

    private View.OnClickListener clickSpeedBtn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            YBPrint.p("准备调节速度");
            // The speed is locked once the bar holds recorded time, so every section shares one
            // speed and one maximum.
            if (mSectionProgressBar.isRecorded()){
                ToastUtils.s(v.getContext(), "已经拍摄视频，无法再设置拍摄倍数！");
            }else{
                // Restores the normal colour of the previously chosen option before highlighting
                // the new one.
                if (lastSpeedTextView != null) {
                    lastSpeedTextView.setTextColor(getResources().getColor(R.color.speedTextNormal));
                }
                TextView speedText = (TextView) v;
                speedText.setTextColor(getResources().getColor(R.color.speedTextSelected));
                lastSpeedTextView = speedText;

                // An unknown id keeps the current speed but still recomputes the limits below.
                switch (v.getId()) {
                    case R.id.super_slow_speed_text:
                        mRecordSpeed = EditActivity.RECORD_SPEED_ARRAY[0];
                        break;
                    case R.id.slow_speed_text:
                        mRecordSpeed = EditActivity.RECORD_SPEED_ARRAY[1];
                        break;
                    case R.id.normal_speed_text:
                        mRecordSpeed = EditActivity.RECORD_SPEED_ARRAY[2];
                        break;
                    case R.id.fast_speed_text:
                        mRecordSpeed = EditActivity.RECORD_SPEED_ARRAY[3];
                        break;
                    case R.id.super_fast_speed_text:
                        mRecordSpeed = EditActivity.RECORD_SPEED_ARRAY[4];
                        break;
                    default:
                        break;
                }
                // The maximum scales with speed, for example 10000 * 0.5 = 5000 ms.
                mRecordSetting.setMaxRecordDuration((long) (DEFAULT_MAX_RECORD_DURATION * mRecordSpeed));
                mShortVideoRecorder.setRecordSpeed(mRecordSpeed);
                // The first marker on the bar is the minimum duration scaled the same way, e.g.
                // 3000 * 0.5 = 1500 ms at half speed; this replaces the value set in initRecord.
                mSectionProgressBar.setFirstPointTime((long) (DEFAULT_MIN_RECORD_DURATION * mRecordSpeed));
                // Gives the bar the new maximum so its length matches the recorder's limit.
                mSectionProgressBar.setTotalTime(v.getContext(), mRecordSetting.getMaxRecordDuration());
            }

        }
    };
}
