/*
 * Fetches the current room's vote info for LiveVoteComponent and delivers the result to its
 * onViewUpdate on the main thread. queryVoteInfo does nothing unless the user is logged in and a
 * channel is current. It keeps a single request in flight by disposing the previous subscription
 * before it starts another. onDestroy disposes that subscription, so no reply reaches a destroyed
 * view.
 */
package com.teldafen.vote.presenter

import com.teldafen.vote.core.ILiveVoteCore
import com.teldafen.vote.ui.LiveVoteComponent
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.mvp.MvpPresenter
import com.yy.mobile.util.RxUtils
import com.yymobile.core.CoreFactory
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.basechannel.IChannelLinkCore
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

abstract class LiveVotePresenter : MvpPresenter<LiveVoteComponent>() {

    private var disposable: Disposable? = null

    abstract fun registerBroadcasts()

    fun queryVoteInfo() {
        if (!LoginUtil.isLogined()) {
            return
        }

        val chInfo = ICoreManagerBase.getChannelLinkCore().currentChannelInfo ?: return
        // Cancels any earlier request, so an older reply cannot arrive after a newer query has
        // started.
        disposable?.dispose()
        disposable = CoreFactory.getCore(ILiveVoteCore::class.java).queryLiveVoteInfo(
            chInfo.topSid,
            CoreFactory.getCore(IChannelLinkCore::class.java).currentTopMicId
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer {
                    getView()?.onViewUpdate(it)
                },
                RxUtils.errorConsumer("LiveVoteComponent")
            )
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

}
