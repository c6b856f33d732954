/*
 * A full-screen, bottom-anchored dialog that shows the details of one live vote. The vote arrives
 * as a JSON string in the arguments, and onViewCreated parses it with Gson and hands it to
 * loadVoteInfo. loadVoteInfo stores the vote and lazily builds a controller that matches the vote
 * type. Later vote updates and vote-end events reach this class through the ILiveVoteDetailView
 * methods, and it forwards them to that controller. If no controller can be built, the dialog
 * dismisses itself; it also closes when the activity enters multi-window mode.
 */
package com.teldafen.vote.ui

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.google.gson.Gson
import com.trello.rxlifecycle2.android.FragmentEvent
import com.teldafen.vote.R
import com.teldafen.vote.dot.LiveVoteInfo
import com.teldafen.vote.dot.LiveVoteInfoOption
import com.teldafen.vote.presenter.LiveVoteDetailPresent
import com.teldafen.vote.presenter.LiveVoteDetailPresentImpl
import com.teldafen.vote.ui.detail.AssignationVoteVoteDetailController
import com.teldafen.vote.ui.detail.IVoteDetailController
import com.teldafen.vote.ui.detail.NormalVoteVoteDetailController
import com.yy.mobile.mvp.MvpDialogFragment
import com.yy.mobile.ui.activity.MultiWindowViewModel
import com.yy.mobile.ui.activity.MultiWindowViewModel.MultiWindowChangeInfo
import com.yy.mobile.util.log.MLog
import io.reactivex.functions.Consumer

class LiveVoteDetailComponent : MvpDialogFragment<LiveVoteDetailPresent, ILiveVoteDetailView>(), ILiveVoteDetailView {

    companion object {
        const val ARG_JSON_DATA = "arg_json_data"
        const val TAG = "LiveVoteDetailComponent"
        /**
         * The JSON string is stored under ARG_JSON_DATA, and onViewCreated reads it back once the
         * view exists.
         */
        fun newInstance(data: String) = LiveVoteDetailComponent().apply {
            arguments = Bundle().apply {
                putString(ARG_JSON_DATA, data)
            }
        }
    }

    override fun createPresenter() = LiveVoteDetailPresentImpl()

    /**
     * Built at most once by getController and reused after that; it stays null until vote info, an
     * attached activity and a created view are all present.
     */
    private var currentController: IVoteDetailController? = null

    private var currentLiveVoteInfo: LiveVoteInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        presenter.registerBroadcasts()
    }

    /**
     * Builds the controller lazily, picking the class from the vote type. Any other type, or a
     * missing view, leaves the result null. Once a controller exists it is returned as it is, even
     * if currentLiveVoteInfo changes later.
     */
    private fun getController(): IVoteDetailController? {
        if (currentController == null && activity != null) {
            currentLiveVoteInfo?.let {
                when (it.type) {
                    // normal vote
                    LiveVoteInfo.VOTE_NORMAL_TYPE -> {
                        currentController = view?.let { view ->
                            NormalVoteVoteDetailController(this, view)
                        }
                    }
                    // assignation vote
                    LiveVoteInfo.VOTE_ASSIGNATION_TYPE -> {
                        currentController = view?.let { view ->
                            AssignationVoteVoteDetailController(this, view)
                        }
                    }
                }
            }
        }
        return currentController
    }

    /**
     * Makes the dialog cancel on an outside tap, use a transparent background, sit at the bottom,
     * take the full width and wrap its height. The navigation bar colour is set only from Lollipop
     * on, the first level with that window API.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            setCanceledOnTouchOutside(true)
            window?.apply {
                setWindowAnimations(R.style.DialogAnimation)
                setBackgroundDrawableResource(R.color.transparent)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    setNavigationBarColor(context.resources.getColor(R.color.transparent))
                }
                setGravity(Gravity.BOTTOM)
                setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing or empty argument skips loading completely, so loadVoteInfo never runs and the
        // dialog stays open with no controller.
        arguments?.getString(ARG_JSON_DATA, "")?.takeIf { it.isNotEmpty() }?.let {
            val info = Gson().fromJson(it, LiveVoteInfo::class.java)
            loadVoteInfo(info)
        }

        activity?.let {
            // The subscription lasts until DESTROY_VIEW. When multi-window turns on, a visible
            // dialog is dismissed with state loss allowed, because the event can arrive after the
            // state has been saved.
            MultiWindowViewModel.get(it).registerV2()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(Consumer<MultiWindowChangeInfo> { rsp ->
                    if (rsp.multiWindowStatus) {
                        if (this@LiveVoteDetailComponent.isVisible) {
                            this@LiveVoteDetailComponent.dismissAllowingStateLoss()
                        }
                    }
                })
        }
    }

    /**
     * The info must be stored before getController runs, because getController reads it to choose
     * the controller. The second getController call returns the cached controller; null here means
     * an unknown type or no view or activity, so the dialog closes.
     */
    private fun loadVoteInfo(info: LiveVoteInfo) {
        currentLiveVoteInfo = info
        getController()?.loadVoteInfo(info)
        if (getController() == null) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_vote_detail, container, false)
    }

    /**
     * If this is called before a controller exists and one cannot yet be built, getController
     * returns null and the event is dropped.
     */
    override fun voteEnd(voteId: Int, endReason: Int) {
        MLog.info(TAG, "voteEnd: $voteId endReason:$endReason")
        getController()?.voteEnd(voteId, endReason)
    }

    override fun updateVoteInfo(voteId: Int, datas: MutableList<LiveVoteInfoOption>?) {
        MLog.info(TAG, "updateVoteInfo# voteId: $voteId datas:$datas")
        getController()?.updateVoteInfo(voteId, datas)
    }

    override fun getHostActivity(): Activity? {
        return activity
    }

    /**
     * This uses dismissAllowingStateLoss so it does not throw when the state has already been
     * saved.
     */
    override fun dismissHost() {
        dismissAllowingStateLoss()
    }

    /**
     * Tells the controller, if one was built, that the host is being destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        getController()?.onDestroy()
    }
}
