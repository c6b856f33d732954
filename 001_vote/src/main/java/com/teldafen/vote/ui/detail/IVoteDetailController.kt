/*
 * Operations a vote detail dialog forwards to the controller built for the vote's type: loading,
 * updates, ending and teardown.
 */
package com.teldafen.vote.ui.detail

import com.teldafen.vote.dot.LiveVoteInfo
import com.teldafen.vote.dot.LiveVoteInfoOption

interface IVoteDetailController {
    fun loadVoteInfo(info: LiveVoteInfo)

    fun voteEnd(voteId: Int, endReason: Int)

    fun updateVoteInfo(voteId: Int, datas: MutableList<LiveVoteInfoOption>?)

    fun onDestroy()
}
