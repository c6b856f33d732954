/*
 * Declares the vote backend calls: fetching current and past vote info for a room and anchor,
 * casting a vote, querying a vote's expiry status and ending a vote, each as an RxJava Single or
 * Completable.
 */
package com.teldafen.vote.core

import com.teldafen.vote.dot.LiveVoteInfo
import com.teldafen.vote.dot.LiveVoteStatus

import io.reactivex.Completable
import io.reactivex.Single

interface ILiveVoteCore {

    fun queryLiveVoteInfo(roomId: Long, anchorUid: Long): Single<LiveVoteInfo>

    fun queryLiveVoteHistory(roomId: Long, anchorUid: Long): Single<List<LiveVoteInfo>>

    fun doVote(voteId: Int, optionId: Int, uid: Long, roomId: Long, aid: Long): Completable

    fun queryVoteExpiredTime(anchorId: Long, sid: Long, ssid: Long): Single<LiveVoteStatus>

    fun endVote(anchorId: Long, sid: Long, ssid: Long): Completable

}
