/*
 * Previews a video on a GL surface and lets the user apply a built-in filter, an MV overlay, a
 * playback speed and styled text overlays, all through one PLShortVideoEditor created in initView.
 * setUpView reads the VideoConfig passed by either launch method and finishes at once if the file
 * path is empty or the file is missing. Otherwise it builds the views, then the filter list, then
 * the MV list. onResume re-applies the selected filter, MV and watermark and starts or resumes
 * playback, and onStop stops playback and sets the status back to Idle. The next button shows a
 * progress dialog and saves; the save callbacks update that dialog on the UI thread, and on
 * success they open the result screen, whose go-home result is passed back to this screen's own
 * caller.
 */
package com.ralledor.shortvideo.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.adsdk.ui.RatioLayout;
import com.ixdetro.adsdk.utils.JLog;
import com.ixdetro.adsdk.utils.JSPUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cherish.basekit.mvp.factory.CreatePresenter;
import com.ralledor.shortvideo.R;
import com.ralledor.shortvideo.ui.adapter.FilterAdapter;
import com.ralledor.shortvideo.ui.adapter.MvAdapter;
import com.ralledor.shortvideo.ui.bean.FilterEntity;
import com.ralledor.shortvideo.ui.bean.MvEntity;
import com.ralledor.shortvideo.ui.bean.VideoConfig;
import com.ralledor.shortvideo.widget.CustomProgressDialog;
import com.ralledor.shortvideo.widget.StrokedTextView;
import com.ralledor.shortvideo.widget.TextSelectorPanel;
import com.ralledor.shortvideo.widget.TextTouchListener;
import com.ralledor.shortvideo.ybutils.Config;
import com.ralledor.shortvideo.ybutils.JsonUtils;
import com.ralledor.shortvideo.ybutils.RecordSettings;
import com.ralledor.shortvideo.ybutils.ToastUtils;
import com.ralledor.shortvideo.ybutils.UmUtils;
import com.ralledor.shortvideo.ybutils.YBPrint;
import com.qiniu.pili.droid.shortvideo.PLBuiltinFilter;
import com.qiniu.pili.droid.shortvideo.PLDisplayMode;
import com.qiniu.pili.droid.shortvideo.PLShortVideoEditor;
import com.qiniu.pili.droid.shortvideo.PLTextView;
import com.qiniu.pili.droid.shortvideo.PLVideoEditSetting;
import com.qiniu.pili.droid.shortvideo.PLVideoPlayerListener;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;
import com.qiniu.pili.droid.shortvideo.PLMediaFile;
import com.qiniu.pili.droid.shortvideo.PLWatermarkSetting;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

@CreatePresenter(PresenterCustom.class)
public class EditActivity extends BaseActivity<ViewCustom, PresenterCustom> implements PLVideoSaveListener, ViewCustom {


    /**
     * Intent extra key for the VideoConfig. It is read in setUpView, in the layout listener and in
     * the watermark setup.
     */
    private static final String KEY_VIDEO = "KEY_VIDEO";
    /**
     * Source video path taken from the VideoConfig. setUpView checks it before the editor uses it
     * as its source file.
     */
    private String mMp4path;
    /**
     * The one editor that owns preview playback, effects, overlays and saving. It is assigned in
     * initView, so code that runs before initView sees null.
     */
    private PLShortVideoEditor mShortVideoEditor;
    private TextSelectorPanel mTextSelectorPanel;

    private boolean mIsEffectShow = false;
    /**
     * Records the playback state so that startPlayback can choose between a fresh start and a
     * resume. stopPlayback sets it back to Idle.
     */
    private PLShortVideoEditorStatus mShortVideoEditorStatus = PLShortVideoEditorStatus.Idle;
    private CustomProgressDialog mProcessingDialog;
    private FilterAdapter filterAdapter;
    /**
     * Attached to the editor in initView. When playback completes, it pauses playback only if
     * mIsEffectShow is set.
     */
    private PLVideoPlayerListener mVideoPlayerListener = new PLVideoPlayerListener() {
        @Override
        public void onCompletion() {
            if (mIsEffectShow) {
                mShortVideoEditor.pausePlayback();
            }
        }
    };

    /**
     * Watermark given to the editor. It is null when the caller asked for no watermark, and
     * resetStatus applies this same value again on each resume.
     */
    private PLWatermarkSetting mWatermarkSetting;
    /**
     * The text overlay that currently shows the selection border. At most one has the border at a
     * time, because showTextViewBorder clears the previous one first.
     */
    private PLTextView mCurTextView;
    private MvAdapter mvAdapter;
    private RecyclerView rvMv, rvFilter;
    private TextView workName;
    private View llSpeed;
    private ImageView edit_filter, edit_mv, edit_speed;

    //播放速度文本点击监听
    private TextView lastSpeedTextView;
    /**
     * Tapping the speed that is already selected returns early, so setSpeed and the toast run only
     * when the choice changes. The previous label goes back to white and the tapped label takes
     * the highlight colour before the speed is looked up.
     */
    private View.OnClickListener speedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (lastSpeedTextView != null) {
                if (v.getId() == lastSpeedTextView.getId()) {
                    return;
                }
                lastSpeedTextView.setTextColor(Color.WHITE);
            }
            TextView clickedTextView = (TextView) v;
            clickedTextView.setTextColor(0xFFFED000);
            lastSpeedTextView = clickedTextView;
            double selectedRecordingSpeed = 1.0;
            String selectedSpeed = "普通";
            // Each of the five label ids maps to an index in RECORD_SPEED_ARRAY, from super slow
            // at 0 to super fast at 4; for example, slow_speed_text reads index 1. An id that is
            // not listed keeps the default factor of 1.0.
            switch (v.getId()) {
                case R.id.super_slow_speed_text:
                    selectedRecordingSpeed = RecordSettings.RECORD_SPEED_ARRAY[0];
                    selectedSpeed = "极慢";
                    break;
                case R.id.slow_speed_text:
                    selectedRecordingSpeed = RecordSettings.RECORD_SPEED_ARRAY[1];
                    selectedSpeed = "慢";
                    break;
                case R.id.normal_speed_text:
                    selectedRecordingSpeed = RecordSettings.RECORD_SPEED_ARRAY[2];
                    selectedSpeed = "正常";
                    break;
                case R.id.fast_speed_text:
                    selectedRecordingSpeed = RecordSettings.RECORD_SPEED_ARRAY[3];
                    selectedSpeed = "快";
                    break;
                case R.id.super_fast_speed_text:
                    selectedRecordingSpeed = RecordSettings.RECORD_SPEED_ARRAY[4];
                    selectedSpeed = "极快";
                    break;
                default:
                    break;
            }
            // The chosen factor is handed straight to the editor, and the toast names the chosen
            // mode.
            mShortVideoEditor.setSpeed(selectedRecordingSpeed);
            ToastUtils.s(v.getContext(), "已选择 " + selectedSpeed + " 模式，点击下一步看效果");
        }
    };

    /**
     * Starts the editor from a prepared VideoConfig without waiting for a result. No KEY_WATER_ON
     * extra is set here, so initView's default of true keeps the watermark on.
     */
    public static void launch(Context context, VideoConfig config) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra(KEY_VIDEO, config);
        JLog.e("进入编辑页" + config.toString());
        context.startActivity(intent);
    }

    // The older record screen (activity.RecordActivity): its speeds, and the editor started for a result
    // with the watermark on or off.
    public static final double[] RECORD_SPEED_ARRAY = RecordSettings.RECORD_SPEED_ARRAY;
    /**
     * Extra that holds the watermark flag. initView reads it with a default of true.
     */
    private static final String KEY_WATER_ON = "KEY_WATER_ON";

    /**
     * Reads width, height and rotation from the file itself and releases the probe before
     * launching. The context is cast to Activity to start for a result, so any other kind of
     * Context throws a ClassCastException.
     */
    public static void launch(Context context, String path, int requestCode, boolean isWaterOn) {
        PLMediaFile file = new PLMediaFile(path);
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra(KEY_VIDEO, new VideoConfig(path, file.getVideoWidth(), file.getVideoHeight(), 0, file.getVideoRotation()));
        file.release();
        intent.putExtra(KEY_WATER_ON, isWaterOn);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void setUpView() {

        // Without an existing source file the editor cannot be built, so the activity finishes
        // before any view setup. A null config, an empty path and a missing file all take this
        // exit.
        VideoConfig videoConfig = (VideoConfig) getIntent().getSerializableExtra(KEY_VIDEO);
        mMp4path = videoConfig == null ? null : videoConfig.getPath();
        if (TextUtils.isEmpty(mMp4path) || !new File(mMp4path).exists()) {
            finish();
            return;
        }
        // Order matters here: initView creates mShortVideoEditor, and initFilterList asks that
        // editor for its built-in filter list.
        initView();
        initFilterList();
        initMvList();
    }

    @Override
    protected void loadData(@Nullable Bundle savedInstanceState) {
        // Only records an analytics event for the edit screen.
        UmUtils.analysisEvent(this, "view_video_edit");
    }




    private void initView() {

        GLSurfaceView mGLSurfaceView = (GLSurfaceView) findViewById(R.id.preview);
        // Tapping the preview clears the selection border of whichever text overlay has it.
        mGLSurfaceView.setOnClickListener(new View.OnClickListener() {//隐藏所有文本框边框
            @Override
            public void onClick(View v) {
                hideViewBorder();
            }
        });

        workName = (TextView) findViewById(R.id.work_name);
        TextView mNormalSpeedTextView = (TextView) findViewById(R.id.normal_speed_text);
        llSpeed = findViewById(R.id.ll_speed);
        edit_filter = (ImageView) findViewById(R.id.edit_filter);
        edit_mv = (ImageView) findViewById(R.id.edit_mv);
        edit_speed = (ImageView) findViewById(R.id.edit_speed);
        findViewById(R.id.super_slow_speed_text).setOnClickListener(speedClickListener);
        findViewById(R.id.slow_speed_text).setOnClickListener(speedClickListener);
        findViewById(R.id.normal_speed_text).setOnClickListener(speedClickListener);
        findViewById(R.id.fast_speed_text).setOnClickListener(speedClickListener);
        findViewById(R.id.super_fast_speed_text).setOnClickListener(speedClickListener);

        final View fl_container = findViewById(R.id.fl_container);
        // The container's height is known only after a layout pass, so the preview frame is sized
        // in a listener that removes itself on first call.
        fl_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                fl_container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                RatioLayout ratioLayout = (RatioLayout) findViewById(R.id.radioLayout);
                fl_container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Intent intent = getIntent();
                VideoConfig config = (VideoConfig) intent.getSerializableExtra(KEY_VIDEO);
                int parentHeight = fl_container.getHeight();
                int videoWidth = config.getWidth();
                int videoHeight = config.getHeight();
                // At 0 or 180 degrees the frame keeps the config's width and height; at any other
                // angle the two are swapped, because the displayed picture is turned on its side.
                if (config.getAngle() == 0 || config.getAngle() == 180) {
                    videoWidth = config.getWidth();
                    videoHeight = config.getHeight();
                } else {
                    videoHeight = config.getWidth();
                    videoWidth = config.getHeight();
                }

                // The frame takes 70% of the container height, and its width is scaled to keep the
                // video's aspect ratio. For example, a 1000 px container and a 720x1280 config at
                // 90 degrees become 1280 wide by 720 high, which gives height 700 and width
                // 1280*700/720 = 1244 after integer truncation.
                int tagHeight = (int) (parentHeight * 0.7d);
                int tagWidth = videoWidth * tagHeight / videoHeight;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tagWidth, tagHeight,
                        Gravity.CENTER);
                ratioLayout.setLayoutParams(params);

            }
        });

        mTextSelectorPanel = (TextSelectorPanel) findViewById(R.id.text_selector_panel);
        // Picking a style in the panel adds a new text overlay built from that style. Closing the
        // panel hides it.
        mTextSelectorPanel.setOnTextSelectorListener(new TextSelectorPanel.OnTextSelectorListener() {
            @Override
            public void onTextSelected(StrokedTextView selectedTextView) {
                addText(selectedTextView);
            }

            @Override
            public void onViewClosed() {
                mTextSelectorPanel.setVisibility(View.GONE);
            }
        });

        mProcessingDialog = new CustomProgressDialog(this);

        // Cancelling the progress dialog aborts the save that is in progress.
        mProcessingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mShortVideoEditor.cancelSave();
            }
        });

        // The edited video is written to Config.EDITED_FILE_PATH and the source file is kept.
        PLVideoEditSetting editSetting = new PLVideoEditSetting();
        editSetting.setSourceFilepath(mMp4path);
        editSetting.setDestFilepath(Config.EDITED_FILE_PATH);
        editSetting.setKeepOriginFile(true);

        VideoConfig config = (VideoConfig) getIntent().getSerializableExtra(KEY_VIDEO);
        // The watermark image is chosen from the source width. The highest threshold reached among
        // 640, 720 and 1080 wins, and anything narrower than 640 gets the 480 asset; for example,
        // 700 picks shuiyin_640 and 1080 picks shuiyin_1080.
        int shuiyinRes = config.getWidth() >= 640 ? R.mipmap.shuiyin_640 : R.mipmap.shuiyin_480;
        shuiyinRes = config.getWidth() >= 720 ? R.mipmap.shuiyin_720 : shuiyinRes;
        shuiyinRes = config.getWidth() >= 1080 ? R.mipmap.shuiyin_1080 : shuiyinRes;

        mWatermarkSetting = new PLWatermarkSetting();
        mWatermarkSetting.setResourceId(shuiyinRes);
        mWatermarkSetting.setPosition(0.99f, 0.99f);
        mWatermarkSetting.setAlpha(255);
        // Only an explicit false for KEY_WATER_ON removes the watermark. The VideoConfig-only
        // launch never sets the extra, so there it stays on.
        if (!getIntent().getBooleanExtra(KEY_WATER_ON, true)) mWatermarkSetting = null;

        mShortVideoEditor = new PLShortVideoEditor(mGLSurfaceView, editSetting);
        mShortVideoEditor.setVideoSaveListener(this);
        mShortVideoEditor.setVideoPlayerListener(mVideoPlayerListener);
        mShortVideoEditor.setWatermark(mWatermarkSetting);
        mShortVideoEditor.setDisplayMode(PLDisplayMode.FIT);

        // Normal speed starts highlighted and is stored as the last selection, so the speed
        // listener can reset its colour when another speed is tapped.
        mNormalSpeedTextView.setTextColor(0xFFFED000);
        lastSpeedTextView = mNormalSpeedTextView;

        // Starts with the filter tool's icon selected. showTool only swaps icon drawables, so it
        // does not depend on the lists that are built later.
        showTool(R.id.edit_filter);
    }

    private void initFilterList() {
        rvFilter = (RecyclerView) findViewById(R.id.filter_list);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvFilter.setLayoutManager(linearLayoutManager);

        //默认的展示
        ArrayList<FilterEntity> filterEntities = new ArrayList<>();
        // Entry 0 is the original-colour item and has no filter name. The click handler treats
        // position 0 as "no filter".
        FilterEntity filterEntity = new FilterEntity();
        filterEntity.setTextName("原色");
        filterEntity.setAssetFilePath("default_filter.png");
        filterEntities.add(filterEntity);
        filterAdapter = new FilterAdapter(filterEntities);
        rvFilter.setAdapter(filterAdapter);
        ((SimpleItemAnimator) rvFilter.getItemAnimator()).setSupportsChangeAnimations(false);
        filterAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Passing null clears any built-in filter instead of looking up a name.
                if (position == 0) {
                    mShortVideoEditor.setBuiltinFilter(null);
                    return;
                }
                mShortVideoEditor.setBuiltinFilter(filterAdapter.getData().get(position).getName());
            }
        });

        // Display names matched to the editor's built-in filters by index: filter i gets
        // textNames[i].
        String[] textNames = new String[]{"黑白", "柑橘", "糖果", "冷色", "暗色", "梦幻", "优雅", "青涩", "时髦", "漂亮", "灰色", "哈瓦那",
                "快乐", "收获", "kc", "黄昏", "lzp", "想念", "迷雾", "普通", "拍立得", "粉红", "pld", "胶片", "紫色", "旅行", "红色", "怀旧",
                "和煦", "品味", "土耳其", "华尔兹", "西方"};

        // Each built-in filter adds one entry after the original-colour item, carrying its name
        // for the editor and its asset path for the thumbnail.
        PLBuiltinFilter[] builtinFilterList = mShortVideoEditor.getBuiltinFilterList();
        for (int i = 0; i < builtinFilterList.length; i++) {
            FilterEntity filterEntity1 = new FilterEntity();
            filterEntity1.setName(builtinFilterList[i].getName());
            filterEntity1.setTextName(textNames[i]);
            filterEntity1.setAssetFilePath(builtinFilterList[i].getAssetFilePath());
            filterEntities.add(filterEntity1);
        }
        // The adapter was built on this same list, and replaceData pushes the filled list into it.
        filterAdapter.replaceData(filterEntities);
    }

    private void initMvList() {

        // The adapter starts with an empty list. Entries are added further down and then pushed in
        // with replaceData.
        ArrayList<MvEntity> mvEntities = new ArrayList<>();
        mvAdapter = new MvAdapter(mvEntities);

        rvMv = (RecyclerView) findViewById(R.id.mv_list);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvMv.setLayoutManager(linearLayoutManager);
        rvMv.setAdapter(mvAdapter);
        ((SimpleItemAnimator) rvMv.getItemAnimator()).setSupportsChangeAnimations(false);
        mvAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // Position 0 is the "None" entry, so null directories clear the MV effect.
                if (position == 0) {
                    mShortVideoEditor.setMVEffect(null, null);
                    return;
                }
                mShortVideoEditor.setMVEffect(mvAdapter.getData().get(position).getColorDir(),
                        mvAdapter.getData().get(position).getAlphaDir());
            }
        });

        // Placeholder "None" entry that keeps position 0 meaning "no MV" in both the click handler
        // and resetStatus.
        MvEntity mvEntity = new MvEntity();
        mvEntity.setName("None");
        mvEntity.setCoverDir(Config.VIDEO_MV_DIR + "default_mv.png");
        mvEntities.add(mvEntity);
        // Each JSON object supplies a name, a category and cover, alpha and colour file names; the
        // file names are prefixed with Config.VIDEO_MV_DIR. A key that is missing comes back from
        // optString as an empty string, so only the directory prefix remains.
        String json = JsonUtils.getJson(this, "plsMVs.json");
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                MvEntity mvEntity1 = new MvEntity();
                mvEntity1.setName(jsonArray.optJSONObject(i).optString("name"));
                mvEntity1.setCoverDir(Config.VIDEO_MV_DIR + jsonArray.optJSONObject(i).optString("coverDir"));
                mvEntity1.setAlphaDir(Config.VIDEO_MV_DIR + jsonArray.optJSONObject(i).optString("alphaDir"));
                mvEntity1.setCategory(jsonArray.optJSONObject(i).optString("category"));
                mvEntity1.setColorDir(Config.VIDEO_MV_DIR + jsonArray.optJSONObject(i).optString("colorDir"));
                mvEntities.add(mvEntity1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mvAdapter.replaceData(mvEntities);

    }


    //添加水印文字
    @SuppressLint("ClickableViewAccessibility")
    private void addText(StrokedTextView selectedTextView) {
        // Every new overlay starts with the same placeholder text at 18 sp. It copies typeface,
        // colours, shadow, alpha and stroke from the chosen style view, so the panel's own view is
        // never moved into the preview.
        StrokedTextView textView = new StrokedTextView(this);
        String templateWaterText = "短视频";
        textView.setText(templateWaterText);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setTypeface(selectedTextView.getTypeface());
        textView.setTextColor(selectedTextView.getTextColors());
        textView.setShadowLayer(selectedTextView.getShadowRadius(), selectedTextView.getShadowDx(), selectedTextView.getShadowDy(), selectedTextView.getShadowColor());
        textView.setAlpha(selectedTextView.getAlpha());
        textView.setStrokeWidth(selectedTextView.getStrokeWidth());
        textView.setStrokeColor(selectedTextView.getStrokeColor());
        textView.setPadding(25, 10, 25, 10);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Registers the overlay with the editor, then marks it as the selected text so it shows
        // the border straight away.
        mShortVideoEditor.addTextView(textView);

        showTextViewBorder(textView); // 显示文本框

        //设置文本监听器
        textView.setOnTouchListener(new TextTouchListener(this, textView, new TextTouchListener.CallBack() {

            @Override
            public void remove(PLTextView textView) {
                mShortVideoEditor.removeTextView(textView);
                // After a removal, the selection reference is dropped so that hideViewBorder does
                // not touch a view that is gone.
                if (mCurTextView != null) {
                    mCurTextView = null;
                }

            }

            @Override
            public void showBorder(PLTextView textView) {
                showTextViewBorder(textView);
            }

            @Override
            public void hideBorder() {
                hideViewBorder();
            }
        }));


        // The usage guide is shown only the first time any text is added; see showAlert.
        showAlert();
    }




    /**
     * Clears any previous border first, which keeps the single-selection rule for mCurTextView.
     */
    private void showTextViewBorder(PLTextView textView) {

        hideViewBorder();

        mCurTextView = textView;
        mCurTextView.setBackgroundResource(R.drawable.border_text_view);
    }

    private void hideViewBorder() {

        if (mCurTextView != null) {
            // A resource id of 0 removes the background, and with it the border.
            mCurTextView.setBackgroundResource(0);
            mCurTextView = null;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result screen returns eventCode 200 to ask for a return to home. This screen copies
        // that code into its own result and closes, so the request passes on to its caller. The
        // request code is not checked.
        if (resultCode == Activity.RESULT_OK && data.getIntExtra("eventCode", 0) == 200) {
            YBPrint.p("结果页点击home键");
            getIntent().putExtra("eventCode", 200);
            setResult(Activity.RESULT_OK, getIntent());
            finish();
        }
    }

    /**
     * Home button. It puts eventCode 200 into this screen's own launch intent and returns that
     * intent as an OK result, which onActivityResult in the caller can act on.
     */
    public void clickHomeBtn(View view) {
        //点击退到主页
        getIntent().putExtra("eventCode", 200);
        setResult(Activity.RESULT_OK, getIntent());
        finish();

    }

    /**
     * Updates the tool icons first, then shows the chosen tool's panel and hides the others.
     * edit_txt has no case in showTool, so its icons stay as they were, and its branch only shows
     * the text panel without hiding the lists or the speed row.
     */
    public void clickToolMenu(View view) {
        showTool(view.getId());
        switch (view.getId()) {
            case R.id.edit_txt:
                mTextSelectorPanel.setVisibility(View.VISIBLE);
                break;
            case R.id.edit_mv:
                //mv
                workName.setText("选择mv");
                mTextSelectorPanel.setVisibility(View.INVISIBLE);
                rvFilter.setVisibility(View.GONE);
                rvMv.setVisibility(View.VISIBLE);
                llSpeed.setVisibility(View.GONE);
                break;
            case R.id.edit_filter:
                //滤镜
                workName.setText("添加滤镜");
                mTextSelectorPanel.setVisibility(View.INVISIBLE);
                rvFilter.setVisibility(View.VISIBLE);
                rvMv.setVisibility(View.GONE);
                llSpeed.setVisibility(View.GONE);
                break;
            case R.id.edit_speed:
                //播放速度
                workName.setText("播放速度");
                llSpeed.setVisibility(View.VISIBLE);
                mTextSelectorPanel.setVisibility(View.INVISIBLE);
                rvFilter.setVisibility(View.GONE);
                rvMv.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    //切换底部工具图标的选中状态
    private void showTool(int id) {
        // For the three listed ids, exactly one icon shows the selected drawable and the other two
        // show normal ones. Any other id leaves every icon unchanged.
        switch (id) {
            case R.id.edit_mv:
                //mv
                edit_mv.setImageResource(R.drawable.editpage_icon_mv_seleted);
                edit_filter.setImageResource(R.drawable.editpage_icon_fitter_normal);
                edit_speed.setImageResource(R.drawable.editpage_icon_speed_normal);
                break;
            case R.id.edit_filter:
                edit_mv.setImageResource(R.drawable.editpage_icon_mv_normal);
                edit_filter.setImageResource(R.drawable.editpage_icon_filter_seleted);
                edit_speed.setImageResource(R.drawable.editpage_icon_speed_normal);
                break;
            case R.id.edit_speed:
                edit_mv.setImageResource(R.drawable.editpage_icon_mv_normal);
                edit_filter.setImageResource(R.drawable.editpage_icon_fitter_normal);
                edit_speed.setImageResource(R.drawable.editpage_icon_speed_seleted);
                break;

        }
    }

    // 编辑界面下一步
    public void clickNextBtn(View view) {
        // The dialog is shown before the save starts so the progress callbacks have something to
        // update. The outcome arrives through the PLVideoSaveListener methods further down.
        mProcessingDialog.show();
        mShortVideoEditor.save();//保存并跳入结果页面
    }

    /**
     * Re-applies the filter and MV selected in the adapters, plus the watermark, and then starts
     * playback, so the preview matches the lists each time the screen resumes. Position 0 means
     * "none" in both lists.
     */
    private void resetStatus() {
        int selectedPosition = filterAdapter.getSelectedPosition();
        int selectedMv = mvAdapter.getSelectedPosition();
        MvEntity mvEntity = mvAdapter.getData().get(selectedMv);
        if (selectedPosition == 0) {
            mShortVideoEditor.setBuiltinFilter(null);
        } else {
            mShortVideoEditor.setBuiltinFilter(filterAdapter.getData().get(selectedPosition).getName());
        }
        if (selectedMv == 0) {
            mShortVideoEditor.setMVEffect(null, null);
        } else {
            mShortVideoEditor.setMVEffect(mvEntity.getColorDir(), mvEntity.getAlphaDir());
        }
        mShortVideoEditor.setWatermark(mWatermarkSetting);
        startPlayback();
    }

    /**
     * Idle starts playback, Paused resumes it, and Playing does nothing. Calling this again while
     * playing therefore does not restart the video.
     */
    private void startPlayback() {
        if (mShortVideoEditorStatus == PLShortVideoEditorStatus.Idle) {
            mShortVideoEditor.startPlayback();
            mShortVideoEditorStatus = PLShortVideoEditorStatus.Playing;
        } else if (mShortVideoEditorStatus == PLShortVideoEditorStatus.Paused) {
            mShortVideoEditor.resumePlayback();
            mShortVideoEditorStatus = PLShortVideoEditorStatus.Playing;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_edit;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume re-applies the effects and starts or resumes playback.
        resetStatus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping in onStop sets the status to Idle, so the next onResume calls startPlayback
        // rather than resumePlayback.
        stopPlayback();
    }

    private void stopPlayback() {
        mShortVideoEditor.stopPlayback();

        mShortVideoEditorStatus = PLShortVideoEditorStatus.Idle;
    }

    /**
     * Playback states kept by this activity. Paused is only tested in startPlayback here.
     */
    private enum PLShortVideoEditorStatus {
        Idle,
        Playing,
        Paused
    }


    @Override
    public void onSaveVideoSuccess(final String filePath) {
        // The dialog is touched only inside runOnUiThread, so these callbacks can be delivered on
        // any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProcessingDialog.hide();
                mProcessingDialog.dismiss();
                //跳入结果页面
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ResultActivity.launch(EditActivity.this, filePath, 400);

                    }
                }, 500);


            }
        });
    }

    @Override
    public void onSaveVideoFailed(final int errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProcessingDialog.hide();
                mProcessingDialog.dismiss();
                // Closes the progress dialog and reports the editor's error code in a toast.
                ToastUtils.toastErrorCode(EditActivity.this, errorCode);
            }
        });
    }

    @Override
    public void onSaveVideoCanceled() {
        // Re-applies effects and playback only when mIsEffectShow is set; otherwise cancelling
        // just leaves the current state.
        if (mIsEffectShow) {
            resetStatus();
        }
    }

    @Override
    public void onProgressUpdate(final float percentage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fraction is turned into a whole percentage by truncation; for example, 0.456
                // shows as 45.
                mProcessingDialog.setProgress((int) (100 * percentage));
            }
        });
    }


    private void showAlert() {
        // The preference flag is set to false on the first call, so the guide appears only once
        // across launches.
        boolean isFirst = JSPUtils.getBoolean("is_first_show_text_alert", true);
        if (isFirst) {
            JSPUtils.putBoolean("is_first_show_text_alert", false);
        } else {
            return;
        }


        View view = LayoutInflater.from(this).inflate(R.layout.alert_operation, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setView(view);
        // The activity is made fullscreen while the guide is shown, and this dismiss listener
        // clears that flag again.
        final AlertDialog dialog = builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }).create();

        // Places the guide window at the bottom, full width, with no decor padding.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.show();
        // Tapping the image in the guide layout dismisses the dialog, which also clears the
        // fullscreen flag.
        view.findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
