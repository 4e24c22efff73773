package com.ralledor.shortvideo.ui.activity

import com.cherish.basekit.mvp.view.MvpView

/**
 * @Desc: 自定义视频
 */
interface ViewCustom : MvpView {
}
