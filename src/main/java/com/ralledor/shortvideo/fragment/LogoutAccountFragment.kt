/*
 * First step of account cancellation: shows the account from its "key_data" argument in masked
 * form and, when tv_next is tapped, asks the hosting UserLogoutActivity to push
 * LogoutReasonFragment. The next step receives the account from the activity's getAccount, not
 * from this fragment's arguments, and the tap does nothing if the fragment is detached or hosted
 * by another activity.
 */
package com.ralledor.shortvideo.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.support.v4.app.Fragment
import com.ralledor.shortvideo.R
import com.ralledor.shortvideo.activity.UserLogoutActivity

class LogoutAccountFragment : Fragment() {

    companion object {
        fun newInstance(account: String?): LogoutAccountFragment {
            val args = Bundle()
            args.putString("key_data", account)
            val fragment = LogoutAccountFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private fun requireView(): View = view!! // support-fragment 28 has no requireView()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_logout_account, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        var account = arguments?.getString("key_data")

        // The label is set only for a non-empty account, so getAccount is never handed null from
        // here and the prompt keeps its layout default otherwise.
        if (!TextUtils.isEmpty(account)) {
            val textView = requireView().findViewById<TextView>(R.id.tv_account)
            textView.text = getAccount(account)
        }

        val tvNext = requireView().findViewById<TextView>(R.id.tv_next)
        tvNext.setOnClickListener {
            val activity = activity ?: return@setOnClickListener
            if (activity is UserLogoutActivity) {
                activity.launchFragment(LogoutReasonFragment.newInstance(activity.getAccount()))
            }
        }

    }

    // Masks the middle of the account, keeping the first two and the last few characters
    private fun getAccount(account: String?): String {
        // Accounts longer than 6 keep two leading and four trailing characters, e.g. 13812345678
        // becomes 13****5678; lengths 5 and 6 keep two and two, e.g. abcdef becomes ab****ef;
        // accounts of 4 or fewer characters pass through unmasked.
        var realAccount: String? = account
        account?.let {
            if (account.isNotEmpty() && account.length > 6) {
                realAccount = account.substring(0, 2) + "****" + account.substring(account.length - 4)
            } else if (account.isNotEmpty() && account.length > 4) {
                realAccount = account.substring(0, 2) + "****" + account.substring(account.length - 2)
            }
        }

        // The masked value is wrapped in a fixed prompt string before being shown.
        return "将" + realAccount + "账号注销"
    }
}
