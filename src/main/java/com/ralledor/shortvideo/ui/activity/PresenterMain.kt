/*
 * Presenter that readies videos picked in the gallery for editing and reports progress through
 * ViewProgress. compressVideos joins several clips with a Qiniu composer into
 * Config.COMPOSE_FILE_PATH. It then reads the result's size, bitrate and rotation into a
 * VideoConfig and opens EditActivity, while a single clip skips the joining step. The composer is
 * kept in a field so that cancelComposeVideos can stop the running job. copyMvAssets and
 * clearCache manage files under the Config directories.
 */
package com.ralledor.shortvideo.ui.activity

import com.cherish.basekit.mvp.presenter.MvpPresenter
import com.luck.picture.lib.entity.LocalMedia
import com.ralledor.shortvideo.ui.bean.VideoConfig
import com.ralledor.shortvideo.ybutils.Config
import com.ralledor.shortvideo.ybutils.FileDeleteUtils
import com.ralledor.shortvideo.ybutils.FileUtils
import com.qiniu.pili.droid.shortvideo.PLMediaFile
import com.qiniu.pili.droid.shortvideo.PLShortVideoComposer
import com.qiniu.pili.droid.shortvideo.PLVideoEncodeSetting
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener

class PresenterMain : MvpPresenter<ViewProgress>() {
    /**
     * Set by each multi-clip compressVideos call; it stays null until then, so cancelling earlier
     * does nothing.
     */
    private var mShortVideoComposer: PLShortVideoComposer? = null

    /**
     * 把assets/mvs下的视频文件拷贝出去，开始合成的时候需要用到mv视频
     */
    fun copyMvAssets() {
        // Both callbacks are empty, so the outcome of the copy is not passed on to the view.
        FileUtils.getInstance(getMvpCtx())
                .setFileOperateCallback(object : FileUtils.FileOperateCallback {
                    override fun onSuccess() {
                    }

                    override fun onFailed(error: String) {
                    }
                })
                .copyAssetsToSD("mvs", Config.VIDEO_MV_DIR)
    }

    /**
     * 清楚临时缓存文件
     */
    fun clearCache() {
        FileDeleteUtils.deleteDirectory(Config.VIDEO_STORAGE_CACHE_DIR)
    }

    /**
     * 停止合成
     */
    fun cancelComposeVideos() {
        mShortVideoComposer?.cancelComposeVideos()
    }

    /**
     * 合成视频
     */
    fun compressVideos(selectedList: List<LocalMedia>) {
        // With two or more clips they are joined first; with one clip its own file goes straight
        // to the editor, and no progress bar is shown.
        if (selectedList.size > 1) {
            mvpView?.showProgressBar()


            mShortVideoComposer = PLShortVideoComposer(mvpCtx)
            val videoPaths = ArrayList<String>()
            selectedList.forEach {
                videoPaths.add(it.path)
            }

            val videoEncodeSetting = PLVideoEncodeSetting(mvpCtx)

            // Success, failure and cancel each hide the progress bar shown above; only progress
            // updates leave it up.
            mShortVideoComposer?.composeVideos(videoPaths, Config.COMPOSE_FILE_PATH, videoEncodeSetting, object : PLVideoSaveListener {
                override fun onSaveVideoSuccess(filePath: String?) {
                    mvpView?.hideProgressBar()
                    if (mvpCtx != null && filePath != null) {
                        val plMediaFile = PLMediaFile(filePath)
                        // Metadata comes from the composed file, and the PLMediaFile is released
                        // before the editor is launched.
                        val videoConfig = VideoConfig(filePath, plMediaFile.videoWidth, plMediaFile.videoHeight, plMediaFile.videoBitrate, plMediaFile.videoRotation)
                        plMediaFile.release()
                        EditActivity.launch(mvpCtx!!, videoConfig)
                    }
                }

                override fun onProgressUpdate(percentage: Float) {
                    // The percentage arrives as a fraction, so 0.375 becomes 37 because toInt
                    // truncates.
                    mvpView?.updateProgress((100 * percentage).toInt())
                }

                override fun onSaveVideoFailed(errorCode: Int) {
                    mvpView?.hideProgressBar()
                }

                override fun onSaveVideoCanceled() {
                    mvpView?.hideProgressBar()
                }
            })
        } else {
            val plMediaFile = PLMediaFile(selectedList[0].path)
            val videoConfig = VideoConfig(selectedList[0].path, plMediaFile.videoWidth, plMediaFile.videoHeight, plMediaFile.videoBitrate, plMediaFile.videoRotation)
            plMediaFile.release()
            EditActivity.launch(mvpCtx!!, videoConfig)
        }
    }
}
