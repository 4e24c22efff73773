// Stand-in for the short-video engine's focus listener (com.qiniu.pili.droid.shortvideo), written from the app's callers.
package com.qiniu.pili.droid.shortvideo;

/** Camera focus events. */
public interface PLFocusListener {
    void onManualFocusStart(boolean result);

    void onManualFocusStop(boolean result);

    void onManualFocusCancel();

    void onAutoFocusStart();

    void onAutoFocusStop();
}
