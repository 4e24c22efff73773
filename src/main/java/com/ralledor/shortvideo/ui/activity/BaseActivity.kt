/*
 * Base activity for MVP screens that reports each resume and pause to the Umeng analytics agent,
 * after the superclass lifecycle step runs.
 */
package com.ralledor.shortvideo.ui.activity

import com.cherish.basekit.mvp.presenter.MvpPresenter
import com.cherish.basekit.mvp.view.MvpAppCompatActivity
import com.cherish.basekit.mvp.view.MvpView
import com.umeng.analytics.MobclickAgent

abstract class BaseActivity<V : MvpView, P : MvpPresenter<V>> : MvpAppCompatActivity<V, P>() {
    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
