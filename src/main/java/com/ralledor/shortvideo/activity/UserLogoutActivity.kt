/*
 * Hosts the account-cancellation flow as a stack of fragments in fl_container, starting with
 * LogoutAccountFragment for the account passed under "key_data". Fragments call back into
 * getAccount and launchFragment to read the account and push the next step, and the back arrow and
 * the system back key both go through popStack.
 */
package com.ralledor.shortvideo.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.support.v4.app.Fragment
import com.ralledor.shortvideo.R
import com.ralledor.shortvideo.fragment.LogoutAccountFragment

class UserLogoutActivity : BaseActivity() {

    private var mAccount: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_logout)
        mAccount = intent.getStringExtra("key_data")

        launchFragment(LogoutAccountFragment.newInstance(mAccount))

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { popStack() }
    }

    fun getAccount(): String? {
        return mAccount
    }

    /**
     * Each fragment is added over the previous one and put on the back stack;
     * commitAllowingStateLoss lets the commit proceed even after state is saved, in which case it
     * may not be restored.
     */
    fun launchFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.fl_container, fragment, fragment.javaClass.simpleName)
        transaction.addToBackStack(null)
        transaction.commitAllowingStateLoss()
    }

    private fun popStack() {
        val fragmentManager = supportFragmentManager
        val fragments = fragmentManager.fragments
        // With one fragment left, popping would empty the container, so the activity finishes
        // instead; with two or more, only the top step is removed.
        if (fragments.size > 1) {
            fragmentManager.popBackStack()
        } else {
            finish()
        }
    }

    override fun onBackPressed() {
        popStack()
    }

    companion object {
        @JvmStatic
        fun launch(context: Context, account: String?) {
            val intent = Intent(context, UserLogoutActivity::class.java)
            val bundle = Bundle()
            bundle.putString("key_data", account)
            intent.putExtras(bundle)

            context.startActivity(intent)
        }
    }
}
