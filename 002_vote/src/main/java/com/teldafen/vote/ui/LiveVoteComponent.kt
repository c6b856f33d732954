/*
 * Shows a live vote entry view whose data comes through a presenter, refreshed from channel and
 * network events. On create it requests vote info when already in a channel, has the presenter
 * register broadcasts and subscribes to RxBus events for joining, leaving, mic-queue changes and
 * connectivity, most of which re-request the info. onViewUpdate drops info for any other top
 * channel, and loadEntryInfo shows the entry, starts a per-second countdown and opens the subclass
 * detail view. When the countdown ends the entry is hidden and info is requested again. voteEnd
 * hides the entry only for the vote being shown, and onDestroy disposes the timer and the event
 * subscriptions.
 */
package com.teldafen.vote.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.teldafen.mobile.spdt.Spdt
import com.teldafen.mobile.spdt.annotation.ANCHORVIVO
import com.teldafen.vote.R
import com.teldafen.vote.dot.LiveVoteInfo
import com.teldafen.vote.presenter.LiveVotePresenter
import com.yy.mobile.RxBus
import com.yy.mobile.android.arouter.facade.annotation.Autowired
import com.yy.mobile.plugin.main.events.IChannelLinkClient_leaveCurrentChannel_EventArgs
import com.yy.mobile.plugin.main.events.IChannelLinkClient_onJoinChannelSuccess_EventArgs
import com.yy.mobile.plugin.main.events.IChannelLinkClient_updateCurrentChannelMicQueue_EventArgs
import com.yy.mobile.plugin.main.events.IConnectivityClient_onConnectivityChange_EventArgs
import com.yy.mobile.ui.basicchanneltemplate.component.Component
import com.yy.mobile.util.RxUtils
import com.yy.mobile.util.log.MLog
import com.yymobile.core.CoreFactory
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.basechannel.IChannelLinkCore
import com.yymobile.core.channel.ChannelState
import com.yymobile.core.utils.IConnectivityCore

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

abstract class LiveVoteComponent : Component<LiveVotePresenter, LiveVoteComponent>(), ILiveVoteComponent {


    /**
     * false 区分开播端与观看端
     */
    @Autowired(name = "isAnchor", desc = "false 区分开播端与观看端")
    var isAnchor = false

    /**
     * Seconds left on the countdown, set on each tick; with 5 seconds remaining it goes 5, 4, 3,
     * 2, 1, 0.
     */
    var currentProgressValue = 0L

    /**
     * Countdown subscription, replaced on each loadEntryInfo so only one timer runs.
     */
    private var countTimeDisposable: Disposable? = null
    /**
     * Last info given to loadEntryInfo; voteEnd compares its id.
     */
    protected var currentLiveVoteInfo: LiveVoteInfo? = null
    /**
     * RxBus subscriptions, cleared by initRxBusEvent and onDestroy.
     */
    private var compositeDisposable = CompositeDisposable()

    private var lastClickTime = 0L

    companion object{
        const val TAG = "LiveVoteComponent"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Requests now only when already in a channel with channel info; otherwise the
        // join-success event triggers the request later.
        val chInfo = ICoreManagerBase.getChannelLinkCore().currentChannelInfo
        if (ICoreManagerBase.getChannelLinkCore().channelState == ChannelState.In_Channel && chInfo != null) {
            tryRequestVoteInfo()
        }
        mPresenter.registerBroadcasts()

        initRxBusEvent()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.live_vote_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<LinearLayout>(R.id.entry_root).setOnClickListener {
            // Ignores clicks within 1000 ms of the last accepted one, e.g. clicks at 0 ms and 600
            // ms open once, while 1200 ms opens again; rejected clicks don't reset the time.
            if (System.currentTimeMillis() - lastClickTime < 1 * 1000) {
                return@setOnClickListener
            }
            lastClickTime = System.currentTimeMillis()
            if (!checkNetToast()) {
                return@setOnClickListener
            }

            // Opens the detail view with no info and false, unlike loadEntryInfo, which passes the
            // info and true.
            showVoteDetailView(null, false)
        }

        // The entry starts hidden and is shown only by loadEntryInfo for a vote with time
        // remaining.
        if (view.visibility != View.GONE){
            view.visibility = View.GONE
        }

    }

    private fun initRxBusEvent() {
        // Clearing first keeps a repeated call from stacking duplicate subscriptions.
        compositeDisposable.clear()
        compositeDisposable.add(RxBus.getDefault().register(IChannelLinkClient_onJoinChannelSuccess_EventArgs::class.java).subscribe({
            MLog.info(TAG, "join room previousState topsid= ${it.getInfo().topSid},")

            tryRequestVoteInfo()
        }, {

        }))

        compositeDisposable.add(RxBus.getDefault().register(IChannelLinkClient_leaveCurrentChannel_EventArgs::class.java).subscribe({
            MLog.info(TAG, "leave room previousState topsid= ${it.getInfo().topSid},")

            // Checks view before requireView, which throws when the fragment has no view.
            if (view != null && requireView().visibility != View.GONE) {
                requireView().visibility = View.GONE
            }
        }, {

        }))

        compositeDisposable.add(RxBus.getDefault().register(IChannelLinkClient_updateCurrentChannelMicQueue_EventArgs::class.java)
            .subscribe({
                MLog.info(TAG, "newTopUid: ${it.newTopUid}")
                // A zero new top uid is skipped; a request goes out only when the top uid actually
                // changed.
                if (it.newTopUid != 0L) {
                    if (it.oldTopUid != it.newTopUid){
                        requestVoteInfo()
                    }
                }
            }, {

            }))

        compositeDisposable.add(RxBus.getDefault().register(IConnectivityClient_onConnectivityChange_EventArgs::class.java).subscribe({
            val previousState = it.previousState
            val currentState = it.currentState
            MLog.info(TAG, "onConnectivityChange previousState = $previousState, currentState = $currentState")
            // Re-requests only on the move from no network to any other state.
            if (previousState == IConnectivityCore.ConnectivityState.NetworkUnavailable) {
                if (currentState != IConnectivityCore.ConnectivityState.NetworkUnavailable) {

                    tryRequestVoteInfo()
                }
            }
        }, {

        }))
    }

    /**
     * 需要在子类实现
     */
    abstract fun showVoteDetailView(info: LiveVoteInfo?, isStart: Boolean)

    fun requestVoteInfo() {
        mPresenter.queryVoteInfo()
    }

    //ANCHORVIVO 下必须要有上麦用户
    private fun tryRequestVoteInfo() {
        // Under the ANCHORVIVO flavor nothing is requested while the current top mic id is 0.
        if (Spdt.currentFlavor() is ANCHORVIVO) {
            val core: IChannelLinkCore = CoreFactory.getCore(IChannelLinkCore::class.java)
            if (core.currentTopMicId == 0L) {
                return
            }
        }
        requestVoteInfo()
    }

    /**
     * The presenter hands each vote info here for display.
     */
    override fun onViewUpdate(info: LiveVoteInfo) {
        MLog.info(TAG, "onViewUpdate: $info")
        val topSid = info.sid
        val currentTopSid = ICoreManagerBase.getChannelLinkCore().currentChannelInfo?.topSid
        // Ignores vote info for any channel other than the current top channel, so a late reply
        // after a channel switch or after leaving the channel is dropped.
        if (topSid == currentTopSid) {
            loadEntryInfo(info)
        }
    }

    override fun onVoteProgressUpdate(info: LiveVoteInfo) {

    }


    /**
     * Hides the entry only when the ended vote id matches the shown vote; ends of other votes are
     * ignored.
     */
    override fun voteEnd(voteId: Int, endReason: Int) {

        MLog.info(TAG, "voteEnd: $voteId endReason:$endReason")
        if (currentLiveVoteInfo != null && voteId == currentLiveVoteInfo!!.id) {
            if (view != null && requireView().visibility != View.GONE) {
                requireView().visibility = View.GONE
            }
        }
    }

    private fun loadEntryInfo(info: LiveVoteInfo) {
        currentLiveVoteInfo = info
        // A vote with no time left is stored but hidden, with no countdown or detail view started.
        if (info.expiredRemaining <= 0) {
            if (view != null && requireView().visibility != View.GONE) {
                requireView().visibility = View.GONE
            }
            return
        }
        if (view != null && requireView().visibility != View.VISIBLE) {
            requireView().visibility = View.VISIBLE
        }

        view?.findViewById<TextView>(R.id.tv_title)?.let {
            it.text = "投票中"
        }

        val count = info.expiredRemaining
        // Disposes any running countdown before starting a new one, so two timers never update the
        // same text.
        countTimeDisposable?.dispose()
        // interval emits 0, 1, 2 and so on each second on an io thread; take(count + 1) and count
        // - it turn that into count down to 0, e.g. count 3 gives 3, 2, 1, 0 over 3 seconds, then
        // completes; view updates run on the main thread.
        countTimeDisposable = Observable.interval(0, 1, TimeUnit.SECONDS, Schedulers.io())
            .take(count + 1L)
            .map { it: Long -> count - it }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {  }
            .doOnNext {
                currentProgressValue = it
                view?.findViewById<TextView>(R.id.tv_hit_txt)?.text = "${it}s"
            }.doOnComplete {
                // When the countdown completes the entry is hidden and info is requested again to
                // pick up any next vote.
                MLog.info(TAG, "doOnComplete")

                if (view != null && requireView().visibility != View.GONE) {
                    requireView().visibility = View.GONE
                }
                requestVoteInfo()
            }
            .subscribe({

            }, RxUtils.errorConsumer(TAG))

        // Detail view opens with the info and true once the countdown has started.
        showVoteDetailView(info, true)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Disposing the timer and subscriptions stops ticks and event handlers from touching the
        // view after destroy.
        countTimeDisposable?.dispose()
        compositeDisposable.clear()
    }


}
