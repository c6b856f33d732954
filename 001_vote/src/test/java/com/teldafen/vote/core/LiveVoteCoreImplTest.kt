/*
 * Drives LiveVoteCoreImpl against a LiveVoteServer built from TEST_VOTES and checks the reply as
 * one viewer sees it, the history, the pushes on RxBus and the refusals. JUnit builds a new
 * instance for each test, so each test starts from a fresh server with no votes cast.
 */
package com.teldafen.vote.core

import com.teldafen.vote.TEST_VOTES
import com.teldafen.vote.VoteError
import com.teldafen.vote.server.LiveVoteServer
import com.yy.mobile.RxBus
import com.yy.mobile.bizmodel.login.LoginUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class LiveVoteCoreImplTest {
    private val server = LiveVoteServer(TEST_VOTES)
    private val core = LiveVoteCoreImpl(server)

    @Before
    fun logIn() {
        // queryLiveVoteInfo asks with LoginUtil's uid, so the per-viewer fields checked below are
        // those of uid 42.
        LoginUtil.setUid(42)
    }

    @Test
    fun loadsTheRoomsRunningVoteAsTheViewerSeesIt() {
        server.vote(42, 7, 2, 5000, 100)
        server.vote(43, 7, 2, 5000, 100)

        val info = core.queryLiveVoteInfo(5000, 100).blockingGet()

        assertEquals(7, info.id)
        assertEquals("今晚唱哪首", info.title)
        assertEquals(listOf("歌1" to 0, "歌2" to 2, "歌3" to 0), info.options!!.map { it.name to it.voteNum })
        assertEquals(2, info.peopleNum)
        // Two voters, 42 and 43, give peopleNum 2. Vote 7 lets each viewer vote twice, so 42's one
        // vote leaves 1, and option 2 drops to 0 remaining for 42.
        assertEquals(1, info.voteRemainingAmount)
        assertEquals(listOf(1, 0, 1), info.userOptionInfos!!.map { it.optionRemainingAmount })
        // The server counts down from 90 seconds on the real clock, so a second may already have
        // passed.
        assertTrue(info.expiredRemaining in 89..90)
    }

    @Test
    fun noRunningVoteGivesNoTimeLeft() {
        // Anchor 101 has no vote in room 5000, but the reply is still a LiveVoteInfo for the room,
        // with zero time left, and not an error.
        val none = core.queryLiveVoteInfo(5000, 101).blockingGet()

        assertEquals(5000L, none.sid)
        assertEquals(0, none.expiredRemaining)
    }

    @Test
    fun historyListsAnEndedVote() {
        assertEquals(emptyList<Int>(), core.queryLiveVoteHistory(5000, 100).blockingGet().map { it.id })
        server.endVote(100, 5000, 5001)

        assertEquals(listOf(7), core.queryLiveVoteHistory(5000, 100).blockingGet().map { it.id })
        assertEquals(0, core.queryLiveVoteInfo(5000, 100).blockingGet().expiredRemaining)
    }

    @Test
    fun aCountedVoteIsPushedOnRxBus() {
        // RxBus.getDefault() is shared by every test, so this test subscribes before voting and
        // disposes at the end.
        val pushes = RxBus.getDefault().register(LiveVoteProgressEvent::class.java).test()

        core.doVote(7, 3, 42, 5000, 100).blockingAwait()

        pushes.assertValueCount(1)
        assertEquals(7, pushes.values()[0].info.id)
        assertEquals(listOf(0, 0, 1), pushes.values()[0].info.options!!.map { it.voteNum })
        pushes.dispose()
    }

    @Test
    fun refusalsReachTheCallerAsVoteErrorWithTheServersMessage() {
        // This first vote on option 1 sets up the duplicate refusal below and leaves uid 42 one
        // vote.
        core.doVote(7, 1, 42, 5000, 100).blockingAwait()
        // test() subscribes on this thread, and the Completable has no scheduler, so the server
        // call has finished before errors() is read.
        fun refusal(voteId: Int, optionId: Int, roomId: Long) =
            core.doVote(voteId, optionId, 42, roomId, 100).test().errors().single().let { (it as VoteError).message }

        assertEquals("投票不存在或已结束", refusal(7, 2, 6000))
        assertEquals("投票选项不存在", refusal(7, 9, 5000))
        assertEquals("已经投过该选项", refusal(7, 1, 5000))
        core.doVote(7, 2, 42, 5000, 100).blockingAwait()
        // Once option 2 has used the second vote, even an option not yet voted on is refused as
        // out of votes.
        assertEquals("投票次数已用完", refusal(7, 3, 5000))
    }
}
