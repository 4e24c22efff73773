package com.ixdetro.adsdk.rate;

/**
 * handleRateBack receives milliseconds since the store click and the interval in seconds.
 */
public interface OnRateListener {

    /**
     * 处理按钮返回之后的逻辑
     *
     * @param isNeverShowAgain 是否再也不显示
     */
    void handleAfter(boolean isNeverShowAgain);


    /**
     * 处理返回逻辑
     *
     * @param fromLastClickTimes 当前时间与上次点击时间的时间差
     * @param setSuccessTimes    设置的间隔时间
     */
    void handleRateBack(long fromLastClickTimes, long setSuccessTimes);

    /**
     * @param number  显示次数
     * @param setTime 设置的次数
     * @param force   是否强制弹窗，true为强制弹窗
     */
    void handleAlert(int number, int setTime, boolean force);
}
