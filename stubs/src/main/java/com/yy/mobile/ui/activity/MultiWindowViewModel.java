// Stand-in for the host app's multi-window state, one per activity: the host activity reports
// its multi-window callback here and registerV2() hands each change on.
package com.yy.mobile.ui.activity;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class MultiWindowViewModel {
    private static final Map<Activity, MultiWindowViewModel> MODELS = new WeakHashMap<>();

    private final PublishSubject<MultiWindowChangeInfo> changes = PublishSubject.create();

    public static synchronized MultiWindowViewModel get(Activity activity) {
        return MODELS.computeIfAbsent(activity, a -> new MultiWindowViewModel());
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        changes.onNext(new MultiWindowChangeInfo(isInMultiWindowMode));
    }

    public Observable<MultiWindowChangeInfo> registerV2() {
        return changes;
    }

    public static class MultiWindowChangeInfo {
        public final boolean multiWindowStatus;

        public MultiWindowChangeInfo(boolean multiWindowStatus) {
            this.multiWindowStatus = multiWindowStatus;
        }
    }
}
