package com.teldafen.vote.core

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.teldafen.vote.VoteError
import com.teldafen.vote.dot.LiveVoteInfo
import com.teldafen.vote.server.LiveVoteServer
import com.yy.mobile.RxBus
import com.yy.mobile.bizmodel.login.LoginUtil
import io.reactivex.Completable
import io.reactivex.Single

/**
 * The vote core against the live vote server. It asks with the logged-in uid, reads the server's
 * JSON into the dot classes, fails a refused call with VoteError(msg), and posts the server's
 * pushes on RxBus. The host creates it and registers it with CoreFactory.
 */
open class LiveVoteCoreImpl(protected val server: LiveVoteServer) : ILiveVoteCore {
    protected val gson = Gson()

    /**
     * One listener per core turns each server push into an RxBus event, so presenters subscribe to
     * RxBus and never to the server. Pushes are posted on whatever thread the server calls back
     * on.
     */
    init {
        server.addListener(object : LiveVoteServer.Listener {
            override fun onVoteCounts(voteJson: String) {
                RxBus.getDefault().post(LiveVoteProgressEvent(gson.fromJson(voteJson, LiveVoteInfo::class.java)))
            }

            override fun onVoteEnd(voteId: Int, endReason: Int) {
                RxBus.getDefault().post(LiveVoteEndEvent(voteId, endReason))
            }
        })
    }

    /**
     * Single.fromCallable defers the server call until subscription, so the query runs on the
     * subscriber's scheduler and a parse failure arrives as onError. The uid is read from
     * LoginUtil at that moment too.
     */
    override fun queryLiveVoteInfo(roomId: Long, anchorUid: Long): Single<LiveVoteInfo> = Single.fromCallable {
        gson.fromJson(server.queryVote(LoginUtil.getUid(), roomId, anchorUid), LiveVoteInfo::class.java)
    }

    override fun queryLiveVoteHistory(roomId: Long, anchorUid: Long): Single<List<LiveVoteInfo>> = Single.fromCallable {
        gson.fromJson<List<LiveVoteInfo>>(server.queryHistory(roomId, anchorUid), object : TypeToken<List<LiveVoteInfo>>() {}.type)
    }

    /**
     * The uid comes from the caller here, not from LoginUtil.
     */
    override fun doVote(voteId: Int, optionId: Int, uid: Long, roomId: Long, aid: Long): Completable = Completable.fromAction {
        checkReply(server.vote(uid, voteId, optionId, roomId, aid))
    }

    /**
     * Throws VoteError with the server's message when the reply's code is not 0.
     */
    protected fun checkReply(json: String) {
        val reply = JsonParser.parseString(json).asJsonObject
        // Any nonzero code is a refusal. "msg" is read only then, so a successful reply needs no
        // message.
        if (reply.get("code").asInt != 0) {
            throw VoteError(reply.get("msg").asString)
        }
    }
}
