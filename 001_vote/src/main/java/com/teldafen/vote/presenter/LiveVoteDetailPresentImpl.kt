/*
 * Subscribes the detail view to the vote core's end and count pushes on RxBus and moves each push
 * to the main thread. It hands the view an ended vote's id and reason, or the pushed vote's id
 * with a mutable copy of its options, which is null when the push has none.
 */
package com.teldafen.vote.presenter

import com.teldafen.vote.core.LiveVoteEndEvent
import com.teldafen.vote.core.LiveVoteProgressEvent
import com.yy.mobile.RxBus
import com.yy.mobile.util.RxUtils
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Hands the vote core's pushes to the detail view for as long as the presenter lives.
 */
class LiveVoteDetailPresentImpl : LiveVoteDetailPresent() {

    override fun registerBroadcasts() {
        // compose(bindToLifecycle()) ends both subscriptions, so no disposable is kept here.
        RxBus.getDefault().register(LiveVoteEndEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe({ view?.voteEnd(it.voteId, it.endReason) }, RxUtils.errorConsumer(TAG))
        RxBus.getDefault().register(LiveVoteProgressEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe({ view?.updateVoteInfo(it.info.id, it.info.options?.toMutableList()) }, RxUtils.errorConsumer(TAG))
    }

    companion object {
        const val TAG = "LiveVoteDetailPresent"
    }
}
