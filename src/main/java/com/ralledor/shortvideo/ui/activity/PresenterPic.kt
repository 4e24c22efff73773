/*
 * Presenter that turns a list of image items into a video in two stages and then opens the editor.
 * composeImages encodes the items into Config.COMPOSE_FILE_PATH at the VideoConfig's size and
 * bitrate level. On success it hands that file to the view's transCodeVideo along with
 * Config.TRANSCODE_FILE_PATH. transCodeVideo here rewrites the file with the same size, bitrate
 * and angle, stores the new path in that same VideoConfig and calls launchEdit. The composer and
 * the transcoder live in fields so that the cancel methods can stop the current stage.
 */
package com.ralledor.shortvideo.ui.activity

import com.cherish.basekit.mvp.presenter.MvpPresenter
import com.ralledor.shortvideo.ui.bean.VideoConfig
import com.ralledor.shortvideo.ybutils.Config
import com.ralledor.shortvideo.ybutils.RecordSettings
import com.qiniu.pili.droid.shortvideo.PLComposeItem
import com.qiniu.pili.droid.shortvideo.PLShortVideoComposer
import com.qiniu.pili.droid.shortvideo.PLShortVideoTranscoder
import com.qiniu.pili.droid.shortvideo.PLVideoEncodeSetting
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener

class PresenterPic : MvpPresenter<ViewPic>() {
    /**
     * These hold the latest job of each kind; the cancel methods do nothing while they are null.
     */
    private var videoComposer: PLShortVideoComposer? = null
    private var transCoder: PLShortVideoTranscoder? = null

    /**
     * 停止合成图片
     */
    fun cancelComposeImages() {
        videoComposer?.cancelComposeImages()
    }

    /**
     * 停止转码
     */
    fun cancelTransCode() {
        transCoder?.cancelTranscode()
    }

    /**
     * 合成图片
     * @param videoConfig 视频序列参数
     */
    fun composeImages(plist: List<PLComposeItem>, videoConfig: VideoConfig): Boolean {
        // 合成图片到视频
        videoComposer = PLShortVideoComposer(mvpCtx)
        val setting = PLVideoEncodeSetting(mvpCtx)
        setting.setPreferredEncodingSize(videoConfig.width, videoConfig.height)
        // bitratePos indexes RecordSettings.ENCODING_BITRATE_LEVEL_ARRAY, so it must be a valid
        // index into that array.
        setting.setEncodingBitrate(RecordSettings.ENCODING_BITRATE_LEVEL_ARRAY[videoConfig.bitratePos])

        // Returns the SDK's start result, and the elvis gives false only when the field is null.
        // Success does not hide the progress bar; only failure and cancel do.
        return videoComposer?.composeImages(plist, Config.COMPOSE_FILE_PATH, setting, object : PLVideoSaveListener {
            override fun onSaveVideoSuccess(filePath: String?) {
                if (filePath != null) {
                    mvpView?.transCodeVideo(filePath, Config.TRANSCODE_FILE_PATH, videoConfig)
                }
            }

            override fun onProgressUpdate(percentage: Float) {
                mvpView?.updateProgress((percentage * 100).toInt())
            }

            override fun onSaveVideoFailed(errorCode: Int) {
                mvpView?.hideProgressBar()
            }

            override fun onSaveVideoCanceled() {
                mvpView?.hideProgressBar()
            }
        }) ?: false

    }

    /**
     * 转码
     * @param srcFilePath 源文件
     * @param destFilePath 转码后的文件
     * @param videoConfig 视频序列参数
     */
    fun transCodeVideo(srcFilePath: String, destFilePath: String, videoConfig: VideoConfig): Boolean {
        // 转码视频
        transCoder = PLShortVideoTranscoder(mvpCtx, srcFilePath, destFilePath)
        return transCoder?.transcode(videoConfig.width, videoConfig.height, RecordSettings.ENCODING_BITRATE_LEVEL_ARRAY[videoConfig.bitratePos]
                , videoConfig.angle, false, object : PLVideoSaveListener {
            override fun onSaveVideoSuccess(filePath: String?) {
                if (filePath != null) {
                    // videoConfig is changed in place, so the object passed to composeImages now
                    // points at the transcoded file.
                    videoConfig.path = filePath
                    mvpView?.launchEdit(videoConfig)
                }
            }

            override fun onProgressUpdate(progress: Float) {
                mvpView?.updateProgress((progress * 100).toInt())
            }

            override fun onSaveVideoFailed(errorCode: Int) {
                mvpView?.hideProgressBar()
            }

            override fun onSaveVideoCanceled() {
                mvpView?.hideProgressBar()
            }

        }) ?: false
    }
}
