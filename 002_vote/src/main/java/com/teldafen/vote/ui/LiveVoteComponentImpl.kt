package com.teldafen.vote.ui

import com.google.gson.Gson
import com.teldafen.vote.dot.LiveVoteInfo
import com.teldafen.vote.presenter.LiveVotePresenterImpl

/**
 * The vote entry that the host puts on the room screen.
 */
class LiveVoteComponentImpl : LiveVoteComponent() {

    override fun createPresenter() = LiveVotePresenterImpl()

    /**
     * Shows the vote dialog in place of a vote dialog that is already showing: with the loaded info
     * when a vote starts, or on a tap (isStart false) with the current vote and the seconds its
     * countdown has left.
     */
    override fun showVoteDetailView(info: LiveVoteInfo?, isStart: Boolean) {
        val current = info ?: currentLiveVoteInfo ?: return
        // On a tap the dialog starts from the entry's remaining seconds, not the loaded time. For
        // example, loaded 90 with 88 left opens at 88.
        val vote = if (isStart) current else current.copy(expiredRemaining = currentProgressValue.toInt())
        val manager = requireFragmentManager()
        (manager.findFragmentByTag(LiveVoteDetailComponent.TAG) as? LiveVoteDetailComponent)?.dismissAllowingStateLoss()
        // Replacing any shown dialog keeps at most one under TAG. showNow commits at once.
        LiveVoteDetailComponent.newInstance(Gson().toJson(vote)).showNow(manager, LiveVoteDetailComponent.TAG)
    }
}
