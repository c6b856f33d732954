/*
 * Holds the views of one vote row and restyles them in place. reset gives an enabled button and an
 * empty bar, and enableVote switches the button's state and text color. updateProgress sizes the
 * bar by its layout weight, then picks a background from whether voteNum is positive and whether
 * the bar is full.
 */
package com.teldafen.vote.ui.detail

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.teldafen.vote.R
import com.yy.mobile.util.log.MLog

internal class NormalVoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var voteButton: TextView? = null
    var voteAmount: TextView? = null
    var voteTitle: TextView? = null
    var voteAmountProgress: View? = null
    var rootView: View? = null

    init {
        voteButton = itemView.findViewById<TextView>(R.id.vote_button)
        voteAmount = itemView.findViewById<TextView>(R.id.vote_amount)
        voteTitle = itemView.findViewById<TextView>(R.id.vote_title)
        voteAmountProgress = itemView.findViewById(R.id.vote_amount_progress)
        rootView = itemView.findViewById(R.id.root_view)
    }

    /**
     * Restores the button and bar width only, so a reused row does not keep the previous item's
     * state.
     */
    fun reset() {
        enableVote(true)
        val lp = voteAmountProgress?.layoutParams
        if (lp is LinearLayout.LayoutParams) {
            lp.weight = 0f
        }
    }

    fun enableVote(can: Boolean) {
        voteButton?.isEnabled = can
        if (can) {
            voteButton?.setTextColor(Color.WHITE)
        } else {
            // Grey text marks the disabled button, since enabling restores white.
            voteButton?.setTextColor(Color.parseColor("#999999"))
        }
    }

    fun updateProgress(totalProgress: Int, currentProgress: Int, voteNum: Int) {
        // Skips the division when the total is zero, so the bar keeps its earlier weight. For
        // example, current 30 and total 120 give weight 0.25.
        if (totalProgress != 0) {
            val lp = voteAmountProgress?.layoutParams
            if (lp is LinearLayout.LayoutParams) {
                lp.weight = currentProgress.toFloat() / totalProgress
                MLog.info("LiveVoteComponent", "NormalVoteViewHolder updateProgress# weight = ${lp.weight}")
            }
            voteAmountProgress?.requestLayout()
        }
        // With zero total or zero current, backgrounds and text colors are left as they were.
        if (totalProgress != 0 && currentProgress != 0) {
            val hasVote = voteNum > 0
            when (hasVote) {
                true -> {
                    // Equal counts mean a full bar, which gets the "vote_over" background.
                    if (currentProgress == totalProgress) {
                        voteAmountProgress?.setBackgroundResource(R.drawable.live_vote_has_vote_and_vote_over_progress_bg)
                    } else {
                        voteAmountProgress?.setBackgroundResource(R.drawable.live_vote_has_vote_and_voteing_progress_bg)
                    }
                    voteAmount?.setTextColor(Color.parseColor("#FFFC4545"))
                    voteTitle?.setTextColor(Color.parseColor("#FFFC4545"))
                }
                // Text colors are not set here, so they keep whatever was applied before.
                false -> {
                    if (currentProgress == totalProgress) {
                        voteAmountProgress?.setBackgroundResource(R.drawable.live_vote_has_not_vote_and_vote_over_progress_bg)
                    } else {
                        voteAmountProgress?.setBackgroundResource(R.drawable.live_vote_has_not_vote_and_voteing_progress_bg)
                    }
                }
            }
            return
        }
    }
}
