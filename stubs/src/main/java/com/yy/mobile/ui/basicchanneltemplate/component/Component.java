// Stand-in for the host app SDK's room component base: a support Fragment that creates its
// presenter in onCreate, attaches itself to it, and ends the presenter in onDestroy.
package com.yy.mobile.ui.basicchanneltemplate.component;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.yy.mobile.mvp.MvpPresenter;
import com.yy.mobile.mvp.MvpView;
import com.yy.mobile.util.NetworkUtils;

public abstract class Component<P extends MvpPresenter<V>, V extends MvpView> extends Fragment {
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

    public final View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " has no view");
        }
        return view;
    }

    /** False, after the host's toast, when there is no network. */
    public boolean checkNetToast() {
        return NetworkUtils.checkNetToast(requireContext());
    }
}
