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
    // io work runs only when the test calls triggerActions or advanceTimeBy.
    val io = TestScheduler()
    // Clears handlers left by an earlier test before installing new ones.
    RxJavaPlugins.reset()
    RxJavaPlugins.setIoSchedulerHandler { io }
    // Trampoline runs observeOn(main) work on the calling thread, in order, without a looper.
    RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    // Callers keep this scheduler to drive io work and the countdown's time.
    return io
}

/** A running vote of the given type whose viewer has votesLeft of three votes. */
fun sampleVote(type: Int, optionCount: Int = 3, votesLeft: Int = 3) = LiveVoteInfo(
    id = 7, aid = 100L, sid = 5000L, ssid = 5001L, title = "今晚唱哪首", type = type,
    optionNum = 3, voteRemainingAmount = votesLeft, expiredRemaining = 90,
    options = (1..optionCount).map { LiveVoteInfoOption(it, "歌$it", it * 2) },
    userOptionInfos = (1..optionCount).map { UserOptionInfo(it, 1, 0) }
)

/** The vote server's votes for the tests: a normal vote in room 5000 and an assignation vote in room 6000, both by anchor 100. */
const val TEST_VOTES = """[
  {"id": 7, "aid": 100, "sid": 5000, "ssid": 5001, "title": "今晚唱哪首", "type": 1, "optionNum": 2, "seconds": 90,
   "options": [{"id": 1, "name": "歌1"}, {"id": 2, "name": "歌2"}, {"id": 3, "name": "歌3"}]},
  {"id": 8, "aid": 100, "sid": 6000, "ssid": 6000, "title": "打分", "type": 2, "optionNum": 1, "seconds": 90,
   "options": [{"id": 1, "name": "1分"}, {"id": 2, "name": "2分"}, {"id": 3, "name": "3分"}, {"id": 4, "name": "4分"}, {"id": 5, "name": "5分"}]}
]"""
