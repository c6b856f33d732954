/*
 * A RecyclerView adapter that lists the options of a normal vote. The caller supplies the options,
 * the user's own per-option info, the canVote flag and the click callback. None of these setters
 * notifies the adapter, so the caller must trigger a refresh for a change to show. Each bound row
 * is styled by canVote and shows the option's count and name. For options the user has info on,
 * the row also shows progress and a vote button enabled by the remaining amount.
 */
package com.teldafen.vote.ui.detail

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.teldafen.vote.R
import com.teldafen.vote.dot.LiveVoteInfoOption
import com.teldafen.vote.dot.UserOptionInfo
import com.yy.mobile.util.log.MLog

internal class NormalVoteAdapter : RecyclerView.Adapter<NormalVoteViewHolder>() {
    private var datas: MutableList<LiveVoteInfoOption> = mutableListOf()
    private var userOptionInfos: List<UserOptionInfo>? = null
    //总的投票数
    private var totalVoteAmount: Int = 0
    /**
     * When false, every row hides its vote button and greys its count and title.
     */
    private var canVote: Boolean = true//是否还能投票

    private var clickCallback : ((optionId: Int, position: Int) -> Unit)? = null

    fun setCanVote(can: Boolean) {
        this.canVote = can
    }

    /**
     * The list is copied, so later changes to the caller's list do not change the rows. The total
     * sums voteNum; for example 3, 5 and 2 give 10. An empty list gives 0 without calling reduce,
     * which throws on an empty collection.
     */
    fun setDatas(list: List<LiveVoteInfoOption>) {
        this.datas = ArrayList()
        with(this.datas) {
            addAll(list)
        }
        this.totalVoteAmount = if (this.datas.isNotEmpty()) {
            this.datas.map { option -> option.voteNum }.reduce { acc, i -> acc + i  }
        } else 0
        MLog.info("LiveVoteComponent","NormalVoteAdapter# totalVoteAmount: $totalVoteAmount")
    }

    fun setVoteOptions(data: List<UserOptionInfo>?) {
        userOptionInfos = data
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NormalVoteViewHolder {
        val view =
                LayoutInflater.from(parent.context).inflate(R.layout.live_vote_normal_list_item_view, parent, false)
        return NormalVoteViewHolder(view)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: NormalVoteViewHolder, position: Int) {
        val liveVoteInfoOption = datas[position]
        // Holders are recycled, so each one is reset first and does not keep the previous row's
        // progress or enabled state.
        holder.reset()
        //样式更新
        if (canVote) {
            if (holder.voteButton?.visibility != View.VISIBLE) {
                holder.voteButton?.visibility = View.VISIBLE
            }
            holder.voteAmount?.setTextColor(Color.parseColor("#FFFC4545"))
            holder.voteTitle?.setTextColor(Color.BLACK)
        } else {
            if (holder.voteButton?.visibility != View.GONE) {
                holder.voteButton?.visibility = View.GONE
            }
            holder.voteAmount?.setTextColor(Color.parseColor("#999999"))
            holder.voteTitle?.setTextColor(Color.parseColor("#999999"))
        }
        //数据更新
        holder.voteAmount?.text = "${liveVoteInfoOption.voteNum} 票"
        holder.voteTitle?.text = "${liveVoteInfoOption.name}"

        //当前用户当前选中data
        userOptionInfos?.find { it.optionId == liveVoteInfoOption.id }?.let {
            // Passes the overall total, this option's count and the user's own count; for example
            // 10, 5 and 2.
            holder.updateProgress(totalVoteAmount, liveVoteInfoOption.voteNum, it.voteNum)
            // The button is enabled only while the user has some amount left for this option.
            holder.enableVote(it.optionRemainingAmount > 0)
        }
        //投票
        holder.voteButton?.setOnClickListener {
            // The option id is passed with the position captured when the row was bound.
            clickCallback?.invoke(liveVoteInfoOption.id, position)
        }
    }

    /**
     * Passing null clears the callback, and button taps then do nothing.
     */
    fun setItemClickCallback(call: ((optionId: Int, position: Int) -> Unit)?) {
        clickCallback = call
    }

}
