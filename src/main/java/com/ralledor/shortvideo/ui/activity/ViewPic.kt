/*
 * View callbacks that PresenterPic uses to start transcoding and to open the editor.
 */
package com.ralledor.shortvideo.ui.activity

import com.ralledor.shortvideo.ui.bean.VideoConfig

interface ViewPic : ViewProgress {
    fun launchEdit(videoConfig: VideoConfig)
    fun transCodeVideo(srcFilePath: String, destFilePath: String, videoConfig: VideoConfig)
}
