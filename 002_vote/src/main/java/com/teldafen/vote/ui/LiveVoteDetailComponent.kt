/*
 * Shows a full-width dialog anchored to the bottom with details of a live vote, which arrives as a
 * JSON argument. newInstance stores the JSON, and onViewCreated parses it into a LiveVoteInfo and
 * hands it to loadVoteInfo. There a controller is chosen by vote type, built once from the
 * inflated view and then cached. Vote-end and option-update calls that arrive through the view
 * interface are forwarded to that controller. The dialog dismisses itself if no controller can be
 * built, and when multi-window mode turns on.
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
import com.yy.mobile.util.DeepColorUtils
import com.yy.mobile.util.log.MLog

import io.reactivex.functions.Consumer

open class LiveVoteDetailComponent : MvpDialogFragment<LiveVoteDetailPresent, ILiveVoteDetailView>(), ILiveVoteDetailView {


    companion object {

        /**
         * The JSON string is only read back in onViewCreated; an empty string skips parsing, so
         * loadVoteInfo never runs and no controller is made.
         */
        fun newInstance(data:String):LiveVoteDetailComponent{
            return LiveVoteDetailComponent().apply {
                val bundle = Bundle()

                bundle.putString(ARG_JSON_DATA,data)
                arguments = bundle
            }
        }


        const val TAG = "LiveVoteDetailComponent"
        const val ARG_JSON_DATA = "arg_json_data"
    }

    override fun createPresenter() = LiveVoteDetailPresentImpl()

    /**
     * Stays null until the activity, the vote info and the view all exist; once set, it is reused
     * for the fragment's lifetime even if new vote info is loaded.
     */
    private var currentController: IVoteDetailController? = null

    private var currentLiveVoteInfo: LiveVoteInfo? = null



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        // Broadcasts are registered before any view exists, so voteEnd or updateVoteInfo calls
        // that arrive this early find no vote info and getController returns null, which makes
        // them no-ops.
        getPresenter().registerBroadcasts()
    }

    /**
     * Builds the controller lazily. For example, a VOTE_NORMAL_TYPE vote with its view inflated
     * yields a NormalVoteVoteDetailController, which is cached. An unknown type, a missing view or
     * a missing activity returns null and leaves nothing cached, so a later call retries.
     */
    private fun getController():IVoteDetailController?{
        if (currentController == null){
            val fragAct = activity
            val voteInfo = currentLiveVoteInfo
            if (fragAct!=null && voteInfo!=null){
                // 1: normal vote, 2: assignation vote
                when(voteInfo.type){
                    LiveVoteInfo.VOTE_NORMAL_TYPE->{
                        view?.apply {
                                currentController = NormalVoteVoteDetailController(this@LiveVoteDetailComponent,this)
                            }
                        }


                    LiveVoteInfo.VOTE_ASSIGNATION_TYPE->{
                        view?.apply {
                            currentController = AssignationVoteVoteDetailController(this@LiveVoteDetailComponent, this)
                        }

                    }else->return currentController

                    }
                }
            }

        return currentController
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        if (window != null) {
            window.setWindowAnimations(R.style.DialogAnimation)
            window.setBackgroundDrawableResource(R.color.transparent)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // navigationBarColor only exists from API 21, hence the version check.
                window.navigationBarColor = window.context.resources.getColor(R.color.transparent)
            }
            window.setGravity(Gravity.BOTTOM)
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DeepColorUtils.setNightMode(view, 0)

        // controller 里面操作ui,所以得在onViewCreated 之后
        arguments?.apply {
            // The empty-string default plus takeIf means a missing or blank argument does nothing.
            getString(ARG_JSON_DATA,"")?.takeIf { it.isNotEmpty() }?.apply {
                Gson().fromJson(this,LiveVoteInfo::class.java).apply {
                    loadVoteInfo(this)
                }
            }
        }

        activity?.apply {
            // Binding to DESTROY_VIEW ends this subscription together with the view, not the
            // fragment.
            MultiWindowViewModel.get(this).registerV2().compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe(object : Consumer<MultiWindowViewModel.MultiWindowChangeInfo> {
                override fun accept(rsp: MultiWindowViewModel.MultiWindowChangeInfo) {
                    // 多窗口状态变化，关闭弹窗
                    if (rsp.multiWindowStatus) {
                        if(isVisible){
                            // The state-loss variant lets the dismissal go through even if the
                            // activity has already saved its state.
                            dismissAllowingStateLoss()
                        }
                    }
                }

            })
        }


    }


    private fun loadVoteInfo(voteInfo: LiveVoteInfo) {
        currentLiveVoteInfo = voteInfo
        // The info is stored first because getController reads currentLiveVoteInfo to pick the
        // controller type.
        getController()?.loadVoteInfo(voteInfo)
        // This second call returns the cached controller. It is null only when the type was
        // unknown or the view was missing, and then the dialog closes.
        if (getController() ==null){
            dismissAllowingStateLoss()
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_vote_detail, container, false)
    }

    override fun voteEnd(voteId: Int, endReason: Int) {

        MLog.info(TAG,"voteEnd: "+voteId+" endReason:"+endReason)
        getController()?.apply {
            voteEnd(voteId,endReason)
        }


    }

    override fun updateVoteInfo(voteId: Int, datas: MutableList<LiveVoteInfoOption>?) {

        MLog.info(TAG,"updateVoteInfo# voteId: "+voteId+" datas:"+datas)
        getController()?.apply {
            updateVoteInfo(voteId,datas)
        }
    }

    override fun getHostActivity(): Activity?{
        return activity
    }

    override fun dismissHost() {
        dismissAllowingStateLoss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // After onDestroyView the view is null, so this only cleans up an existing controller and
        // never builds a new one.
        getController()?.onDestroy()
    }
}
