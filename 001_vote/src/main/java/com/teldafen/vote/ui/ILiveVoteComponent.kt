/*
 * Callbacks the vote entry view receives: fetched vote info, the end of a vote, and progress
 * updates.
 */
package com.teldafen.vote.ui

import com.teldafen.vote.dot.LiveVoteInfo
import com.yy.mobile.mvp.MvpView

interface ILiveVoteComponent :MvpView{

    fun onViewUpdate(info: LiveVoteInfo)

    fun voteEnd(voteId: Int, endReason: Int)
    fun onVoteProgressUpdate(info: LiveVoteInfo)

}
