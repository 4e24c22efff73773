/*
 * Lets the user pick a contiguous run of images from a path list passed in the intent, preview it
 * rotated and sized to a chosen aspect ratio, and hand it to the presenter to compose into a
 * video. loadData fills the list first, then builds the resolution tabs and waits for layout to
 * size the preview and thumbnail strip. The scroll-border listener keeps pro1 and pro2 as
 * fractions of the strip, and composeImages turns them into list indices. It builds compose items
 * on a worker thread and passes them with a VideoConfig to the presenter on the UI thread. The
 * presenter reports back through launchEdit, transCodeVideo and the progress methods, which share
 * mProcessingDialog.
 */
package com.ralledor.shortvideo.ui.activity

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView

import com.ixdetro.adsdk.utils.JLog
import com.bumptech.glide.Glide
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.ralledor.shortvideo.R
import com.ralledor.shortvideo.ui.bean.TabEntity
import com.ralledor.shortvideo.ui.bean.VideoConfig
import com.ralledor.shortvideo.widget.CustomProgressDialog
import com.ralledor.shortvideo.widget.ThumbnailView
import com.ralledor.shortvideo.ybutils.Config
import com.ralledor.shortvideo.ybutils.RecordSettings
import com.qiniu.pili.droid.shortvideo.PLComposeItem
import kotlinx.android.synthetic.main.activity_picture_cut.*

/**
 * 在时间轴上选择一段图片，设置比例和角度后合成视频。
 */
@CreatePresenter(PresenterPic::class)
class PicCutActivity : BaseActivity<ViewPic, PresenterPic>(), ViewPic {




    //待选择图片
    private val list = ArrayList<String>()
    // pro1 and pro2 are the left and right borders as fractions of the strip width. The defaults 0
    // and 1 select the whole list; with 10 images, pro1 0.25 maps to index (0.25 * 9).toInt() = 2.
    private var pro1 = 0f
    private var pro2 = 1f
    // Stays 0 until the thumbnail strip is laid out. It is then one eighth of the strip width,
    // used both as the thumbnail width and as the minimum border interval.
    private var thumbnailWidth = 0
    // Created only in composeImages, so the show, hide and update methods do nothing before the
    // first compose.
    private var mProcessingDialog: CustomProgressDialog? = null
    // Rotation in degrees, one of 0, 90, 180 or 270. It is applied to the preview and copied into
    // the VideoConfig.
    private var angle = 0
    // Placeholder sizes until the container's first layout replaces them. Only height feeds the
    // preview size.
    private var width = 300
    private var height = 300
    // Each branch sets angle, rotates the preview and marks the matching label selected and bold
    // while resetting the other three. Other view ids are ignored.
    fun onClick12(v: View) {
        when (v.id) {
            R.id.rl0 -> {
                angle = 0
                vvPlay.rotation = angle.toFloat()
                tv0.isSelected = true
                tv90.isSelected = false
                tv180.isSelected = false
                tv270.isSelected = false
                tv0.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                tv90.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tv180.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tv270.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }
            R.id.rl90 -> {
                angle = 90
                vvPlay.rotation = angle.toFloat()
                tv0.isSelected = false
                tv90.isSelected = true
                tv180.isSelected = false
                tv270.isSelected = false
                tv0.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tv90.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                tv180.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tv270.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }
            R.id.rl180 -> {
                angle = 180
                vvPlay.rotation = angle.toFloat()
                tv0.isSelected = false
                tv90.isSelected = false
                tv180.isSelected = true
                tv270.isSelected = false
                tv0.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tv90.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tv180.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                tv270.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }
            R.id.rl270 -> {
                angle = 270
                vvPlay.rotation = angle.toFloat()
                tv0.isSelected = false
                tv90.isSelected = false
                tv180.isSelected = false
                tv270.isSelected = true
                tv0.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tv90.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tv180.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tv270.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
        }
    }

    override fun getLayoutResId(): Int =
        R.layout.activity_picture_cut

    // Uses the toolbar as action bar with no title and no up arrow, so the custom back button is
    // the only way out. tv0 starts bold to match the default angle of 0.
    override fun setUpView() {
        setSupportActionBar(toolbar)
        title = ""
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(false)
        btnBack.setOnClickListener { finish() }
        tv0.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
    }

    // The list must be filled before initDisplays and initVideoSize, because the layout callbacks
    // they register read list[0] and build one thumbnail per entry.
    override fun loadData(savedInstanceState: Bundle?) {
        val mediaStorageList = intent.getStringArrayListExtra(KEY_ALBUM_LIST)
        list.clear()
        list.addAll(mediaStorageList)
        initDisplays()
        initVideoSize()
        btnNext.setOnClickListener {
            composeImages()
        }
        thumbnailView.setOnScrollBorderListener(object : ThumbnailView.OnScrollBorderListener {
            override fun onScrollBorder(start: Float, end: Float) {
                // Dividing the border offsets by the strip width gives fractions; a left offset of
                // 200 on an 800-wide strip gives pro1 = 0.25.
                pro1 = thumbnailView.getLeftInterval() / llThumbnail.getWidth()
                pro2 = thumbnailView.getRightInterval() / llThumbnail.getWidth()
            }

            override fun onScrollStateChange(scrollLeft: Boolean) {
                // Converts both fractions to indices the same way composeImages does. The preview
                // shows the image at the right border after a right-side drag (scrollLeft false)
                // and the image at the left border otherwise.
                val fram1 = (pro1 * (list.size - 1)).toInt()
                val fram2 = (pro2 * (list.size - 1)).toInt()
                if (!scrollLeft) {
                    Glide.with(this@PicCutActivity).load(list[fram2]).into(vvPlay)

                } else {
                    Glide.with(this@PicCutActivity).load(list[fram1]).into(vvPlay)
                }
            }
        })

        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                //更改比例
                val ratio = getRatio(position)
                // The preview is 95% of the container height, and its width is that times the
                // ratio. A container 1000 high with ratio 0.75 gives 712 x 950, centered, and the
                // first image is reloaded.
                val layoutParams = FrameLayout.LayoutParams((height * 0.95 * ratio).toInt(), (height * 0.95).toInt(), Gravity.CENTER)
                vvPlay.layoutParams = layoutParams
                Glide.with(this@PicCutActivity).load(list[0]).into(vvPlay)

            }

            override fun onTabReselect(position: Int) {
            }
        })
        // getRatio reads the checked orientation, so switching modes recomputes the size for the
        // current tab.
        rgMode.setOnCheckedChangeListener { group, checkedId ->
            val ratio=getRatio(tabLayout.currentTab)
            val layoutParams = FrameLayout.LayoutParams((height * 0.95 * ratio).toInt(), (height * 0.95).toInt(), Gravity.CENTER)
            vvPlay.layoutParams = layoutParams
            Glide.with(this@PicCutActivity).load(list[0]).into(vvPlay)
        }
    }


    // Hides the dialog, opens the edit screen with the config and closes this screen so back does
    // not return here.
    override fun launchEdit(videoConfig: VideoConfig) {
        hideProgressBar()
        EditActivity.launch(this, videoConfig)
        finish()
    }

    /**
     * 分辨率选择初始化
     */
    private fun initDisplays() {
        // One tab per entry in PREVIEW_SIZE_LEVEL_TIPS_ARRAY. The tab position is the index later
        // given to getRatio, getSize and getBitratePos.
        val displays = RecordSettings.PREVIEW_SIZE_LEVEL_TIPS_ARRAY
        val mTabEntities = ArrayList<CustomTabEntity>()
        for (i in displays.indices) {
            val display = displays[i]
            mTabEntities.add(TabEntity(display, 0, 0))
        }
        tabLayout.setTabData(mTabEntities)
        // Initial label selection matches the default angle of 0.
        tv0.isSelected = true
        tv90.isSelected = false
        tv180.isSelected = false
        tv270.isSelected = false
    }

    /**
     * 获取视频比例
     */
    fun getRatio(defPos: Int): Float {
        // The result is the preview width divided by height. Positions other than 0 to 2 keep
        // 0.5625, and any mode other than vertical forces 1.0 whatever the position; position 1
        // gives 0.6666667 when vertical and 1.0 otherwise.
        var ratio = 0.5625f
        when (defPos) {
            0 -> ratio = 0.75f
            1 -> ratio = 0.6666667f
            2 -> ratio = 0.5625f
        }
        val isVertical = rgMode.checkedRadioButtonId == R.id.rbVertical
        if (!isVertical) {
            ratio = 1.0f
        }
        return ratio
    }

    override fun transCodeVideo(srcFilePath: String, destFilePath: String, videoConfig: VideoConfig) {

        // Reuses the dialog from composeImages with a new message and routes cancel to
        // cancelTransCode before starting the transcode. All of it runs on the UI thread.
        runOnUiThread {
            mProcessingDialog?.setMessage("正在转码，请稍后...")
            mProcessingDialog?.

                setOnCancelListener({
                    mvpPresenter.cancelTransCode()
                })
            showProgressBar()
            mvpPresenter.transCodeVideo(srcFilePath, destFilePath, videoConfig)
        }

    }


    /**
     * 开始合成
     */
    private fun composeImages() {
        // A new dialog is made for each compose; cancelling it asks the presenter to stop
        // composing.
        mProcessingDialog = CustomProgressDialog(this)
        mProcessingDialog?.setMessage("正在合成，请稍后...")
        mProcessingDialog?.setOnCancelListener { dialog ->
            mvpPresenter.cancelComposeImages()
        }
        showProgressBar()
        Thread(Runnable {
            val pos = tabLayout.currentTab
            // With 10 images, pro1 0.25 and pro2 1, the loop adds indices 2 to 9 inclusive, which
            // is 8 items. The range is empty if fram1 exceeds fram2.
            val fram1 = (pro1 * (list.size - 1)).toInt()
            val fram2 = (pro2 * (list.size - 1)).toInt()
            val composeItems = ArrayList<PLComposeItem>()

            JLog.w(TAG, "加入图片从${fram1} 到${fram2}")
            for (i in fram1..fram2) {
                val item = PLComposeItem(list[i])
                // Each image lasts 1900 ms, with an 800 ms transition.
                item.durationMs = 1900
                item.transitionTimeMs = 800
                composeItems.add(item)

            }
            val ratio = getRatio(pos)
            val size = getSize(pos)
            // This is an index into ENCODING_BITRATE_LEVEL_ARRAY, not a bitrate. The config
            // carries the index, and the log line looks up the value.
            val bitratepos = getBitratePos(pos)
            JLog.w(TAG, "宽高参数${size[1]} ${size[0]}")
            JLog.w(TAG, "码率：${RecordSettings.ENCODING_BITRATE_LEVEL_ARRAY[bitratepos]}")
            JLog.w(TAG, "角度：${angle}")

            // The output goes to Config.COMPOSE_FILE_PATH, with the two size entries in the order
            // size[1], size[0] and the chosen angle.
            val videoConfig = VideoConfig(Config.COMPOSE_FILE_PATH, size[1], size[0], bitratepos, angle)
            // The items are built off the main thread, but the presenter is called back on the UI
            // thread.
            runOnUiThread {
                mvpPresenter.composeImages(composeItems, videoConfig)

            }
        }).start()


    }

    /**
     * 码率选择
     */
    fun getBitratePos(defPos: Int): Int {
        // Maps tab positions 0 to 3 to bitrate indices; any other position falls back to 4.
        var bitratePos = 4
        when (defPos) {
            0 -> bitratePos = 4
            1 -> bitratePos = 6
            2 -> bitratePos = 7
            3 -> bitratePos = 8
        }
        return bitratePos
    }

    fun getSize(defPos: Int): IntArray {
        // Picks the size row for the tab position, or the row from the square array when not
        // vertical. The position must be valid for both arrays.
        var size: IntArray = RecordSettings.ENCODING_SIZE_LEVEL_WIDTH_HEIGHT_ARRAY[defPos]
        val isVertical = rgMode.checkedRadioButtonId == R.id.rbVertical
        if (!isVertical) {
            size = RecordSettings.ENCODING_SIZE_LEVEL_WIDTH_HEIGHT_SQUARE_ARRAY[defPos]
        }

        return size
    }

    private fun initVideoSize() {
        // Sizes are unknown until the first layout, so each listener removes itself and runs once.
        // This one stores the container size and sizes the preview.
        val viewTreeObserver = fl_container.getViewTreeObserver()
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val viewTreeObserver = fl_container.getViewTreeObserver()
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                width = fl_container.getWidth()
                height = fl_container.getHeight()

                val ratio = getRatio(tabLayout.currentTab)
                val layoutParams = FrameLayout.LayoutParams((height * 0.95 * ratio).toInt(), (height * 0.95).toInt(), Gravity.CENTER)
                vvPlay.layoutParams = layoutParams
                Glide.with(this@PicCutActivity).load(list[0]).into(vvPlay)
            }
        })
        val thumbnailViewObserver = thumbnailView.getViewTreeObserver()
        thumbnailViewObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val obs = thumbnailView.getViewTreeObserver()
                obs.removeOnGlobalLayoutListener(this)
                // initThumbs needs thumbnailWidth, so it is called only from here after the strip
                // has a width.
                this@PicCutActivity.thumbnailWidth = thumbnailView.getWidth() / 8
                thumbnailView.setMinInterval(thumbnailWidth)
                initThumbs()
            }
        })
    }

    @SuppressLint("StaticFieldLeak")
    private fun initThumbs() {
        // Adds one ImageView per path in list order, so child index equals list index, which the
        // handler relies on.
        for (p in 0 until list.size) {
            val imageView = ImageView(this)
            imageView.layoutParams = ViewGroup.LayoutParams(thumbnailWidth, ViewGroup.LayoutParams.MATCH_PARENT)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            llThumbnail.addView(imageView)
        }


        // The background task only posts one message per image, with the index in arg1 and the
        // path in obj. Images are loaded on the main thread by loadPicHandle.
        object : AsyncTask<Void, Void, Boolean>() {
            override fun doInBackground(vararg voids: Void): Boolean? {
                for (p in 0 until list.size) {
                    val path = list[p]
                    val message = loadPicHandle.obtainMessage()
                    message.obj = path
                    message.arg1 = p
                    loadPicHandle.sendMessage(message)
                }
                return true
            }

            override fun onPostExecute(aBoolean: Boolean?) {

            }
        }.execute()


    }

    // Runs on the main looper. It looks up the thumbnail by arg1 and skips the message when the
    // child or path is missing.
    private val loadPicHandle = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val imageView = llThumbnail.getChildAt(msg.arg1) as ImageView?
            val path = msg.obj as String?
            JLog.d(TAG, "imageView:$imageView,path$path")
            if (imageView != null && path != null) {
                Glide.with(this@PicCutActivity).load(path).into(imageView)
            }
        }
    }


    // These three methods post to the UI thread, so the presenter may call them from any thread.
    // show is skipped when the dialog is already visible.
    override fun showProgressBar() {
        runOnUiThread {
            if (mProcessingDialog != null) {
                if (!mProcessingDialog!!.isShowing) {
                    mProcessingDialog!!.show()
                }
            }
        }
    }

    // showing is read before show, so the first update while hidden only shows the dialog. The
    // progress value is applied from the next update on.
    override fun updateProgress(progress: Int) {
        runOnUiThread {
            if (mProcessingDialog != null) {
                val showing = mProcessingDialog!!.isShowing
                if (!showing) {
                    mProcessingDialog!!.show()
                }
                if (showing) {
                    mProcessingDialog!!.setProgress(progress)
                }
            }
        }
    }

    // Uses hide rather than dismiss so the same dialog can be shown again for transcoding. It is
    // dismissed in onDestroy.
    override fun hideProgressBar() {
        runOnUiThread {
            if (mProcessingDialog != null) {
                if (mProcessingDialog!!.isShowing) {
                    mProcessingDialog!!.hide()
                }
            }
        }

    }

    companion object {
        /**
         * Intent extra key for the string list of image paths read in loadData.
         */
        const val KEY_ALBUM_LIST = "key_album_list"
        const val TAG = "PicCutActivity"
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the dialog, which may still be hidden rather than gone, together with the
        // activity.
        mProcessingDialog?.dismiss()
    }
}
