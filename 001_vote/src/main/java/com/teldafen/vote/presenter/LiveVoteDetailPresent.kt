/*
 * Declares the presenter base for the vote detail view, and leaves broadcast registration to
 * subclasses.
 */
package com.teldafen.vote.presenter

import com.teldafen.vote.ui.ILiveVoteDetailView
import com.yy.mobile.mvplifecycle2.RxMvpPresenter

abstract class LiveVoteDetailPresent : RxMvpPresenter<ILiveVoteDetailView>() {

    abstract fun registerBroadcasts()
}
