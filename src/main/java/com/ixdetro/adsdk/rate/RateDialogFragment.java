/*
 * Shows the rating prompt with a message, a store button and a cancel button, taking its texts
 * from the arguments Bundle. Pressing the store button opens the store through AppRate and leaves
 * the dialog up. When the user comes back, onResume dismisses it, and onDismiss asks AppRate
 * whether to stop future prompts and passes the elapsed time and interval to the listener. Cancel
 * just dismisses, with no callback.
 */
package com.ixdetro.adsdk.rate;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixdetro.adsdk.R;

public class RateDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "RateDialogFragment";

    private static final String ARG_MESSAGE_TEXT = "arg_message";
    private static final String PLAYSTORE_MESSAGE_TEXT = "arg_playstore_text";
    private static final String CANCEL_MESSAGE_TEXT = "arg_cancel_text";

    private String message;
    private String playStoreMessage;
    private String cancelMessage;

    private TextView messageTextView;
    private Button playStoreButton;
    private Button cancelButton;

    /**
     * The listener is static rather than in the arguments, so it is shared by all instances, the
     * latest newInstance call sets it, and it outlives recreation of the fragment.
     */
    private static OnRateListener onRateListener;

    /**
     * @param message      提示概述语句
     * @param storeMessage 去商城评分
     * @param cancelMessage 取消
     * @param listener     监听
     * @return RateDialogFragment
     */
    public static RateDialogFragment newInstance(String message, String storeMessage, String cancelMessage, OnRateListener listener) {
        final RateDialogFragment rateDialogFragment = new RateDialogFragment();
        onRateListener = listener;
        final Bundle bundle = new Bundle();
        bundle.putString(ARG_MESSAGE_TEXT, message);
        bundle.putString(PLAYSTORE_MESSAGE_TEXT, storeMessage);
        bundle.putString(CANCEL_MESSAGE_TEXT, cancelMessage);
        rateDialogFragment.setArguments(bundle);
        return rateDialogFragment;
    }

    /**
     * Texts are read back from the arguments on every creation, including recreation after a
     * configuration change.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            initWithArguments(getArguments());
        }
    }

    private void initWithArguments(Bundle bundle) {
        message = bundle.getString(ARG_MESSAGE_TEXT);
        playStoreMessage = bundle.getString(PLAYSTORE_MESSAGE_TEXT);
        cancelMessage = bundle.getString(CANCEL_MESSAGE_TEXT);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk_dialog_rate, container);
        Dialog dialog = getDialog();
        // The title bar has to be removed before the dialog content is set, which the
        // DialogFragment does after onCreateView returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView(view);
        setTexts();
        return view;
    }

    /**
     * 初始化view
     *
     * @param view 父View
     */
    private void initView(View view) {
        messageTextView = (TextView) view.findViewById(R.id.rate_message_textview);
        playStoreButton = (Button) view.findViewById(R.id.playstore_button);
        cancelButton = (Button) view.findViewById(R.id.cancel_button);
        playStoreButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * 打开弹窗设置文字
     */

    private void setTexts() {
        // A null text keeps whatever text the layout defines.
        if (message != null) {
            messageTextView.setText(message);
        }
        if (playStoreMessage != null) {
            playStoreButton.setText(playStoreMessage);
        }
        if (cancelMessage != null) {
            cancelButton.setText(cancelMessage);
        }
    }

    /**
     * 点击事件
     *
     * @param view 视图
     */
    @Override
    public void onClick(View view) {
        // The store press only marks that a return is expected; dismissal waits for onResume once
        // the user comes back from the store.
        if (view == playStoreButton) {
            clickBack = true;
            AppRate.with(getContext()).goToPlayStore();
        } else if (view == cancelButton) {
            clickBack = false;
            dismiss();
        }
    }

    private boolean clickBack;

    @Override
    public void onResume() {
        super.onResume();
        // clickBack is true only after the store press, so an ordinary resume keeps the dialog
        // open.
        if (clickBack) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // 是否回到应用
        if (clickBack) {
            // Only a return from the store reaches calculateNeverShowAgain. Cancel and other
            // dismissals leave clickBack false and skip it, as does a missing listener.
            if (onRateListener != null) {
                long[] times = AppRate.calculateNeverShowAgain();
                onRateListener.handleRateBack(times[0], times[1]);
            }
        }
        super.onDismiss(dialog);
    }

}
