/*
 * Shows one recommended app as a dialog with a title, a description, a random rank, an icon, a
 * shaking install button and a close button. launch keeps the listener in a static field, puts the
 * NovaInfo in the fragment arguments and adds the fragment with no container. onCreate reads the
 * NovaInfo back and sets the style, onCreateView builds and fills the views, and onStart sizes the
 * window. Close notifies the listener and dismisses the dialog. Install notifies the listener and
 * passes an alert callback to NovaInfo.handleClick, whose answer decides which analytics events
 * are sent with source 3 and whether the dialog closes.
 */
package com.ixdetro.adsdk.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.adsdk.R;
import com.ixdetro.adsdk.bean.NovaInfo;
import com.ixdetro.adsdk.listener.OnAlertListener;
import com.ixdetro.adsdk.listener.OnInterRecommendListener;
import com.ixdetro.adsdk.loader.ImageHelper;
import com.ixdetro.adsdk.service.AnalysisUtils;

import java.util.Random;

public class AdDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "AdDialogFragment";
    private static final String KEY_AD = "key_ad";
    private TextView tvAppTitle, tvAppDesc, tvAppRank;
    private Button btnInstall;
    private NovaInfo novaInfo;
    /**
     * Static, so it is shared by every instance and replaced on each launch call; a dialog that is
     * still showing reports to the listener from the most recent launch.
     */
    private static OnInterRecommendListener listener;
    private ImageView btnClose, appIcon;

    public static void launch(@NonNull FragmentActivity activity, @NonNull NovaInfo nativeInfo,
                              @Nullable OnInterRecommendListener onInterRecommendListener) {
        listener=onInterRecommendListener;
        Bundle bundle = new Bundle();
        // The info travels in the arguments bundle so that onCreate can read it back, also when
        // the fragment is recreated; for this reason NovaInfo has to be Serializable.
        bundle.putSerializable(KEY_AD, nativeInfo);
        AdDialogFragment fragment = new AdDialogFragment();
        fragment.setArguments(bundle);
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(fragment, TAG);
        // Commits even after the activity has saved its state, so the dialog can still be added
        // late; such an add is not part of any state that is restored later.
        ft.commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //去除dialog标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.sdk_dialog_ad_rcmd, container, false);
        initView(view);
        // loadData writes into the views that initView has just looked up, so these two calls must
        // stay in this order.
        loadData();
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置样式
        setStyle(DialogFragment.STYLE_NORMAL, R.style.sdk_dialog_fragment);
        if (getArguments() != null) {
            // If there are no arguments, novaInfo stays null, and loadData and the install click
            // then do nothing.
            novaInfo = (NovaInfo) getArguments().getSerializable(KEY_AD);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // 宽度是屏幕宽度的0.75
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // For example, a screen 1080 pixels wide gives a dialog 810 pixels wide, while the
            // height follows the content.
            int screenWidth = (int) (dm.widthPixels * 0.75);
            int windowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            Window window = dialog.getWindow();
            window.setLayout(screenWidth, windowHeight);
        }
    }

    private void initView(View view) {
        tvAppTitle = (TextView) view.findViewById(R.id.tv_app_title);
        tvAppDesc = (TextView) view.findViewById(R.id.tv_app_desc);
        tvAppRank = (TextView) view.findViewById(R.id.tv_app_rank);
        btnClose = (ImageView) view.findViewById(R.id.btn_close);
        btnInstall = (Button) view.findViewById(R.id.btn_app_install);
        appIcon = (ImageView) view.findViewById(R.id.iv_app_icon);

        // 加载动画
        Animation shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.jadsdk_anim_shake);
        // 在安装按钮上显示动画
        btnInstall.startAnimation(shakeAnimation);
        //防止层级变化
        btnClose.bringToFront();
        btnClose.setOnClickListener(this);
        btnInstall.setOnClickListener(this);
    }

    @SuppressLint("SetTextI18n")
    private void loadData() {
        if (novaInfo != null) {
            // One view event with source 3 is recorded each time the view is created with info
            // present, which can happen more than once if the view is rebuilt.
            AnalysisUtils.handleView(3,novaInfo);
            tvAppTitle.setText(novaInfo.getAppTitle());
            tvAppDesc.setText(novaInfo.getAppDesc());
            // A new value is drawn each time the view is created, so the number shown changes
            // whenever the dialog's view is rebuilt.
            int rank = new Random().nextInt(9000) + 1000;  // 产生1000到9999的随机数
            tvAppRank.setText("(" + String.valueOf(rank) + ")");
            ImageHelper.getInstance().loadImage(appIcon, novaInfo.getAppLogo());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            if (listener!=null) listener.onAdClosed();
            dismissAllowingStateLoss();
        } else if (v.getId() == R.id.btn_app_install) {
            // Without info, the install button does nothing at all and does not notify the
            // listener either.
            if (novaInfo != null) {
                if (listener!=null) listener.onAdClicked();
                // The dialog closes only when the alert is accepted; on cancel only the click is
                // recorded and the dialog stays open.
                novaInfo.handleClick(new OnAlertListener() {
                    @Override
                    public void onAlertOk() {
                        AnalysisUtils.handleClick(3,novaInfo);
                        AnalysisUtils.handleDownload(3,novaInfo);
                        AnalysisUtils.handleInstall(3,novaInfo);
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onAlertCancel() {
                        AnalysisUtils.handleClick(3,novaInfo);
                    }
                });

            }

        }
    }
}
