// Stand-in for the host app SDK's Rx-aware presenter: streams composed with bindToLifecycle() end
// when the presenter is destroyed.
package com.yy.mobile.mvplifecycle2;

import com.yy.mobile.mvp.MvpPresenter;
import com.yy.mobile.mvp.MvpView;

import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.CompletableSubject;

public class RxMvpPresenter<V extends MvpView> extends MvpPresenter<V> {
    private final CompletableSubject destroyed = CompletableSubject.create();

    public <T> ObservableTransformer<T, T> bindToLifecycle() {
        return upstream -> upstream.takeUntil(destroyed.toObservable());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed.onComplete();
    }
}
