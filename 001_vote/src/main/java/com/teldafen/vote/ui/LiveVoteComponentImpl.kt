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
     * Shows the vote dialog with the loaded info, or with the current vote on a tap, in place of a
     * vote dialog that is already showing.
     */
    override fun showVoteDetailView(info: LiveVoteInfo?) {
        // Loaded info wins over the current vote. With neither, there is nothing to show.
        val vote = info ?: currentLiveVoteInfo ?: return
        val manager = requireFragmentManager()
        (manager.findFragmentByTag(LiveVoteDetailComponent.TAG) as? LiveVoteDetailComponent)?.dismissAllowingStateLoss()
        // showNow commits at once, so a lookup by TAG right after finds this dialog.
        LiveVoteDetailComponent.newInstance(Gson().toJson(vote)).showNow(manager, LiveVoteDetailComponent.TAG)
    }
}
