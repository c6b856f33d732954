/*
 * Callbacks for the vote detail view: the end of a vote, option updates for a vote, and access to
 * the host, whose activity the extension property below exposes.
 */
package com.teldafen.vote.ui

import android.app.Activity
import com.teldafen.vote.dot.LiveVoteInfoOption
import com.yy.mobile.mvp.MvpView

interface ILiveVoteDetailView : MvpView {

    fun voteEnd(voteId: Int, endReason: Int)
    fun updateVoteInfo(voteId: Int, datas: MutableList<LiveVoteInfoOption>?)
    fun getHostActivity(): Activity?
    fun dismissHost()

}

val ILiveVoteDetailView.hostActivity: Activity?
    get() = getHostActivity()
