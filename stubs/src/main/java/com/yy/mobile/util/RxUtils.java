// Stand-in for the host app SDK's Rx helpers.
package com.yy.mobile.util;

import com.yy.mobile.util.log.MLog;

import io.reactivex.functions.Consumer;

public class RxUtils {
    /** An error handler that logs the error under the tag. */
    public static Consumer<Throwable> errorConsumer(String tag) {
        return error -> MLog.error(tag, error);
    }
}
