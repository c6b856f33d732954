package com.teldafen.vote

import com.teldafen.vote.dot.LiveVoteInfo
import com.teldafen.vote.dot.LiveVoteInfoOption
import com.teldafen.vote.dot.UserOptionInfo
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler

/** Runs io work on a scheduler the test drives and main-thread work at once. */
fun useTestSchedulers(): TestScheduler {
    val io = TestScheduler()
    RxJavaPlugins.reset()
    RxJavaPlugins.setIoSchedulerHandler { io }
    RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    return io
}

/** A running vote of the given type whose viewer has votesLeft of three votes. */
fun sampleVote(type: Int, optionCount: Int = 3, votesLeft: Int = 3) = LiveVoteInfo(
    id = 7, aid = 100L, sid = 5000L, ssid = 5001L, title = "今晚唱哪首", type = type,
    optionNum = 3, voteRemainingAmount = votesLeft, expiredRemaining = 90,
    options = (1..optionCount).map { LiveVoteInfoOption(it, "歌$it", it * 2) },
    userOptionInfos = (1..optionCount).map { UserOptionInfo(it, 1, 0) }
)
