package com.teldafen.vote.core

import com.teldafen.vote.dot.LiveVoteInfo

/**
 * Pushed on RxBus by the vote core when a vote ends, for everyone in the room.
 */
data class LiveVoteEndEvent(val voteId: Int, val endReason: Int)

/**
 * Pushed on RxBus by the vote core when a vote's counts change; info carries the new option counts.
 */
data class LiveVoteProgressEvent(val info: LiveVoteInfo)
