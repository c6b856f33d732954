// Stand-in for the host app SDK's MVP presenter base: holds the attached view until it detaches.
package com.yy.mobile.mvp;

public class MvpPresenter<V extends MvpView> {
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    /** The attached view, or null once detached. */
    public V getView() {
        return view;
    }

    /** Called by the view's base class when the view is destroyed, before it detaches. */
    public void onDestroy() {
    }
}
