/*
 * Runs the vote entry inside a Robolectric LiveRoomActivity against a real LiveVoteCoreImpl and
 * LiveVoteServer. Io work waits on a TestScheduler until a helper triggers it, and main-thread Rx
 * work runs at once. The server's clock reads the now field, and the core is subclassed only to
 * count queryLiveVoteInfo calls, so the tests can check when the entry asks, what it shows, when
 * the dialog opens, and which pushes hide it or make it ask again.
 */
package com.teldafen.vote.ui

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.teldafen.mobile.spdt.Spdt
import com.teldafen.mobile.spdt.annotation.ANCHORVIVO
import com.teldafen.vote.R
import com.teldafen.vote.TEST_VOTES
import com.teldafen.vote.core.ILiveVoteCore
import com.teldafen.vote.core.LiveVoteCoreImpl
import com.teldafen.vote.core.LiveVoteEndEvent
import com.teldafen.vote.dot.LiveVoteInfo
import com.teldafen.vote.sampleVote
import com.teldafen.vote.server.LiveVoteServer
import com.teldafen.vote.useTestSchedulers
import com.yy.mobile.RxBus
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.plugin.main.events.IChannelLinkClient_leaveCurrentChannel_EventArgs
import com.yy.mobile.plugin.main.events.IChannelLinkClient_onJoinChannelSuccess_EventArgs
import com.yy.mobile.plugin.main.events.IChannelLinkClient_updateCurrentChannelMicQueue_EventArgs
import com.yy.mobile.plugin.main.events.IConnectivityClient_onConnectivityChange_EventArgs
import com.yy.mobile.ui.activity.LiveRoomActivity
import com.yymobile.core.CoreFactory
import com.yymobile.core.basechannel.ChannelLinkCore
import com.yymobile.core.basechannel.IChannelLinkCore
import com.yymobile.core.channel.ChannelInfo
import com.yymobile.core.channel.ChannelState
import com.yymobile.core.utils.IConnectivityCore.ConnectivityState
import io.reactivex.Single
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LiveVoteComponentTest {
    private lateinit var io: TestScheduler
    private lateinit var host: ActivityController<LiveRoomActivity>
    private var now = 0L
    /**
     * The server's clock is the now field. Tests move it in step with the io scheduler, so the
     * server and the entry's countdown agree on when the vote ends.
     */
    private val server = LiveVoteServer(TEST_VOTES) { now }
    private val room = ChannelLinkCore()
    private var asks = 0
    private val core = object : LiveVoteCoreImpl(server) {
        override fun queryLiveVoteInfo(roomId: Long, anchorUid: Long): Single<LiveVoteInfo> {
            // The call is counted when it is made, before the returned Single runs, so asks
            // changes even without triggerActions.
            asks++
            return super.queryLiveVoteInfo(roomId, anchorUid)
        }
    }
    private lateinit var entry: LiveVoteComponentImpl

    @Before
    fun setUp() {
        // The test schedulers are set up first, so every io and main-thread scheduler that the
        // entry later asks for belongs to the test.
        io = useTestSchedulers()
        LoginUtil.setUid(42)
        enterRoom(5000)
        // Room 5000 with anchor 100 on the top mic matches vote 7 in TEST_VOTES.
        room.currentTopMicId = 100
        CoreFactory.registerCore(IChannelLinkCore::class.java, room)
        CoreFactory.registerCore(ILiveVoteCore::class.java, core)
        host = Robolectric.buildActivity(LiveRoomActivity::class.java).setup()
    }

    @After
    fun tearDown() {
        host.destroy()
        // A plain flavor is put back so that ANCHORVIVO, set by one test, does not carry into the
        // next.
        Spdt.setFlavor(Any())
    }

    private fun enterRoom(sid: Long) {
        room.channelState = ChannelState.In_Channel
        room.currentChannelInfo = ChannelInfo(sid)
    }

    private fun addEntry() {
        entry = LiveVoteComponentImpl()
        host.get().addComponent(entry)
        answer()
    }

    private fun answer() {
        // This runs only the io work that is due now, such as queued queries; later countdown
        // ticks wait for advanceTimeBy.
        io.triggerActions()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun entryShown() = entry.view!!.visibility == View.VISIBLE

    private fun entryText(id: Int) = entry.view!!.findViewById<TextView>(id).text.toString()

    private fun dialog() = host.get().supportFragmentManager.findFragmentByTag(LiveVoteDetailComponent.TAG) as LiveVoteDetailComponent?

    private fun closeDialog() {
        dialog()!!.dismiss()
        // The dismissal is applied now, so dialog() returns null before the next step.
        host.get().supportFragmentManager.executePendingTransactions()
    }

    private fun tapEntry() {
        entry.view!!.performClick()
        host.get().supportFragmentManager.executePendingTransactions()
        io.triggerActions()
    }

    @Test
    fun aRunningVoteShowsTheEntryCountingDownAndOpensItsDialog() {
        addEntry()

        assertEquals(true, entryShown())
        assertEquals("投票中", entryText(R.id.tv_title))
        // Vote 7 has 90 seconds, and neither clock has moved yet.
        assertEquals("90s", entryText(R.id.tv_hit_txt))
        // The countdown ticks on the io TestScheduler, so two seconds of scheduler time take it to
        // 88s.
        io.advanceTimeBy(2, TimeUnit.SECONDS)
        assertEquals("88s", entryText(R.id.tv_hit_txt))
        // The dialog opened on its own when the vote loaded.
        assertEquals("今晚唱哪首", dialog()!!.view!!.findViewById<TextView>(R.id.normal_vote_title).text.toString())
    }

    @Test
    fun aVoteForAnotherRoomOrAfterLeavingIsIgnored() {
        entry = LiveVoteComponentImpl()
        host.get().addComponent(entry)
        // Switching to room 6000 between the ask and the answer leaves the entry hidden and opens
        // no dialog.
        enterRoom(6000)
        answer()

        assertEquals(false, entryShown())
        assertNull(dialog())
        room.currentChannelInfo = null
        // With no room at all, even a vote handed straight to the entry stays hidden.
        entry.onViewUpdate(sampleVote(1))
        assertEquals(false, entryShown())
    }

    @Test
    fun aRoomWithNoTimeLeftKeepsTheEntryHidden() {
        // No vote in TEST_VOTES is in room 7000, so the single reply has zero time left.
        enterRoom(7000)
        addEntry()

        assertEquals(1, asks)
        assertEquals(false, entryShown())
        assertNull(dialog())
    }

    @Test
    fun theEndOfTheCountdownHidesTheEntryAndAsksAgain() {
        addEntry()

        // now and the scheduler move 90 seconds together, so when the entry asks again the server
        // also sees vote 7 as ended.
        now += 90_000
        io.advanceTimeBy(90, TimeUnit.SECONDS)
        assertEquals(false, entryShown())
        assertEquals(2, asks)
    }

    @Test
    fun theCountdownOutlivesTheEntrysViewAndStillAsksAgain() {
        addEntry()
        // Detaching the entry destroys its view, yet the countdown and its follow-up query still
        // run.
        host.get().supportFragmentManager.beginTransaction().detach(entry).commitNow()

        now += 90_000
        io.advanceTimeBy(90, TimeUnit.SECONDS)
        assertEquals(2, asks)
    }

    @Test
    fun joiningAsksLeavingHides() {
        // While out of a room, the entry asks nothing until the join push arrives.
        room.channelState = ChannelState.No_Channel
        addEntry()
        assertEquals(0, asks)

        enterRoom(5000)
        RxBus.getDefault().post(IChannelLinkClient_onJoinChannelSuccess_EventArgs(room.currentChannelInfo))
        answer()
        assertEquals(1, asks)
        assertEquals(true, entryShown())

        RxBus.getDefault().post(IChannelLinkClient_leaveCurrentChannel_EventArgs(room.currentChannelInfo))
        // The leave push hides the entry at once, with no answer() needed.
        assertEquals(false, entryShown())
    }

    @Test
    fun onlyANewTopMicOrTheNetworkComingBackAsksAgain() {
        addEntry()

        // None of these three pushes asks: not the mic-queue pair (100, 100), not (100, 0), and
        // not a connectivity change from available to available.
        RxBus.getDefault().post(IChannelLinkClient_updateCurrentChannelMicQueue_EventArgs(100, 100))
        RxBus.getDefault().post(IChannelLinkClient_updateCurrentChannelMicQueue_EventArgs(100, 0))
        RxBus.getDefault().post(IConnectivityClient_onConnectivityChange_EventArgs(ConnectivityState.NetworkAvailable, ConnectivityState.NetworkAvailable))
        assertEquals(1, asks)
        // The pair (0, 100) asks, and so does the change from NetworkUnavailable to
        // NetworkAvailable below.
        RxBus.getDefault().post(IChannelLinkClient_updateCurrentChannelMicQueue_EventArgs(0, 100))
        assertEquals(2, asks)
        RxBus.getDefault().post(IConnectivityClient_onConnectivityChange_EventArgs(ConnectivityState.NetworkUnavailable, ConnectivityState.NetworkAvailable))
        assertEquals(3, asks)
    }

    @Test
    fun underAnchorVivoNothingIsAskedWhileNobodyIsOnTheTopMic() {
        Spdt.setFlavor(ANCHORVIVO())
        // Under the ANCHORVIVO flavor, a top mic id of 0 stops both the first load and the join
        // push from asking.
        room.currentTopMicId = 0
        addEntry()
        RxBus.getDefault().post(IChannelLinkClient_onJoinChannelSuccess_EventArgs(room.currentChannelInfo))
        assertEquals(0, asks)

        room.currentTopMicId = 100
        RxBus.getDefault().post(IChannelLinkClient_onJoinChannelSuccess_EventArgs(room.currentChannelInfo))
        assertEquals(1, asks)
    }

    @Test
    fun tappingTheEntryOpensTheCurrentVoteOncePerSecond() {
        addEntry()
        // The dialog opened on load is closed so that the dialog opened by the tap can be seen.
        closeDialog()

        tapEntry()
        val opened = dialog()
        assertNotNull(opened)
        tapEntry()
        // A second tap with the scheduler not moved keeps the same dialog instance rather than
        // replacing it.
        assertSame(opened, dialog())
    }

    @Test
    fun withNoNetworkATapShowsTheHostToastAndOpensNothing() {
        addEntry()
        closeDialog()
        // Robolectric's ConnectivityManager shadow now reports no active network.
        shadowOf(host.get().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

        tapEntry()

        assertEquals("网络不给力，请检查网络设置", ShadowToast.getTextOfLatestToast())
        assertNull(dialog())
    }

    @Test
    fun thePushedEndOfTheShownVoteHidesTheEntry() {
        addEntry()

        // An end push for vote 8 does not match the shown vote 7, so the entry stays.
        RxBus.getDefault().post(LiveVoteEndEvent(8, 1))
        assertEquals(true, entryShown())
        // Ending room 5000's vote on the server pushes its end through the core's listener and
        // RxBus. The main-thread scheduler is trampoline, so the entry hides without the looper
        // being idled.
        server.endVote(100, 5000, 5001)
        assertEquals(false, entryShown())
    }
}
