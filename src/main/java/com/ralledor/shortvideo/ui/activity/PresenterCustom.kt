/*
 * Presenter for the ViewCustom screen; it adds nothing to MvpPresenter.
 */
package com.ralledor.shortvideo.ui.activity

import com.cherish.basekit.mvp.presenter.MvpPresenter

class PresenterCustom : MvpPresenter<ViewCustom>()
