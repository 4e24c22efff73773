/*
 * Second step of account cancellation: builds one CheckBox per entry of reasonsArray inside
 * ll_reasons, and when tv_logout is tapped requires either a checked box or typed text in
 * et_reason before calling logout. logout sends the current user's openid, the app package name
 * and "android" through UserObservable.logout on an IO thread and handles the reply on the main
 * thread. A reply with code 0 clears the stored user and closes the host activity; any other
 * reply, or an error, shows the same failure toast.
 */
package com.ralledor.shortvideo.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.support.v4.app.Fragment
import com.ralledor.shortvideo.R
import com.ralledor.shortvideo.model.observable.UserObservable
import com.ralledor.shortvideo.bean.LogoutBean
import com.ralledor.shortvideo.user.UserLoginManager
import com.ralledor.shortvideo.ybutils.ToastUtils
import com.ralledor.shortvideo.utils.Tool
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DefaultObserver
import io.reactivex.schedulers.Schedulers

class LogoutReasonFragment : Fragment() {

    /**
     * Labels for the generated check boxes in display order; only whether some box is checked is
     * read back, not which one.
     */
    private val reasonsArray = arrayOf(
        "有其他常用账号",
        "以后不想使用这个APP了",
        "隐私考虑",
        "不想接受营销信息",
        "其他原因"
    )

    companion object {
        fun newInstance(account: String?): LogoutReasonFragment {
            val args = Bundle()
            args.putString("key_data", account)
            val fragment = LogoutReasonFragment()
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
        return inflater.inflate(R.layout.fragment_logout_reason, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initCheckBox()

        val btnLogout = requireView().findViewById<TextView>(R.id.tv_logout)
        btnLogout.setOnClickListener {
            if (isReasonEmpty()) {
                context?.let {
                    ToastUtils.s(it, "请勾选或者输入注销原因")
                }
                return@setOnClickListener
            }
            logout()
        }
    }

    private fun initCheckBox() {
        // Clearing first leaves ll_reasons holding exactly the generated boxes, whatever the
        // layout itself put there.
        requireView().findViewById<LinearLayout>(R.id.ll_reasons).removeAllViews()

        // Every row shares the same full-width, 44dp-high params, converted to pixels by
        // Tool.dp2px.
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            Tool.dp2px(context, 44f)
        )
        for (reason in reasonsArray) {
            val checkBox = CheckBox(this.context)
            checkBox.setTextColor(Color.parseColor("#333333"))
            checkBox.textSize = 13f
            checkBox.setPadding(Tool.dp2px(context, 8f), 0, 0, 0)
            checkBox.gravity = Gravity.CENTER_VERTICAL
            checkBox.text = reason
            checkBox.setButtonDrawable(R.drawable.selector_reason_check)
            requireView().findViewById<LinearLayout>(R.id.ll_reasons).addView(checkBox, params)
        }
    }

    private fun isReasonEmpty(): Boolean {
        val etReason = requireView().findViewById<EditText>(R.id.et_reason)
        val reason = etReason.text.toString().trim()
        var isChecked = false
        val count = requireView().findViewById<LinearLayout>(R.id.ll_reasons).childCount
        for (i in 0 until count) {
            val child = requireView().findViewById<LinearLayout>(R.id.ll_reasons).getChildAt(i)
            // Every child is cast to CheckBox, so ll_reasons must contain only the boxes added by
            // initCheckBox.
            if ((child as CheckBox).isChecked) {
                isChecked = true
            }
        }
        // True only when no box is checked and the trimmed text is empty; either a checked box or
        // some text alone is enough to proceed.
        return !isChecked && TextUtils.isEmpty(reason)
    }

    private fun logout() {
        val user = UserLoginManager.getUser()
        // subscribeOn moves the request off the main thread and observeOn brings the callbacks
        // back to it, so the toasts and finish() run on the UI thread.
        UserObservable.logout(user.openid, context?.packageName, "android")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DefaultObserver<LogoutBean?>() {
                override fun onNext(result: LogoutBean?) {
                    // A null result or any non-zero code counts as failure.
                    if (result?.code == 0) {
                        onLogoutSuccess()
                    } else {
                        // context is null once the fragment is detached, and then the failure is
                        // dropped without a toast.
                        context?.let {
                            ToastUtils.s(it, "注销失败,请稍再试")
                        }
                    }
                }

                override fun onError(e: Throwable?) {
                    e?.printStackTrace()
                    context?.let {
                        ToastUtils.s(it, "注销失败,请稍再试")
                    }
                }

                override fun onComplete() {

                }
            })
    }

    fun onLogoutSuccess() {
        // The stored login is cleared before finishing, and finishing the host activity also
        // destroys both logout fragments with it.
        UserLoginManager.clear()
        activity?.finish()
    }
}
