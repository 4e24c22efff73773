/*
 * Progress bar contract used by both presenters; updateProgress receives whole percents.
 */
package com.ralledor.shortvideo.ui.activity

import com.cherish.basekit.mvp.view.MvpView

interface ViewProgress : MvpView {
    //显示进度
    public fun showProgressBar()

    //隐藏进度
    public fun hideProgressBar()

    //更新进度
    public fun updateProgress(progress: Int)
}
