package com.teldafen.vote.start

import android.os.Looper
import com.google.gson.Gson
import com.teldafen.vote.core.AnchorLiveVoteCoreImpl
import com.teldafen.vote.core.ILiveVoteCore
import com.teldafen.vote.dot.LiveVoteInfo
import com.teldafen.vote.server.LiveVoteServer
import com.teldafen.vote.ui.LiveVoteComponentImpl
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.ui.activity.LiveRoomActivity
import com.yymobile.core.CoreFactory
import com.yymobile.core.basechannel.ChannelLinkCore
import com.yymobile.core.basechannel.IChannelLinkCore
import com.yymobile.core.channel.ChannelInfo
import com.yymobile.core.channel.ChannelState
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The second part's start, under Robolectric: does the host's part (a viewer logs in and enters the
 * room of the first vote in the votes file, whose anchor is on the top mic; the vote server starts
 * from the file and the vote core is registered) and puts the vote entry on the room screen, then
 * prints what the screen shows. The votes file is -Dvote.file, or the sample that stubs/ ships.
 */
@RunWith(RobolectricTestRunner::class)
class VoteStart002 {

    @Test
    fun start() {
        // The same JSON text feeds the server below, so the room is set from a vote the server
        // really holds. The !! fails the run when neither -Dvote.file nor /votes.json is found.
        val votes = System.getProperty("vote.file")?.let { File(it).readText() }
            ?: javaClass.getResource("/votes.json")!!.readText()
        // first() throws on an empty array, so the votes file must hold at least one vote.
        val vote = Gson().fromJson(votes, Array<LiveVoteInfo>::class.java).first()
        // Any uid but 0, since LoginUtil takes 0 as logged out.
        LoginUtil.setUid(10086)
        CoreFactory.registerCore(IChannelLinkCore::class.java, ChannelLinkCore().apply {
            channelState = ChannelState.In_Channel
            currentChannelInfo = ChannelInfo(vote.sid)
            currentTopMicId = vote.aid
        })
        // This server reads the system clock, so each vote's seconds start counting from here.
        CoreFactory.registerCore(ILiveVoteCore::class.java, AnchorLiveVoteCoreImpl(LiveVoteServer(votes)))
        val room = Robolectric.buildActivity(LiveRoomActivity::class.java).setup().get()
        room.addComponent(LiveVoteComponentImpl())

        // The io scheduler is not replaced here, so real time has to pass. Fifteen rounds of 100
        // ms give about 1.5 s, and the main looper is idled after each round so posted results
        // reach the views.
        repeat(15) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
        print(room.screenText())
    }
}
