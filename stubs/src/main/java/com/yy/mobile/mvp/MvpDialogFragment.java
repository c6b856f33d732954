// Stand-in for the host app SDK's MVP dialog base: a support RxDialogFragment that creates its
// presenter in onCreate, attaches itself to it, and ends the presenter in onDestroy.
package com.yy.mobile.mvp;

import android.os.Bundle;

import com.trello.rxlifecycle2.components.support.RxDialogFragment;

public abstract class MvpDialogFragment<P extends MvpPresenter<V>, V extends MvpView> extends RxDialogFragment {
    protected P mPresenter;

    public abstract P createPresenter();

    public P getPresenter() {
        return mPresenter;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mPresenter = createPresenter();
        mPresenter.attachView((V) this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
        mPresenter.detachView();
    }
}
