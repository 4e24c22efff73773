/*
 * Lets the user pick an output size level, a portrait or square frame and a rotation for a video,
 * previewing the choice on a frame taken from its own thumbnail strip, then hands the settings to
 * the presenter for transcoding. loadData builds the size tabs and adds two one-shot layout
 * listeners: one sizes the preview from the measured container, the other adds one ImageView per
 * video frame and starts an AsyncTask. That task decodes the frames in the background and posts
 * each bitmap to a main-looper handler. Pressing Next creates the progress dialog, fills
 * videoConfig on a worker thread and calls transCodeVideo, which swaps the dialog's message and
 * cancel action. The progress methods do nothing until that dialog exists.
 */
package com.ralledor.shortvideo.ui.activity

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import com.cherish.basekit.mvp.factory.CreatePresenter
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.ralledor.shortvideo.R
import com.ralledor.shortvideo.ui.bean.TabEntity
import com.ralledor.shortvideo.ui.bean.VideoConfig
import com.ralledor.shortvideo.widget.CustomProgressDialog
import com.ralledor.shortvideo.widget.ThumbnailView
import com.ralledor.shortvideo.ybutils.Config
import com.ralledor.shortvideo.ybutils.RecordSettings
import com.qiniu.pili.droid.shortvideo.PLMediaFile

import java.util.ArrayList

/**
 * 图片剪切 Activity
 */
@CreatePresenter(PresenterPic::class)
class VideoCutActivity : BaseActivity<ViewPic, PresenterPic>(), ViewPic {

    /**
     * Created only in composeImages, so it is null before Next is pressed and the show, update and
     * hide methods do nothing until then; transCodeVideo reuses the same instance and replaces its
     * message and cancel listener.
     */
    private var mProcessingDialog: CustomProgressDialog? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_picture_cut
    }

    override fun setUpView() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        title = ""
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        }
        findViewById<ImageView>(R.id.btnBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
    }
    override fun loadData(savedInstanceState: Bundle?) {
        initDisplays()
        initVideoSize()
        findViewById<TextView>(R.id.btnNext).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                composeImages()
            }
        })

        findViewById<ThumbnailView>(R.id.thumbnailView).setOnScrollBorderListener(object : ThumbnailView.OnScrollBorderListener {
            override fun onScrollBorder(start: Float, end: Float) {
                // Stores each border as a fraction of the strip's width, e.g. a leftInterval of
                // 150 on a 600 px strip gives 0.25.
                pro1 = findViewById<ThumbnailView>(R.id.thumbnailView).leftInterval / findViewById<LinearLayout>(R.id.llThumbnail).width.toFloat()
                pro2 = findViewById<ThumbnailView>(R.id.thumbnailView).rightInterval / findViewById<LinearLayout>(R.id.llThumbnail).width.toFloat()
            }

            override fun onScrollStateChange(scrollLeft: Boolean) {
                // Maps a fraction to a frame index: with 101 frames and pro1 = 0.25, index1 =
                // (0.25 * 100).toInt() = 25. An index with no child makes getChildAt return null,
                // and previewFrame then clears the preview.
                val frameCount = plMediaFile.getVideoFrameCount(true)
                val index1 = (pro1 * (frameCount - 1)).toInt()
                val index2 = (pro2 * (frameCount - 1)).toInt()
                val imageView = findViewById<LinearLayout>(R.id.llThumbnail).getChildAt(
                        if (scrollLeft) index1 else index2
                )
                previewFrame(imageView)
            }
        })

        findViewById<CommonTabLayout>(R.id.tabLayout)
                .setOnTabSelectListener(object : OnTabSelectListener {
                    override fun onTabSelect(position: Int) {
                        //设置播放窗口大小
                        val ratio = getRatio(position)
                        // The preview is 95% of the container height, with width scaled by the
                        // ratio: a 1000 px tall container, tab 0 and portrait mode give 712 x 950.
                        // Until the layout listener measures the container, height is its default
                        // of 300.
                        val w = (height * 0.95 * ratio).toInt()
                        val h = (height * 0.95).toInt()
                        val layoutParams = FrameLayout.LayoutParams(w, h, Gravity.CENTER)
                        findViewById<ImageView>(R.id.vvPlay).layoutParams = layoutParams
                        // After resizing, the preview goes back to the first frame rather than the
                        // one at a border.
                        previewFrame(findViewById<LinearLayout>(R.id.llThumbnail).getChildAt(0))
                    }

                    override fun onTabReselect(position: Int) {
                    }
                })
        findViewById<RadioGroup>(R.id.rgMode)
                .setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                    // A mode change keeps the current tab but can change the ratio, since getRatio
                    // reads the checked mode button.
                    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                        //设置播放窗口大小
                        val ratio = getRatio(findViewById<CommonTabLayout>(R.id.tabLayout).getCurrentTab())
                        val w = (height * 0.95 * ratio).toInt()
                        val h = (height * 0.95).toInt()
                        val layoutParams = FrameLayout.LayoutParams(w, h, Gravity.CENTER)
                        findViewById<ImageView>(R.id.vvPlay).layoutParams = layoutParams
                        previewFrame(findViewById<LinearLayout>(R.id.llThumbnail).getChildAt(0))
                    }
                })
    }

    //初始化分辨率
    private fun initDisplays() {

        // One tab per entry; the tab index is what getRatio, getBitratePos and getSize later take
        // as their position.
        val titles = RecordSettings.PREVIEW_SIZE_LEVEL_TIPS_ARRAY
        val mTabEntities = ArrayList<CustomTabEntity>()
        for (item in titles) {
            mTabEntities.add(TabEntity(item, 0, 0))
        }
        findViewById<CommonTabLayout>(R.id.tabLayout).setTabData(mTabEntities)

        // Starts with the 0° label highlighted, matching angle's initial value of 0.
        findViewById<TextView>(R.id.tv0).isSelected = true
        findViewById<TextView>(R.id.tv90).isSelected = false
        findViewById<TextView>(R.id.tv180).isSelected = false
        findViewById<TextView>(R.id.tv270).isSelected = false
    }

    /**
     * Opened on first access, from initThumbs or a border scroll; because onDestroy calls release
     * on it, the file is opened there if nothing used it earlier.
     */
    private val plMediaFile by lazy {
        PLMediaFile(videoConfig.path)
    }

    /**
     * Tab 0 gives 3:4 (0.75), tab 1 gives 2:3, and any other tab keeps 9:16 (0.5625); the mode
     * check below can still override all of these.
     */
    private fun getRatio(defPos: Int): Float {
        var ratio: Float = 9f / 16
        when (defPos) {
            0 ->
                ratio = 3f / 4
            1 ->
                ratio = 2f / 3
        }
        var isOrientationPortrait: Boolean = (findViewById<RadioGroup>(R.id.rgMode).getCheckedRadioButtonId() == R.id.rbVertical)
        // Non-portrait mode uses a square preview
        if (!isOrientationPortrait) {
            ratio = 1f
        }
        return ratio
    }

    /**
     * Hides the dialog, opens EditActivity with the prepared config and closes this screen.
     */
    override fun launchEdit(config: VideoConfig) {
        hideProgressBar()
        EditActivity.launch(this, config)
        finish()
    }

    /**
     * Called from the worker thread in composeImages, so the work is posted to the UI thread. From
     * then on, cancelling the dialog cancels the transcode instead of the image composition.
     */
    override fun transCodeVideo(srcFilePath: String, destFilePath: String, config: VideoConfig) {
        runOnUiThread {
            mProcessingDialog?.setMessage("正在转码，请稍后...")
            mProcessingDialog?.setOnCancelListener(
                    object : DialogInterface.OnCancelListener {
                        override fun onCancel(di: DialogInterface?) {
                            mvpPresenter.cancelTransCode()
                        }
                    }
            )
            showProgressBar()
            mvpPresenter.transCodeVideo(srcFilePath, destFilePath, config)
        }
    }

    /**
     * Each press makes a new dialog, first wired to cancel composition. The worker thread reads
     * the current tab and mode, then writes bitrate level, size and angle into videoConfig before
     * transcoding into Config.TRANSCODE_FILE_PATH.
     */
    private fun composeImages() {

        mProcessingDialog = CustomProgressDialog(this)
        mProcessingDialog?.setMessage("正在合成，请稍后...")
        mProcessingDialog?.setOnCancelListener(
                object : DialogInterface.OnCancelListener {
                    override fun onCancel(di: DialogInterface?) {
                        mvpPresenter.cancelComposeImages()
                    }
                }
        )
        showProgressBar()
        Thread(Runnable {
            val pos = findViewById<CommonTabLayout>(R.id.tabLayout).getCurrentTab()
            videoConfig.bitratePos = getBitratePos(pos)
            val finalSize = getSize(pos)
            // Element 1 of the size pair goes to width and element 0 to height.
            videoConfig.width = finalSize[1]
            videoConfig.height = finalSize[0]
            videoConfig.angle = angle
            transCodeVideo(videoConfig.path, Config.TRANSCODE_FILE_PATH, videoConfig)
        }).start()
    }

    /**
     * Maps tabs 0–3 to levels 4, 6, 7 and 8; any other position falls back to 4. The result goes
     * into videoConfig.bitratePos.
     */
    private fun getBitratePos(defPos: Int): Int {
        var pos = 4
        when (defPos) {
            0 ->
                pos = 4
            1 ->
                pos = 6
            2 ->
                pos = 7
            3 ->
                pos = 8
        }
        return pos
    }

    /**
     * Portrait mode takes the row of ENCODING_SIZE_LEVEL_WIDTH_HEIGHT_ARRAY, and any other mode
     * takes the row of the square array. The tab index must be within whichever array is used.
     */
    private fun getSize(defPos: Int): IntArray {
        val size: IntArray
        if (findViewById<RadioGroup>(R.id.rgMode).getCheckedRadioButtonId() == R.id.rbVertical) {
            size = RecordSettings.ENCODING_SIZE_LEVEL_WIDTH_HEIGHT_ARRAY[defPos]
        } else {
            size = RecordSettings.ENCODING_SIZE_LEVEL_WIDTH_HEIGHT_SQUARE_ARRAY[defPos]
        }
        return size
    }

    /**
     * Set only by onClick12 to 0, 90, 180 or 270, and copied into videoConfig.angle when Next is
     * pressed.
     */
    private var angle: Int = 0

    /**
     * Each listener removes itself on its first call, so it runs once, after the views have real
     * sizes.
     */
    private fun initVideoSize() {
        findViewById<FrameLayout>(R.id.fl_container).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                findViewById<FrameLayout>(R.id.fl_container).viewTreeObserver.removeOnGlobalLayoutListener(this)
                width = findViewById<FrameLayout>(R.id.fl_container).width
                height = findViewById<FrameLayout>(R.id.fl_container).height
                //设置播放窗口大小
                val ratio = getRatio(findViewById<CommonTabLayout>(R.id.tabLayout).getCurrentTab())
                val w = (height * 0.95 * ratio).toInt()
                val h = (height * 0.95).toInt()
                val layoutParams = FrameLayout.LayoutParams(w, h, Gravity.CENTER)
                findViewById<ImageView>(R.id.vvPlay).layoutParams = layoutParams
                // This takes child 0 of the thumbnail strip, which exists only after initThumbs
                // has run from the other layout listener; until frame 0 arrives the preview stays empty.
                previewFrame(findViewById<LinearLayout>(R.id.llThumbnail).getChildAt(0))
            }
        })

        findViewById<ThumbnailView>(R.id.thumbnailView).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                findViewById<ThumbnailView>(R.id.thumbnailView).viewTreeObserver.removeOnGlobalLayoutListener(this)
                // Splits the ThumbnailView into SLICE_COUNT equal slices: an 800 px view gives 100
                // px thumbnails, and the border gap can be no smaller than one slice.
                thumbnailWidth = findViewById<ThumbnailView>(R.id.thumbnailView).width / SLICE_COUNT
                findViewById<ThumbnailView>(R.id.thumbnailView).setMinInterval(thumbnailWidth)
                initThumbs()
            }
        })
    }

    @SuppressLint("StaticFieldLeak")
    private fun initThumbs() {
        // Adds one empty ImageView per frame before any decoding, so a frame index is also its
        // child index in llThumbnail. The strip grows to frameCount × thumbnailWidth, and with
        // zero frames the range is empty.
        val frameCount = plMediaFile.getVideoFrameCount(true)
        for (i in 0..frameCount - 1) {
            val imageV = ImageView(this)
            imageV.layoutParams = android.view.ViewGroup.LayoutParams(thumbnailWidth, android.view.ViewGroup.LayoutParams.MATCH_PARENT)
            imageV.scaleType = ImageView.ScaleType.CENTER_CROP
            findViewById<LinearLayout>(R.id.llThumbnail).addView(imageV)
        }
        // Decoding runs off the UI thread. isCancelled is checked before each frame, so
        // cancel(true) in onDestroy stops the loop at the next frame.
        thumbsTask = object : AsyncTask<Void, Void, Boolean>() {

            override fun doInBackground(vararg voids: Void): Boolean? {
                val frameCount = plMediaFile.getVideoFrameCount(true)
                for (i in 0..frameCount - 1) {
                    if (isCancelled) break
                    val videoFrame = plMediaFile.getVideoFrameByIndex(i, true)
                    val message = loadPicHandle.obtainMessage()
                    // A frame that decodes to null sends a null bitmap, and the handler skips that
                    // thumbnail.
                    message.obj = videoFrame?.toBitmap()
                    message.arg1 = i
                    loadPicHandle.sendMessage(message)
                }
                return true
            }

            override fun onPostExecute(isSuccess: Boolean?) {
            }

        }.execute()
    }

    /** The frame decoding, cancelled when the screen is left. */
    private var thumbsTask: AsyncTask<Void, Void, Boolean>? = null

    /**
     * Runs on the main looper, so setting views is allowed here. It fills the child at the frame's
     * index, and frame 0 also becomes the first preview.
     */
    private val loadPicHandle = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val imgV = findViewById<LinearLayout>(R.id.llThumbnail).getChildAt(msg.arg1) as ImageView?
            val bitmap = msg.obj as Bitmap?
            if (imgV != null && bitmap != null) {

                imgV.background = BitmapDrawable(resources, bitmap)
                if (msg.arg1 == 0) {
                    previewFrame(imgV)
                }
            }
        }
    }

    /** The preview gets its own copy of a thumbnail's frame: a thumbnail that draws sets its drawable's bounds. */
    private fun previewFrame(thumbnail: View?) {
        findViewById<ImageView>(R.id.vvPlay).setImageDrawable(thumbnail?.background?.constantState?.newDrawable())
    }

    /**
     * Sets the rotation from the tapped row, turns the preview to match and highlights only that
     * row's label; any other view id changes nothing.
     */
    fun onClick12(v: View) {
        when (v.getId()) {
            R.id.rl0 -> {
                angle = 0
                findViewById<ImageView>(R.id.vvPlay).rotation = angle.toFloat()
                findViewById<TextView>(R.id.tv0).isSelected = true
                findViewById<TextView>(R.id.tv90).isSelected = false
                findViewById<TextView>(R.id.tv180).isSelected = false
                findViewById<TextView>(R.id.tv270).isSelected = false
            }
            R.id.rl90 -> {
                angle = 90
                findViewById<ImageView>(R.id.vvPlay).rotation = angle.toFloat()
                findViewById<TextView>(R.id.tv0).isSelected = false
                findViewById<TextView>(R.id.tv90).isSelected = true
                findViewById<TextView>(R.id.tv180).isSelected = false
                findViewById<TextView>(R.id.tv270).isSelected = false
            }
            R.id.rl180 -> {
                angle = 180
                findViewById<ImageView>(R.id.vvPlay).rotation = angle.toFloat()
                findViewById<TextView>(R.id.tv0).isSelected = false
                findViewById<TextView>(R.id.tv90).isSelected = false
                findViewById<TextView>(R.id.tv180).isSelected = true
                findViewById<TextView>(R.id.tv270).isSelected = false
            }
            R.id.rl270 -> {
                angle = 270
                findViewById<ImageView>(R.id.vvPlay).rotation = angle.toFloat()
                findViewById<TextView>(R.id.tv0).isSelected = false
                findViewById<TextView>(R.id.tv90).isSelected = false
                findViewById<TextView>(R.id.tv180).isSelected = false
                findViewById<TextView>(R.id.tv270).isSelected = true
            }
        }
    }

    /**
     * Safe to call from any thread because it posts to the UI thread; it only shows an existing
     * dialog that is hidden.
     */
    override fun showProgressBar() {
        runOnUiThread {
            mProcessingDialog?.takeIf {
                !it.isShowing
            }?.run {
                this.show()
            }
        }
    }

    override fun updateProgress(progress: Int) {
        runOnUiThread {
            mProcessingDialog?.let {
                // Progress is only applied when the dialog was already showing
                val showing = it.isShowing
                if (!showing) {
                    mProcessingDialog?.show()
                }
                if (showing) {
                    mProcessingDialog?.progress = progress
                }
            }
        }
    }

    /**
     * Uses hide rather than dismiss, so the same dialog can be shown again by transCodeVideo; it
     * is dismissed in onDestroy.
     */
    override fun hideProgressBar() {
        runOnUiThread {
            mProcessingDialog?.takeIf {
                it.isShowing
            }?.run {
                this.hide()
            }
        }
    }

    /**
     * Stops the frame task and releases the media file that both the task and the scroll callbacks
     * read.
     */
    override fun onDestroy() {
        super.onDestroy()
        mProcessingDialog?.dismiss()
        thumbsTask?.cancel(true)
        plMediaFile.release()
    }

    /**
     * Border fractions of the strip; the defaults cover the whole strip until the first border
     * scroll.
     */
    private var pro1: Float = 0f
    private var pro2: Float = 1f

    private var thumbnailWidth: Int = 100
    /**
     * Placeholder sizes, replaced once the container is measured in initVideoSize.
     */
    private var width: Int = 300
    private var height: Int = 300

    /**
     * Read from the launching intent on first use; the non-null cast throws if the KEY_VIDEO extra
     * is missing or null.
     */
    private val videoConfig by lazy {
        intent.getSerializableExtra(KEY_VIDEO) as VideoConfig
    }

    companion object {
        const val KEY_VIDEO: String = "KEY_VIDEO"
        /**
         * Number of thumbnail widths that fit across the ThumbnailView; it also sets the smallest
         * gap between the borders.
         */
        const val SLICE_COUNT: Int = 8
    }
}
