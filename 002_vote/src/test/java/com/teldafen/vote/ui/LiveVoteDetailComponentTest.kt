/*
 * Shows the vote detail dialog on a plain FragmentActivity from a vote serialized with Gson. It
 * checks the title, the time left and the option's count, then posts an end event on the RxBus and
 * expects the dialog to be removed. Io work waits on a TestScheduler until triggerActions, and
 * main-thread work runs at once.
 */
package com.teldafen.vote.ui

import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.widget.TextView
import com.google.gson.Gson
import com.teldafen.vote.R
import com.teldafen.vote.core.LiveVoteEndEvent
import com.teldafen.vote.dot.LiveVoteInfo
import com.teldafen.vote.dot.LiveVoteInfoOption
import com.yy.mobile.RxBus
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LiveVoteDetailComponentTest {

    @Test
    fun showsTheVoteAndClosesOnItsPushedEnd() {
        val io = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { io }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val vote = LiveVoteInfo(id = 3, title = "谁唱得好", type = LiveVoteInfo.VOTE_NORMAL_TYPE, optionNum = 1,
            voteRemainingAmount = 1, expiredRemaining = 61, options = listOf(LiveVoteInfoOption(1, "甲", 4)))

        val dialog = LiveVoteDetailComponent.newInstance(Gson().toJson(vote))
        dialog.show(activity.supportFragmentManager, "vote")
        activity.supportFragmentManager.executePendingTransactions()
        io.triggerActions()
        shadowOf(Looper.getMainLooper()).idle()

        val view = dialog.view!!
        assertEquals("谁唱得好", view.findViewById<TextView>(R.id.normal_vote_title).text.toString())
        // 61 seconds split into 1 minute and 1 second, each padded to two digits.
        assertEquals("01", view.findViewById<TextView>(R.id.normal_vote_time_minute_hit).text.toString())
        assertEquals("01", view.findViewById<TextView>(R.id.normal_vote_time_second_hit).text.toString())
        // The third argument of the option, 4, is expected back in the vote amount text.
        assertEquals("4 票", view.findViewById<TextView>(R.id.vote_amount).text.toString())

        // The event carries the shown vote's id 3; the bus delivers it on the posting thread, and
        // the pending transaction is then run before checking.
        RxBus.getDefault().post(LiveVoteEndEvent(3, 1))
        activity.supportFragmentManager.executePendingTransactions()
        assertFalse(dialog.isAdded)
    }
}
