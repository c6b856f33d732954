/*
 * Shows LiveVoteDetailComponent in a plain Robolectric FragmentActivity, from either sampleVote or
 * a vote loaded through a real LiveVoteCoreImpl. It checks the rows, the countdown, when the
 * dialog closes, and voting against the server. Io work waits on a TestScheduler until a helper
 * triggers it, and main-thread Rx work runs at once. serverCounts reads the counts back with a
 * fresh query, so each voting test checks the server as well as the screen.
 */
package com.teldafen.vote.ui

import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.teldafen.vote.R
import com.teldafen.vote.TEST_VOTES
import com.teldafen.vote.core.ILiveVoteCore
import com.teldafen.vote.core.LiveVoteCoreImpl
import com.teldafen.vote.core.LiveVoteEndEvent
import com.teldafen.vote.core.LiveVoteProgressEvent
import com.teldafen.vote.dot.LiveVoteInfo
import com.teldafen.vote.dot.LiveVoteInfoOption
import com.teldafen.vote.sampleVote
import com.teldafen.vote.server.LiveVoteServer
import com.teldafen.vote.useTestSchedulers
import com.yy.mobile.RxBus
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.ui.activity.MultiWindowViewModel
import com.yymobile.core.CoreFactory
import com.yymobile.core.basechannel.ChannelLinkCore
import com.yymobile.core.basechannel.IChannelLinkCore
import com.yymobile.core.channel.ChannelInfo
import com.yymobile.core.channel.ChannelState
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LiveVoteDetailComponentTest {
    private lateinit var io: TestScheduler
    private lateinit var host: ActivityController<FragmentActivity>

    /**
     * With no clock given, the server runs on real time, so the countdown tests use sampleVote,
     * whose countdown ticks on the io scheduler.
     */
    private val server = LiveVoteServer(TEST_VOTES)
    private val core = LiveVoteCoreImpl(server)
    private val room = ChannelLinkCore()

    @Before
    fun setUp() {
        io = useTestSchedulers()
        host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        LoginUtil.setUid(42)
        room.channelState = ChannelState.In_Channel
        // Anchor 100 on the top mic owns both votes in TEST_VOTES; the room itself is set for each
        // test in showRoomVote.
        room.currentTopMicId = 100
        CoreFactory.registerCore(IChannelLinkCore::class.java, room)
        CoreFactory.registerCore(ILiveVoteCore::class.java, core)
    }

    /** Shows the dialog as the entry does, with the room's vote loaded from the core. */
    private fun showRoomVote(sid: Long): LiveVoteDetailComponent {
        room.currentChannelInfo = ChannelInfo(sid)
        // blockingGet works while io is a TestScheduler because the core's Single has no
        // subscribeOn and runs on this thread.
        return show(core.queryLiveVoteInfo(sid, 100).blockingGet())
    }

    private fun LiveVoteDetailComponent.tapVote(row: Int) {
        view!!.findViewById<RecyclerView>(R.id.normal_vote_item_list).getChildAt(row).findViewById<TextView>(R.id.vote_button).performClick()
        // The vote request runs on io, and idling the looper then applies its result to the
        // dialog.
        io.triggerActions()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun LiveVoteDetailComponent.voteButtonsShown() = view!!.findViewById<RecyclerView>(R.id.normal_vote_item_list).let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.vote_button).visibility == View.VISIBLE }
    }

    /**
     * This is a new query as uid 42, so the counts come from the server and not from the dialog.
     */
    private fun serverCounts(sid: Long) = core.queryLiveVoteInfo(sid, 100).blockingGet().options!!.map { it.voteNum }

    @After
    fun tearDown() {
        host.destroy()
    }

    private fun show(info: LiveVoteInfo): LiveVoteDetailComponent {
        // The dialog receives its vote as JSON, the same way the entry passes it.
        val dialog = LiveVoteDetailComponent.newInstance(Gson().toJson(info))
        dialog.show(host.get().supportFragmentManager, "vote")
        // The show transaction is executed so that the view exists, then the dialog's first io
        // work and main-looper posts run.
        host.get().supportFragmentManager.executePendingTransactions()
        io.triggerActions()
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    private fun LiveVoteDetailComponent.text(id: Int) = view!!.findViewById<TextView>(id).text.toString()

    private fun LiveVoteDetailComponent.rows(): List<String> {
        val list = view!!.findViewById<RecyclerView>(R.id.normal_vote_item_list)
        return (0 until list.childCount).map {
            // Each row reads as title and amount, for example 歌2:4 票.
            list.getChildAt(it).findViewById<TextView>(R.id.vote_title).text.toString() + ":" +
                    list.getChildAt(it).findViewById<TextView>(R.id.vote_amount).text
        }
    }

    private fun isShowing(dialog: LiveVoteDetailComponent): Boolean {
        // dismiss goes through a fragment transaction, so the transaction is executed before
        // isAdded is read.
        host.get().supportFragmentManager.executePendingTransactions()
        return dialog.isAdded
    }

    @Test
    fun showsNormalVoteWithRowsRemainingVotesAndCountdown() {
        // sampleVote gives option i a count of i * 2, so the rows show 2, 4 and 6. optionNum 3
        // gives the per-person text, and 90 seconds gives 01:30.
        val dialog = show(sampleVote(LiveVoteInfo.VOTE_NORMAL_TYPE, votesLeft = 2))

        assertEquals("今晚唱哪首", dialog.text(R.id.normal_vote_title))
        assertEquals(listOf("歌1:2 票", "歌2:4 票", "歌3:6 票"), dialog.rows())
        assertEquals("2", dialog.text(R.id.normal_remaining_amount_hit))
        assertEquals("每人3票", dialog.text(R.id.normal_vote_info_hit))
        assertEquals("01:30", dialog.text(R.id.normal_vote_time_minute_hit) + ":" + dialog.text(R.id.normal_vote_time_second_hit))
        // 31 seconds on the io scheduler take 90 down to 59, which shows as 00:59.
        io.advanceTimeBy(31, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals("00:59", dialog.text(R.id.normal_vote_time_minute_hit) + ":" + dialog.text(R.id.normal_vote_time_second_hit))
    }

    @Test
    fun showsAssignationVoteTitleAndFiveCards() {
        // Five options give five cards, and the fifth card's hint is 超赞.
        val dialog = show(sampleVote(LiveVoteInfo.VOTE_ASSIGNATION_TYPE, optionCount = 5))

        assertEquals("今晚唱哪首", dialog.text(R.id.assignation_vote_title))
        val cards = dialog.view!!.findViewById<LinearLayout>(R.id.assignation_option_root)
        assertEquals(5, cards.childCount)
        assertEquals("歌5", cards.getChildAt(4).findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("超赞", cards.getChildAt(4).findViewById<TextView>(R.id.tv_hit).text.toString())
        assertEquals("提交", dialog.text(R.id.assignation_vote_submit))
    }

    @Test
    fun closesOnAVoteOfAnotherType() {
        // Type 3 is neither of the two types the dialog shows, and the dialog removes itself.
        val dialog = show(sampleVote(3))

        assertFalse(isShowing(dialog))
    }

    @Test
    fun pushedCountsUpdateTheRows() {
        val dialog = show(sampleVote(LiveVoteInfo.VOTE_NORMAL_TYPE))

        // The push carries only option 2, with count 9. Rows are matched by option id, so rows 1
        // and 3 keep 2 and 6, and row 2 keeps its name.
        RxBus.getDefault().post(LiveVoteProgressEvent(LiveVoteInfo(id = 7, options = listOf(LiveVoteInfoOption(2, "", 9)))))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("歌1:2 票", "歌2:9 票", "歌3:6 票"), dialog.rows())
    }

    @Test
    fun pushedEndClosesOnlyTheShownVote() {
        val dialog = show(sampleVote(LiveVoteInfo.VOTE_NORMAL_TYPE))

        // An end for vote 8 leaves the dialog of vote 7 open; only vote 7's own end closes it.
        RxBus.getDefault().post(LiveVoteEndEvent(8, 1))
        assertTrue(isShowing(dialog))
        RxBus.getDefault().post(LiveVoteEndEvent(7, 1))
        assertFalse(isShowing(dialog))
    }

    @Test
    fun closesWhenEnteringMultiWindow() {
        val dialog = show(sampleVote(LiveVoteInfo.VOTE_NORMAL_TYPE))

        // Only entering multi-window mode, true, closes the dialog.
        MultiWindowViewModel.get(host.get()).onMultiWindowModeChanged(false)
        assertTrue(isShowing(dialog))
        MultiWindowViewModel.get(host.get()).onMultiWindowModeChanged(true)
        assertFalse(isShowing(dialog))
    }

    @Test
    fun votingCountsOnTheServerUntilNoVotesAreLeft() {
        // Vote 7 lets each viewer vote twice, once per option, so all three buttons start visible.
        val dialog = showRoomVote(5000)
        assertEquals(listOf(true, true, true), dialog.voteButtonsShown())

        dialog.tapVote(0)
        assertEquals(listOf(1, 0, 0), serverCounts(5000))
        assertEquals("投票成功！", ShadowToast.getTextOfLatestToast())
        assertEquals("1", dialog.text(R.id.normal_remaining_amount_hit))
        assertEquals(listOf("歌1:1 票", "歌2:0 票", "歌3:0 票"), dialog.rows())
        assertEquals(listOf(true, true, true), dialog.voteButtonsShown())

        // A second tap on the same row counts nothing on the server and shows no second toast.
        dialog.tapVote(0)
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals(listOf(1, 0, 0), serverCounts(5000))

        // Voting on row 3 uses the last vote, so the remaining count reads 0 and every vote button
        // hides.
        dialog.tapVote(2)
        assertEquals(listOf(1, 0, 1), serverCounts(5000))
        assertEquals("0", dialog.text(R.id.normal_remaining_amount_hit))
        assertEquals(listOf(false, false, false), dialog.voteButtonsShown())
    }

    @Test
    fun anotherViewersVoteUpdatesTheRows() {
        val dialog = showRoomVote(5000)

        // A vote by uid 99, made straight on the server, reaches the dialog through the core's
        // listener, RxBus and the presenter.
        server.vote(99, 7, 2, 5000, 100)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("歌1:0 票", "歌2:1 票", "歌3:0 票"), dialog.rows())
    }

    @Test
    fun aLoggedOutTapAsksForLoginAndVotesNothing() {
        val dialog = showRoomVote(5000)
        // uid 0 counts as logged out here.
        LoginUtil.setUid(0)

        dialog.tapVote(1)

        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(0, 0, 0), serverCounts(5000))
    }

    @Test
    fun assignationVotePicksACardAndSubmitsIt() {
        val dialog = showRoomVote(6000)
        val submit = dialog.view!!.findViewById<TextView>(R.id.assignation_vote_submit)
        // Submit stays disabled until a card is picked.
        assertFalse(submit.isEnabled)

        // This picks the fourth of vote 8's five cards.
        dialog.view!!.findViewById<LinearLayout>(R.id.assignation_option_root).getChildAt(3).performClick()
        assertTrue(submit.isEnabled)
        assertEquals("提交", submit.text.toString())
        submit.performClick()
        io.triggerActions()

        // Only the fourth option is counted; afterwards the button reads 你已评分 and stays disabled.
        assertEquals(listOf(0, 0, 0, 1, 0), serverCounts(6000))
        assertEquals("你已评分", submit.text.toString())
        assertFalse(submit.isEnabled)
    }
}
