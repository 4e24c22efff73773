// Stand-in for the MVP base kit's presenter (com.cherish.basekit.mvp), written from the app's callers.
package com.cherish.basekit.mvp.presenter;

import android.content.Context;

import com.cherish.basekit.mvp.view.MvpView;

/**
 * Holds the view and context of the screen it is attached to (set by MvpAppCompatActivity); both are
 * null once the screen is destroyed.
 */
public class MvpPresenter<V extends MvpView> {
    private V mvpView;
    private Context mvpCtx;

    public MvpPresenter() {
    }

    public V getMvpView() {
        return mvpView;
    }

    public Context getMvpCtx() {
        return mvpCtx;
    }
}
