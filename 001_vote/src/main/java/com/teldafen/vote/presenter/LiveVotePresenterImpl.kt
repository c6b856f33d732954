/*
 * Subscribes the vote entry to the vote core's end and progress pushes on RxBus and passes each to
 * the view on the main thread. Both subscriptions sit in one CompositeDisposable, which onDestroy
 * clears.
 */
package com.teldafen.vote.presenter

import com.teldafen.vote.core.LiveVoteEndEvent
import com.teldafen.vote.core.LiveVoteProgressEvent
import com.yy.mobile.RxBus
import com.yy.mobile.util.RxUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * Hands the vote core's pushes to the vote entry until the presenter is destroyed.
 */
class LiveVotePresenterImpl : LiveVotePresenter() {

    /**
     * These subscriptions are not bound to a lifecycle, so only the clear() in onDestroy stops
     * them.
     */
    private val broadcasts = CompositeDisposable()

    override fun registerBroadcasts() {
        broadcasts.add(RxBus.getDefault().register(LiveVoteEndEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view?.voteEnd(it.voteId, it.endReason) }, RxUtils.errorConsumer(TAG)))
        broadcasts.add(RxBus.getDefault().register(LiveVoteProgressEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view?.onVoteProgressUpdate(it.info) }, RxUtils.errorConsumer(TAG)))
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear() disposes both subscriptions but leaves the composite usable, so a later
        // registerBroadcasts can add to it again.
        broadcasts.clear()
    }

    companion object {
        const val TAG = "LiveVotePresenter"
    }
}
