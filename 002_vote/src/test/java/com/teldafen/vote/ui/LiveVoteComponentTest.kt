/*
 * Drives the vote entry against the in-process LiveVoteServer while a TestScheduler stands in for
 * the io scheduler, so the component's countdown moves only when the test advances it. The room
 * core, the vote core and uid 42 are registered before the activity and the entry exist. The test
 * then checks the entry's first text and the detail dialog's time, the count after 30 seconds, the
 * dialog reopened on a tap, the entry hidden once the anchor ends the vote, and the count after
 * the entry is detached.
 */
package com.teldafen.vote.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.teldafen.vote.R
import com.teldafen.vote.core.AnchorLiveVoteCoreImpl
import com.teldafen.vote.core.ILiveVoteCore
import com.teldafen.vote.dot.LiveVoteInfo
import com.teldafen.vote.server.LiveVoteServer
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.ui.activity.LiveRoomActivity
import com.yymobile.core.CoreFactory
import com.yymobile.core.basechannel.ChannelLinkCore
import com.yymobile.core.basechannel.IChannelLinkCore
import com.yymobile.core.channel.ChannelInfo
import com.yymobile.core.channel.ChannelState
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LiveVoteComponentTest {

    @Test
    fun loadsTheVoteReopensItWithTheTimeLeftOnATapAndHidesOnItsEnd() {
        // Io tasks wait here until triggerActions or advanceTimeBy, and main-thread work runs at
        // once on the calling thread.
        val io = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { io }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        // The clock reads 0 at start and on every later read, so the server always reports 120
        // seconds left until endVote marks the vote ended.
        val server = LiveVoteServer("""[{"id": 4, "aid": 100, "sid": 5000, "ssid": 5001, "title": "谁唱得好", "type": 1,
            "optionNum": 1, "seconds": 120, "options": [{"id": 1, "name": "甲"}]}]""") { 0L }
        val core = AnchorLiveVoteCoreImpl(server)
        // The top mic 100 and sid 5000 match the vote's aid and sid.
        val room = ChannelLinkCore().apply {
            channelState = ChannelState.In_Channel
            currentChannelInfo = ChannelInfo(5000)
            currentTopMicId = 100
        }
        LoginUtil.setUid(42)
        CoreFactory.registerCore(IChannelLinkCore::class.java, room)
        CoreFactory.registerCore(ILiveVoteCore::class.java, core)
        val activity = Robolectric.buildActivity(LiveRoomActivity::class.java).setup().get()
        val entry = LiveVoteComponentImpl()
        // Throws if no fragment has the dialog's tag; otherwise joins its minute and second texts,
        // for example 02 and 00 into 02:00.
        fun dialogTime() = (activity.supportFragmentManager.findFragmentByTag(LiveVoteDetailComponent.TAG) as LiveVoteDetailComponent)
            .view!!.let { it.findViewById<TextView>(R.id.normal_vote_time_minute_hit).text.toString() + ":" + it.findViewById<TextView>(R.id.normal_vote_time_second_hit).text }

        activity.addComponent(entry)
        io.triggerActions()
        shadowOf(Looper.getMainLooper()).idle()
        // Both assertions expect 120 seconds, shown in the dialog as 02:00, without any tap.
        assertEquals("120s", entry.view!!.findViewById<TextView>(R.id.tv_hit_txt).text.toString())
        assertEquals("02:00", dialogTime())

        // Thirty io seconds should take the entry from 120 to 90, while the server's frozen clock
        // still says 120.
        io.advanceTimeBy(30, TimeUnit.SECONDS)
        assertEquals(90L, entry.currentProgressValue)
        // The reopened dialog must show the entry's 90 seconds as 01:30, not the server's 120.
        entry.view!!.performClick()
        activity.supportFragmentManager.executePendingTransactions()
        io.triggerActions()
        assertEquals("01:30", dialogTime())

        // These arguments match vote 4's aid, sid and ssid, so endVote succeeds.
        core.endVote(100, 5000, 5001).blockingAwait()
        assertEquals(View.GONE, entry.view!!.visibility)

        // Even once the entry is detached, ten more seconds must take it from 90 to 80.
        activity.supportFragmentManager.beginTransaction().detach(entry).commitNow()
        io.advanceTimeBy(10, TimeUnit.SECONDS)
        assertEquals(80L, entry.currentProgressValue)
        // With no current room, this update must only not throw.
        room.currentChannelInfo = null
        entry.onViewUpdate(LiveVoteInfo(id = 5, sid = 5000, expiredRemaining = 60))
    }
}
