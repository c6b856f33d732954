/*
 * Runs a single-choice rating vote panel: the constructor reveals a ViewStub and looks up its
 * views, and loadVoteInfo caches the vote, binds the title and submit button, builds one tile per
 * option once the container is laid out, and, when a host activity exists, starts a per-second
 * countdown that dismisses the host at zero. Clicking a tile stores it as a tag on the option
 * container, and the submit handler reads that tag and sends the vote through ILiveVoteCore on an
 * io thread, updating the button on the main thread. updateVoteInfo and voteEnd act only on pushes
 * for the cached vote id, and onDestroy stops the countdown and pending submissions.
 */
package com.teldafen.vote.ui.detail

import android.content.res.Resources
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.TextView
import com.teldafen.vote.R
import com.teldafen.vote.R.id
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
import org.jetbrains.anko.toast
import java.util.concurrent.TimeUnit

class AssignationVoteVoteDetailController(val host: ILiveVoteDetailView, private val rootView: View) :
    IVoteDetailController {

    /**
     * Shared state for the whole controller: canVote reads its voteRemainingAmount, a successful
     * submit decrements it, and updateVoteInfo writes vote counts into its options.
     */
    internal var liveVoteInfo: LiveVoteInfo? = null

    private var timeSecondHit: TextView? = null
    private var timeMinuteHit: TextView? = null

    private var title: TextView? = null
    private var submitButton: TextView? = null

    internal var optionRoot: LinearLayout? = null

    /**
     * Holds in-flight submissions so onDestroy can drop them; clear() leaves the container
     * reusable, unlike dispose().
     */
    var voteSubmitDisposables: CompositeDisposable = CompositeDisposable()

    override fun loadVoteInfo(info: LiveVoteInfo) {
        // The cache must be set first, because canVote reads it while the button state and the
        // tile click listeners are chosen.
        liveVoteInfo = info
        loadAssignationVoteTypeInfo(info)


    }


    override fun onDestroy() {
        countTimeDisposable?.dispose()
        voteSubmitDisposables.clear()
    }

    init {
        //这里重新设置可见
        rootView.findViewById<ViewStub>(id.assignation_vote_root).let {
            if (it.visibility != View.VISIBLE) {
                it.visibility = View.VISIBLE
            }
        }

        title = rootView.findViewById(id.assignation_vote_title)
        submitButton = rootView.findViewById(id.assignation_vote_submit)
        timeSecondHit = rootView.findViewById(id.assignation_vote_time_second_hit)
        timeMinuteHit = rootView.findViewById(id.assignation_vote_time_minute_hit)

        optionRoot = rootView.findViewById(id.assignation_option_root)
    }


    /**
     * Only cached options whose id matches an incoming option get the new voteNum; options missing
     * from datas keep their old count, a null datas changes nothing, and no view is refreshed
     * here.
     */
    override fun updateVoteInfo(voteId: Int, datas: MutableList<LiveVoteInfoOption>?) {
        //先更新缓存的数据
        liveVoteInfo?.run {
            if (id == voteId) {
                options?.run {
                    //保留原来的关系
                    forEach { option ->
                        datas?.forEach { newInfoOption ->
                            if (option.id == newInfoOption.id) {
                                option.voteNum = (newInfoOption.voteNum)
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Dismisses the host only when the ended vote is the cached one; endReason is not read.
     */
    override fun voteEnd(voteId: Int, endReason: Int) {
        liveVoteInfo?.let {
            if (voteId == it.id) {
                host.dismissHost()
            }
        }
    }


    private fun loadAssignationVoteTypeInfo(info: LiveVoteInfo) {
        title?.text = info.title
        // Checks run in order: login, then network, then channel, top mic id and uid, and each
        // failed check stops the click.
        submitButton?.setOnClickListener {
            //查询登录态
            if (!LoginUtil.isLogined()) {
                //非登录态下需要拉起登录
                LoginUtil.showLoginDialog(host.hostActivity)
                return@setOnClickListener
            }

            // When there is no host activity, the network check is skipped rather than failing.
            host.hostActivity?.run {
                if (!NetworkUtils.checkNetToast(this)) {
                    return@setOnClickListener
                }
            }


            val channelInfo = ICoreManagerBase.getChannelLinkCore().currentChannelInfo
            val aid =
                CoreFactory.getCore(IChannelLinkCore::class.java).currentTopMicId
            // The submit button is enabled only by a tile click, which is also when
            // handleAssignationVoteViewClick stores this tag.
            val curSelectedView = optionRoot?.getTag(id.assignation_view_clicked_tag) as View
            val option = curSelectedView.getTag(id.assignation_view_data_tag) as LiveVoteInfoOption
            // If the channel info is missing or the top mic id or uid is zero, the click ends
            // without any message.
            if (channelInfo != null && aid != 0L && LoginUtil.getUid() != 0L) {
                liveVoteInfo?.let { voteInfo ->
                    voteSubmitDisposables.add(CoreFactory.getCore(ILiveVoteCore::class.java).doVote(voteInfo.id, option.id, LoginUtil.getUid(), channelInfo.topSid, aid)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Action {
                            // On success the button is disabled and the remaining count drops, for
                            // example from 1 to 0, after which canVote is false and tile listeners
                            // ignore clicks.
                            changeAssignationVoteSubmitButtonStatus("你已评分", false)
                            liveVoteInfo?.run {
                                voteRemainingAmount--
                            }
                            host.hostActivity?.let { activity ->
                                activity.toast("投票成功！")
                            }
                        }, Consumer {
                            // VoteError failures get no generic toast here; every other error
                            // shows the failure toast.
                            if (it !is VoteError) {
                                host.hostActivity?.let { activity ->
                                    activity.toast("投票失败！")
                                }
                            }
                        })
                    )
                }
            }
        }

        // The button starts disabled in both cases, and only a tile click enables it.
        if (canVote()) {
            changeAssignationVoteSubmitButtonStatus("提交", false)
        } else {
            changeAssignationVoteSubmitButtonStatus("你已评分", false)
        }


        info.options?.let { list ->
            if (list.isNotEmpty()) {
                //可以继续
                optionRoot?.post {
                    optionRoot!!.removeAllViews()
                    val context = host.hostActivity ?: return@post
                    val metrics = Resources.getSystem().displayMetrics


                    optionRoot!!.run {
                        // With width 1080px, density 3 and 5 options: showWidth = 1080 - 6*2*3 =
                        // 1044, childWidth = (1044 - 24)/5 = 204, childHeight = 204*76/63 ≈ 246.
                        val showWidth = width - ((list.size + 1) * 2 * metrics.density)

                        val childWidth = (showWidth - (4 * 2 * metrics.density)) / list.size
                        val childHeight = (childWidth * 76) / 63
                        val normalMarginTop = (18 * metrics.density).toInt()
                        list.forEachIndexed { index, option ->
                            val childView = LayoutInflater.from(context).inflate(R.layout.live_vote_assignation_list_item_view, null)
                            childView.layoutParams = LinearLayout.LayoutParams(childWidth.toInt(), childHeight.toInt())
                            //设置margin
                            val layoutParams = childView.layoutParams as LinearLayout.LayoutParams
                            // The first tile gets a 6dp start margin and the others get 2dp, with
                            // 18dp above and below each tile.
                            val marginStart = if (index == 0) (6 * metrics.density).toInt() else (2 * metrics.density).toInt()
                            layoutParams.setMargins(marginStart
                                , normalMarginTop, 0, normalMarginTop)

                            //设置标题
                            val titleTextView = childView.findViewById<TextView>(R.id.tv_title)
                            val hitTextView = childView.findViewById<TextView>(R.id.tv_hit)


                            titleTextView.text = option.name
                            // The hint label is chosen by the option's position, not by its id.
                            hitTextView.text = ASSIGNATION_VOTE_OPTION_CONFIG[index]

                            //设置Tag
                            childView.setTag(R.id.assignation_view_data_tag, option)




                            //设置联动的
                            if (canVote()) {
                                // The listener is attached only if voting is possible at build
                                // time, and canVote is checked again inside it because a submit
                                // can use up the remaining count later.
                                childView.setOnClickListener {
                                    if (canVote()) {
                                        handleAssignationVoteViewClick(it)
                                        changeAssignationVoteSubmitButtonStatus("提交", true)
                                    }
                                }
                            }

                            addView(childView)

                            //设置当前是否选中
                            info.userOptionInfos?.forEach {
                                //剩余次数用完的选项显示为选中
                                if (it.optionRemainingAmount < 1) {
                                    // Options the user has no votes left for are drawn as
                                    // selected; this does not set the clicked tag, so submit still
                                    // needs a fresh click.
                                    if (it.optionId == option.id) {
                                        changeAssignationViewStatus(childView, true)
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }


        host.hostActivity?.let {
            //获取倒计时
            val countTime = info.expiredRemaining
            countTimeDisposable?.dispose()
            // The interval emits 0..countTime, mapped to countTime - it, so a value of 90 shows
            // 01:30 down to 00:00 over 91 ticks before completion dismisses the host; any earlier
            // timer is disposed first so that reloads don't run two countdowns.
            countTimeDisposable = Observable.interval(0, 1, TimeUnit.SECONDS, Schedulers.io())
                .take(countTime + 1L)
                .map { countTime - it }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(Consumer {
                    MLog.error(TAG, it)
                })
                .doOnNext(Consumer {
                    // For example, 125 seconds splits into minute 2 and second 5, shown as 02 and
                    // 05.
                    val minuteValue = it / 60
                    val secondValue = it % 60

                    timeSecondHit?.text = String.format("%02d", secondValue)
                    timeMinuteHit?.text = String.format("%02d", minuteValue)


                })
                .doOnComplete {
                    MLog.info(TAG, "doOnComplete")
                    host.dismissHost()
                }
                .subscribe()
        }

    }

    private var countTimeDisposable: Disposable? = null


    /**
     * Enabled buttons get white text and disabled ones grey text, so the label, the clickability
     * and the colour always change together.
     */
    internal fun changeAssignationVoteSubmitButtonStatus(txt: String, enable: Boolean) {
        submitButton?.text = txt

        submitButton?.isEnabled = enable

        enable.let {
            if (it) {
                submitButton?.setTextColor(Color.WHITE)
            } else {
                submitButton?.setTextColor(Color.parseColor("#999999"))
            }
        }
    }

    @Synchronized
    internal fun handleAssignationVoteViewClick(clickedView: View) {
        val preClickedView = optionRoot?.getTag(id.assignation_view_clicked_tag) as? View
        //将上一个变为取消点击状态
        if (preClickedView != null) {
            changeAssignationViewStatus(preClickedView, false)
        }
        //选中当前点击项
        changeAssignationViewStatus(clickedView, true)
        optionRoot?.setTag(id.assignation_view_clicked_tag, clickedView)
    }

    /**
     * Selected tiles show select_tag with white texts; unselected ones hide it as INVISIBLE,
     * keeping its space so the tile size does not change, and restore the red title and grey hint.
     */
    internal fun changeAssignationViewStatus(view: View, selected: Boolean) {
        if (selected) {
            view.findViewById<View>(id.select_tag).let {
                if (it.visibility != View.VISIBLE) {
                    it.visibility = View.VISIBLE
                }
            }


            view.findViewById<TextView>(id.tv_title).setTextColor(Color.WHITE)
            view.findViewById<TextView>(id.tv_hit).setTextColor(Color.WHITE)
        } else {
            view.findViewById<View>(id.select_tag).let {
                if (it.visibility != View.INVISIBLE) {
                    it.visibility = View.INVISIBLE
                }
            }
            view.findViewById<TextView>(id.tv_title).setTextColor(Color.parseColor("#FFFC4545"))
            view.findViewById<TextView>(id.tv_hit).setTextColor(Color.parseColor("#FF666666"))
        }
    }

    /**
     * Returns false when no vote has been cached yet.
     */
    internal fun canVote(): Boolean {
        return liveVoteInfo?.run {
            voteRemainingAmount > 0
        } ?: false
    }

    companion object {
        /**
         * Log tag used by the countdown's error and completion logging.
         */
        const val TAG = "LiveVoteDetailComponent"
    }

    internal val ASSIGNATION_VOTE_OPTION_CONFIG = listOf("失望", "一般", "还行", "很好", "超赞")
}
