package com.ralledor.shortvideo.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.ralledor.shortvideo.model.observable.UserObservable
import com.ralledor.shortvideo.user.UserLoginManager
import com.umeng.analytics.MobclickAgent

/**
 * Plain base of the screens in this package; each onResume is paired with an onPause so Umeng counts
 * the session time, as in ui.activity.BaseActivity.
 */
open class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The stored login and the account server's address are read through the application
        UserLoginManager.init(applicationContext)
        UserObservable.init(applicationContext)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
