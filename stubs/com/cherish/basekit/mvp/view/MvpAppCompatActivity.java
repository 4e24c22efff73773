// Stand-in for the MVP base kit's activity (com.cherish.basekit.mvp), written from the app's callers.
package com.cherish.basekit.mvp.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cherish.basekit.mvp.factory.CreatePresenter;
import com.cherish.basekit.mvp.presenter.MvpPresenter;

import java.lang.reflect.Field;

/**
 * onCreate sets the layout, creates the presenter named by the screen's @CreatePresenter, attaches this
 * screen as its view and context, then calls setUpView() and loadData(savedInstanceState). The presenter is
 * detached in onDestroy.
 */
public abstract class MvpAppCompatActivity<V extends MvpView, P extends MvpPresenter<V>> extends AppCompatActivity {
    private P mvpPresenter;

    public MvpAppCompatActivity() {
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        mvpPresenter = (P) createPresenter();
        attach(mvpPresenter, this);
        setUpView();
        loadData(savedInstanceState);
    }

    private MvpPresenter<?> createPresenter() {
        CreatePresenter annotation = getClass().getAnnotation(CreatePresenter.class);
        try {
            return annotation.value().getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Cannot create presenter " + annotation.value(), e);
        }
    }

    /** Sets the presenter's view and context (the presenter has no public setter for them). */
    private static void attach(MvpPresenter<?> presenter, MvpAppCompatActivity<?, ?> screen) {
        try {
            for (String name : new String[]{"mvpView", "mvpCtx"}) {
                Field field = MvpPresenter.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(presenter, screen);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mvpPresenter != null) {
            attach(mvpPresenter, null);
        }
    }

    public P getMvpPresenter() {
        return mvpPresenter;
    }

    protected abstract int getLayoutResId();

    protected abstract void setUpView();

    protected abstract void loadData(Bundle savedInstanceState);
}
