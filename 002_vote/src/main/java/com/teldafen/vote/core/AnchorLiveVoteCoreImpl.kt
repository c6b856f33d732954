package com.teldafen.vote.core

import com.teldafen.vote.dot.LiveVoteStatus
import com.teldafen.vote.server.LiveVoteServer
import io.reactivex.Completable
import io.reactivex.Single

/**
 * The vote core with the anchor's calls: the running vote's id and time left, and ending it.
 */
class AnchorLiveVoteCoreImpl(server: LiveVoteServer) : LiveVoteCoreImpl(server) {

    /**
     * Uses the server and gson inherited from LiveVoteCoreImpl. No running vote reads as voteId 0.
     */
    override fun queryVoteExpiredTime(anchorId: Long, sid: Long, ssid: Long): Single<LiveVoteStatus> = Single.fromCallable {
        gson.fromJson(server.queryStatus(anchorId, sid, ssid), LiveVoteStatus::class.java)
    }

    override fun endVote(anchorId: Long, sid: Long, ssid: Long): Completable = Completable.fromAction {
        // A refused end fails the Completable with VoteError and the server's message.
        checkReply(server.endVote(anchorId, sid, ssid))
    }
}
