package com.ralledor.shortvideo.activity

import android.support.v7.app.AppCompatActivity
import com.umeng.analytics.MobclickAgent

/**
 * Plain base of the screens in this package; each onResume is paired with an onPause so Umeng counts
 * the session time, as in ui.activity.BaseActivity.
 */
open class BaseActivity : AppCompatActivity() {
    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        // Each onResume needs this matching onPause, or Umeng never closes the session.
        MobclickAgent.onPause(this)
    }
}
