/*
 * Declares callbacks for the store button press and for dismissal.
 */
package com.ixdetro.adsdk.rate;

public interface RateDialogListener {
    /**
     * 去商城
     */
    public void onPlayStorePressed();

    /**
     * 取消
     */
    public void onDismiss();
}
