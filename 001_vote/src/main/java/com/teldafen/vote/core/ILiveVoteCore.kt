package com.teldafen.vote.core

import com.teldafen.vote.dot.LiveVoteInfo
import io.reactivex.Completable
import io.reactivex.Single

interface ILiveVoteCore {
    /**
     * 获取直播页面的投票
     * @param roomId 房间号
     * @param anchorUid 主播id
     */
    fun queryLiveVoteInfo(roomId:Long,anchorUid:Long): Single<LiveVoteInfo>

    /**
     * Returns past votes for the same room and anchor as queryLiveVoteInfo, as a list that may be
     * empty.
     */
    fun queryLiveVoteHistory(roomId:Long,anchorUid:Long): Single<List<LiveVoteInfo>>

    /**
     * @param voteId 投票id
     * @param optionId 选项id
     * @param roomId 房间号
     */
    fun doVote(voteId:Int,optionId:Int,uid:Long,roomId:Long,aid:Long): Completable
}
