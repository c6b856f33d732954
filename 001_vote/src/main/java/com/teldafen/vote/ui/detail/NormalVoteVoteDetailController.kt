/*
 * Drives the normal-vote panel of a live vote detail screen. It inflates a view stub, shows the
 * title, a countdown, hint texts and an option list, and sends a vote when an option is tapped.
 * loadVoteInfo has to run first, because it stores the vote that updateVoteInfo, voteEnd and the
 * tap handler compare against or read. The countdown and the vote requests are Rx subscriptions
 * that deliver on the main thread, and onDestroy disposes them. The host is dismissed when the
 * countdown finishes or when a matching end event arrives.
 */
package com.teldafen.vote.ui.detail

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import com.teldafen.vote.R
import com.teldafen.vote.VoteError
import com.teldafen.vote.core.ILiveVoteCore
import com.teldafen.vote.dot.LiveVoteInfo
import com.teldafen.vote.dot.LiveVoteInfoOption
import com.teldafen.vote.ui.ILiveVoteDetailView
import com.teldafen.vote.ui.hostActivity
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.util.NetworkUtils
import com.yy.mobile.util.log.MLog
import com.yymobile.core.CoreFactory
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.basechannel.IChannelLinkCore
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.toast

/**
 * host supplies the activity and the dismissal; rootView must contain the stub and every view
 * looked up in init.
 */
class NormalVoteVoteDetailController(internal val host: ILiveVoteDetailView, private val rootView: View) : IVoteDetailController {

    /**
     * Set by loadVoteInfo before the adapter exists, so the tap handler's non-null read holds
     * whenever a tap can occur.
     */
    private var liveVoteInfo: LiveVoteInfo? = null
    private var title: TextView? = null
    private var timeSecondHit: TextView? = null
    private var timeMinuteHit: TextView? = null
    private var infoHit: TextView? = null
    private var remainingAmountHit: TextView? = null
    private var itemList: RecyclerView? = null
    /**
     * Created once, and only when the host has an activity; while it is null every adapter call
     * below does nothing, and the next load tries again.
     */
    internal var normalVoteAdapter: NormalVoteAdapter? = null

    /**
     * Only one countdown runs at a time; each load replaces it.
     */
    private var countTimeDisposable: Disposable? = null

    /**
     * clear() disposes the held requests but leaves the container usable for new ones.
     */
    private val voteRequestDisposables = CompositeDisposable()

    init {
        // Making the stub visible inflates its layout, which is why the lookups below can find the
        // panel's views.
        val stub = rootView.findViewById<ViewStub>(R.id.normal_vote_root)
        if (stub.visibility != View.VISIBLE) {
            stub.visibility = View.VISIBLE
        }
        title = rootView.findViewById<TextView>(R.id.normal_vote_title)
        timeSecondHit = rootView.findViewById<TextView>(R.id.normal_vote_time_second_hit)
        timeMinuteHit = rootView.findViewById<TextView>(R.id.normal_vote_time_minute_hit)
        infoHit = rootView.findViewById<TextView>(R.id.normal_vote_info_hit)
        remainingAmountHit = rootView.findViewById<TextView>(R.id.normal_remaining_amount_hit)
        itemList = rootView.findViewById<RecyclerView>(R.id.normal_vote_item_list)
    }

    override fun loadVoteInfo(info: LiveVoteInfo) {
        liveVoteInfo = info

        title?.text = info.title
        loadNormalVoteListInfo(info)
        updateVoteHitInfo(info)

        // For example, 90 seconds makes the interval emit 0 to 90 (take 91), and the map turns
        // these into 90 down to 0, so the last tick shows 00:00 before completion.
        val count = info.expiredRemaining.toLong()
        // Disposing the old timer first stops two countdowns from both writing the texts and both
        // dismissing the host.
        countTimeDisposable?.dispose()
        // Count down the remaining seconds, then close the host
        countTimeDisposable = Observable.interval(0, 1, TimeUnit.SECONDS, Schedulers.io())
                .take(count + 1)
                .map { count - it }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { error -> MLog.error("LiveVoteDetailComponent", error) }
                .doOnNext { time ->
                    val minute = time / 60
                    // For example, 75 seconds gives minute 1 and second 15, shown as "01" and
                    // "15".
                    val second = time % 60
                    timeSecondHit?.setText(String.format("%02d", second))
                    timeMinuteHit?.setText(String.format("%02d", minute))
                }.doOnComplete {
                    MLog.info("LiveVoteDetailComponent", "doOnComplete")
                    // Reaching zero closes the detail screen.
                    host.dismissHost()
                }.subscribe()
    }

    override fun onDestroy() {
        countTimeDisposable?.dispose()
        // Cancels any vote requests still in flight, so their callbacks don't touch views after
        // teardown.
        voteRequestDisposables.clear()
    }

    override fun updateVoteInfo(voteId: Int, datas: MutableList<LiveVoteInfoOption>?) {
        // Ignored for other vote ids and before any load. Counts are copied by matching option id;
        // options absent from datas keep their old count, and a null datas still refreshes the
        // list.
        if (liveVoteInfo?.id == voteId) {
            liveVoteInfo?.options?.let { list ->
                for (out in list) {
                    datas?.let {
                        for (inner in it) {
                            if (out.id == inner.id) {
                                out.voteNum = inner.voteNum
                            }
                        }
                    }
                }
                normalVoteAdapter?.setDatas(list)
                normalVoteAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Only the end of the vote currently shown closes the host.
     */
    override fun voteEnd(voteId: Int, endReason: Int) {
        liveVoteInfo?.let {
            if (voteId == it.id) {
                host.dismissHost()
            }
        }
    }


    private fun loadNormalVoteListInfo(info: LiveVoteInfo) {
        // The adapter, layout manager and tap handler are set up only once; later loads just
        // refresh the data below.
        if (normalVoteAdapter == null && host.hostActivity != null) {
            normalVoteAdapter = NormalVoteAdapter()
            itemList?.layoutManager = LinearLayoutManager(host.hostActivity)
            itemList?.adapter = normalVoteAdapter
            // The callback reads the info of the latest load, so a vote after a reload goes to
            // that vote and updates its counters.
            normalVoteAdapter?.setItemClickCallback { optionId, optionPosition ->
                if (!LoginUtil.isLogined()) {
                    LoginUtil.showLoginDialog(host.hostActivity)
                } else {
                    val activity = host.hostActivity
                    // The vote goes ahead when there is no activity or when checkNetToast returns
                    // true.
                    if (activity == null || NetworkUtils.checkNetToast(activity)) {
                        val info = liveVoteInfo!!
                        val channelInfo = ICoreManagerBase.getChannelLinkCore().currentChannelInfo
                        val micId = CoreFactory.getCore(IChannelLinkCore::class.java).currentTopMicId
                        // Without a channel, a non-zero mic id and a non-zero uid, the tap does
                        // nothing.
                        if (channelInfo != null && micId != 0L && LoginUtil.getUid() != 0L) {
                            val disposable: Disposable = CoreFactory.getCore(ILiveVoteCore::class.java)
                                    .doVote(info.id, optionId, LoginUtil.getUid(), channelInfo.topSid, micId)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(Action {
                                        // Updates local counts only after the request succeeds:
                                        // the chosen option gains a vote and loses one from its
                                        // remaining amount.
                                        info.userOptionInfos?.forEach { it ->
                                            if (it.optionId == optionId) {
                                                it.voteNum++
                                                it.optionRemainingAmount--
                                            }
                                        }

                                        info.userOptionInfos?.let { it -> normalVoteAdapter?.setVoteOptions(it) }

                                        // For example, remaining 1 becomes 0, which turns voting
                                        // off in the adapter.
                                        info.voteRemainingAmount = info.voteRemainingAmount - 1
                                        normalVoteAdapter?.setCanVote(info.voteRemainingAmount > 0)
                                        normalVoteAdapter?.notifyDataSetChanged()
                                        updateVoteHitInfo(info)

                                        host.hostActivity?.let {
                                            it.toast("投票成功！")
                                        }

                                    }, Consumer<Throwable> {
                                        // Failures of type VoteError show no toast here; any other
                                        // error shows the failure toast.
                                        if (it !is VoteError) {
                                            host.hostActivity?.let {
                                                it.toast("投票失败！")
                                            }
                                        }
                                    })
                            // Kept so that onDestroy can cancel the request.
                            voteRequestDisposables.add(disposable)
                        }
                    }
                }
            }
        }
        // Runs on every load, so a reload replaces the options, the user's vote options and the
        // can-vote flag.
        info.options?.let { normalVoteAdapter?.setDatas(it) }
        info.userOptionInfos?.let { normalVoteAdapter?.setVoteOptions(it) }
        normalVoteAdapter?.setCanVote(info.voteRemainingAmount > 0)
        normalVoteAdapter?.notifyDataSetChanged()
    }

    internal fun updateVoteHitInfo(info: LiveVoteInfo) {
        // Falls back to empty text when the host has no activity to read resources from.
        infoHit?.text = host.hostActivity?.resources?.getString(R.string.live_vote_info_hit_txt, info.optionNum) ?: ""
        remainingAmountHit?.text = info.voteRemainingAmount.toString()
    }
}
