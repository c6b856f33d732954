/*
 * Runs AnchorLiveVoteCoreImpl's status query and end call against a server that holds one
 * 60-second vote, id 4, for anchor 100 in room 5000/5001.
 */
package com.teldafen.vote.core

import com.teldafen.vote.VoteError
import com.teldafen.vote.server.LiveVoteServer
import com.yy.mobile.RxBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AnchorLiveVoteCoreImplTest {
    private val core = AnchorLiveVoteCoreImpl(LiveVoteServer(
        """[{"id": 4, "aid": 100, "sid": 5000, "ssid": 5001, "title": "t", "type": 1, "optionNum": 1, "seconds": 60,
            "options": [{"id": 1, "name": "a"}]}]"""))

    @Test
    fun anchorReadsTheRunningVoteAndEndsIt() {
        val status = core.queryVoteExpiredTime(100, 5000, 5001).blockingGet()
        assertEquals(0, status.code)
        assertEquals(4, status.voteId)
        // The server counts on the real clock, so a second may already have passed.
        assertTrue(status.expiredTimeS in 59..60)

        // The end reaches RxBus through the listener that LiveVoteCoreImpl registers on the
        // server.
        val ends = RxBus.getDefault().register(LiveVoteEndEvent::class.java).test()
        core.endVote(100, 5000, 5001).blockingAwait()
        ends.assertValue(LiveVoteEndEvent(4, LiveVoteServer.END_BY_ANCHOR))
        ends.dispose()

        // With nothing running, voteId reads 0, and a second end call fails with a VoteError.
        assertEquals(0, core.queryVoteExpiredTime(100, 5000, 5001).blockingGet().voteId)
        core.endVote(100, 5000, 5001).test().assertError { it is VoteError && it.message == "没有进行中的投票" }
    }
}
