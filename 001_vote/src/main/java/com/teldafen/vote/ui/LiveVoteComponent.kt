/*
 * Shows a vote entry with a per-second countdown in a live room, and opens the detail view when
 * the entry is tapped. The view starts hidden. Presenter replies arrive in onViewUpdate, which
 * passes info for the current top channel to loadEntryInfo; that method shows the entry, runs the
 * countdown and calls showVoteDetailView. Joining a channel, a mic queue change and network
 * recovery each trigger a new query. Leaving the channel, the end of the loaded vote and the end
 * of the countdown each hide the entry. The subscriptions are held in compositeDisposable and
 * countTimeDisposable, and onDestroy releases both.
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
import com.yy.mobile.util.log.MLog
import com.yymobile.core.CoreFactory
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.basechannel.IChannelLinkCore
import com.yymobile.core.channel.ChannelState
import com.yymobile.core.utils.IConnectivityCore.ConnectivityState
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

abstract class LiveVoteComponent : Component<LiveVotePresenter, LiveVoteComponent>(),
    ILiveVoteComponent {
    /**
     * false 区分开播端与观看端
     */
    @Autowired(desc = "false 区分开播端与观看端", name = "isAnchor")
    var isAnchor: Boolean = false

    /**
     * 当前直播间vote 信息
     */
    protected var currentLiveVoteInfo: LiveVoteInfo? = null

    /**
     * Holds the RxBus handlers; it is cleared before they are registered and again in onDestroy.
     */
    private var compositeDisposable = CompositeDisposable()

    /**
     * Time in milliseconds of the last tap that passed the one-second debounce.
     */
    private var lastClickTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val chInfo = ICoreManagerBase.getChannelLinkCore().currentChannelInfo
        // Queries at once only when the app is already in a channel; otherwise the join-success
        // handler registered below starts the query.
        if (ICoreManagerBase.getChannelLinkCore().channelState === ChannelState.In_Channel) {
            if (chInfo != null) {
                tryRequestVoteInfo()
            }
        }
        presenter!!.registerBroadcasts()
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
        // lastClickTime is updated before the network check, so a tap blocked by checkNetToast
        // still starts the one-second window. For example, with taps at 1000 ms, 1500 ms and 2000
        // ms, the second is dropped (500 < 1000) and the third passes. Tapping opens the detail
        // view with null info.
        requireView().findViewById<LinearLayout>(R.id.entry_root)
                .setOnClickListener OnClickListener@{
                //添加防抖
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    return@OnClickListener
                }
                lastClickTime = System.currentTimeMillis()
                if (!checkNetToast()) {
                    return@OnClickListener
                }
                showVoteDetailView(null)
            }

        // The entry stays hidden until loadEntryInfo receives info with time remaining.
        if (view.visibility != View.GONE) {
            view.visibility = View.GONE
        }
    }

    private fun initRxBusEvent() {
        // Clearing first keeps a repeated call from registering each handler twice.
        compositeDisposable.clear()

        compositeDisposable.add(RxBus.getDefault().register(IChannelLinkClient_onJoinChannelSuccess_EventArgs::class.java)
                .subscribe(
                        {
                            MLog.info(
                                    TAG,
                                    "join room previousState topsid= " + it.info.topSid + ','
                            )
                            tryRequestVoteInfo()
                        },
                        { throwable -> MLog.error(TAG, throwable) }
                )
        )
        //离开频道
        compositeDisposable.add(RxBus.getDefault().register(IChannelLinkClient_leaveCurrentChannel_EventArgs::class.java)
                .subscribe(
                        {
                            MLog.info(
                                    TAG,
                                    "leave room previousState topsid= " + it.info.topSid + ','
                            )
                            val view = getView()
                            if (view != null) {
                                if (view.visibility != View.GONE) {
                                    view.visibility = View.GONE
                                }
                            }
                        },
                        { throwable -> MLog.error(TAG, throwable) }
                )
        )
        // 切换麦序
        compositeDisposable.add(RxBus.getDefault().register(IChannelLinkClient_updateCurrentChannelMicQueue_EventArgs::class.java)
                .subscribe(
                        {
                            MLog.info(TAG, "newTopUid: " + it.newTopUid)
                            // Re-queries only when the new top uid is nonzero and differs from the
                            // old one. This path calls requestVoteInfo directly, so the ANCHORVIVO
                            // top-mic check in tryRequestVoteInfo does not apply here.
                            if (it.newTopUid != 0L && it.oldTopUid != it.newTopUid) {
                                requestVoteInfo()
                            }
                        },
                        { throwable -> MLog.error(TAG, throwable) }
                )
        )
        compositeDisposable.add(RxBus.getDefault()
                .register(IConnectivityClient_onConnectivityChange_EventArgs::class.java)
                .subscribe(
                        {
                            val previousState = it.previousState
                            val currentState = it.currentState
                            MLog.info(
                                    TAG,
                                    "onConnectivityChange previousState = $previousState, currentState = $currentState")
                            // Only a change out of NetworkUnavailable triggers a query; changes
                            // between other states do not.
                            if (previousState == ConnectivityState.NetworkUnavailable && currentState != ConnectivityState.NetworkUnavailable) {
                                tryRequestVoteInfo()
                            }
                        },
                        { throwable -> MLog.error(TAG, throwable) }
                )
        )

    }

    abstract fun showVoteDetailView(info: LiveVoteInfo?)

    fun requestVoteInfo() {
        // The presenter itself skips the query when the user is logged out or no channel is
        // current.
        getPresenter()!!.queryVoteInfo()
    }

    private fun tryRequestVoteInfo() {
        // For the ANCHORVIVO flavor, the query waits until a nonzero top mic id is set; other
        // flavors query at once.
        if (Spdt.currentFlavor() is ANCHORVIVO) {
            val topMicId = CoreFactory.getCore(IChannelLinkCore::class.java).currentTopMicId
            if (topMicId != 0L) {
                requestVoteInfo()
            }
        } else {
            requestVoteInfo()
        }
    }

    override fun onViewUpdate(info: LiveVoteInfo) {
        MLog.info(TAG, "onViewUpdate: $info")
        // Replies for a channel other than the current top channel are dropped. This can happen
        // when a request finishes after the user has switched rooms or left the channel.
        if (info.sid == ICoreManagerBase.getChannelLinkCore().currentChannelInfo?.topSid) {
            loadEntryInfo(info)
        }
    }

    override fun voteEnd(voteId: Int, endReason: Int) {
        MLog.info(TAG, "voteEnd: $voteId endReason:$endReason")
        val info = currentLiveVoteInfo ?: return
        // Hides the entry only when the ended vote is the one last loaded; if no vote has been
        // loaded, it returns early. The countdown is not disposed here, so its completion still
        // hides the entry and queries again.
        if (voteId == info.id) {
            val view = getView()
            if (view != null) {
                if (view.visibility != View.GONE) {
                    view.visibility = View.GONE
                }
            }

        }
    }

    override fun onVoteProgressUpdate(info: LiveVoteInfo) {

    }

    /**
     * The running countdown; each loadEntryInfo call replaces it, and onDestroy disposes it.
     */
    private var countTimeDisposable: Disposable? = null

    private fun loadEntryInfo(liveVoteInfo: LiveVoteInfo) {
        // The info is stored even when it has expired, so voteEnd can still match its id. When
        // expiredRemaining is zero or negative, the entry is hidden, and neither a countdown nor
        // the detail view is started.
        currentLiveVoteInfo = liveVoteInfo
        if (liveVoteInfo.expiredRemaining <= 0) {
            getView()?.run {
                if (visibility != View.GONE) {
                    visibility = View.GONE
                }
            }
            return
        } else {
            getView()?.run {
                if (visibility != View.VISIBLE) {
                    visibility = View.VISIBLE
                }
            }
        }
        getView()?.findViewById<TextView>(R.id.tv_title)
                ?.text = "投票中"
        val endTime = liveVoteInfo.expiredRemaining
        // Disposing the previous countdown first leaves only one timer writing to the label.
        countTimeDisposable?.dispose()
        // The timer ticks on the io scheduler and updates the label on the main thread. For
        // example, with expiredRemaining 3, interval emits 0, 1, 2 and 3 (take 4), which map to 3,
        // 2, 1 and 0. The label therefore reads 3s right away, then counts down to 0s one second
        // at a time.
        countTimeDisposable = Observable.interval(0, 1, TimeUnit.SECONDS, Schedulers.io())
                .take(endTime + 1L)
                .map { t: Long -> endTime - t }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { MLog.error(TAG, it) }
                .doOnNext { t: Long ->
                    getView()?.findViewById<TextView>(R.id.tv_hit_txt)
                            ?.text = t.toString() + "s"
                }
                .doOnComplete {
                    MLog.info(TAG, "doOnComplete")
                    getView()?.run {
                        if (visibility != View.GONE) {
                            visibility = View.GONE
                        }
                    }
                    // After the countdown ends, the entry is hidden and a fresh query is made; a
                    // reply with time remaining shows it again.
                    requestVoteInfo()
                }
                .subscribe()
        // Each loaded vote with time left is passed to the same hook that a tap calls with null.
        showVoteDetailView(liveVoteInfo)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown and every RxBus handler, so none of them touch the view after it is
        // destroyed.
        countTimeDisposable?.dispose()
        compositeDisposable.clear()
    }

    companion object {
        const val TAG = "LiveVoteComponent"
    }
}
