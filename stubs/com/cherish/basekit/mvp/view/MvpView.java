// Stand-in for the MVP base kit's view marker (com.cherish.basekit.mvp), written from the app's callers.
package com.cherish.basekit.mvp.view;

/** Marker for the views a presenter talks to. */
public interface MvpView {
}
