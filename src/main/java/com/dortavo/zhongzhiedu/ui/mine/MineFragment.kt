/*
 * Shows the profile page: avatar, nickname, study hours and ranking, plus entries that each open a
 * screen, or LoginActivity when logged out. On every resume, initData fetches the user from Api,
 * stores it with setUserInfo and posts RefreshUserInfoSuccessEvent. Because isRegisterEventBus
 * returns true, receiveEvent picks that event up and refreshUserInfo redraws the views from
 * getUserInfo. Avatar and nickname edits save through Api and then call initData, so the same path
 * redraws the page after a change.
 */
package com.dortavo.zhongzhiedu.ui.mine

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.android.peiwan.baseview.BaseFragment
import com.blankj.utilcode.util.BarUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseActivity
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.event.RefreshUserInfoSuccessEvent
import com.dortavo.zhongzhiedu.ui.mine.login.LoginActivity
import com.dortavo.zhongzhiedu.ui.studyplan.StudyPlanListActivity
import com.dortavo.zhongzhiedu.weiget.SingleImageView
import com.mirivo.okhttplib.eventbus.REventBus
import com.mirivo.okhttplib.view.roundview.RoundImageView
import java.io.File
import kotlin.jvm.internal.Ref

class MineFragment : BaseFragment() {
    companion object {
        fun getInstance(): MineFragment {
            return MineFragment()
        }
    }

    /**
     * Must stay true, because the redraw after each user fetch arrives only as an event through
     * receiveEvent.
     */
    override fun isRegisterEventBus(): Boolean {
        return true
    }


    override fun initView(view: View) {
        super.initView(view)
        // Fills the views from the stored user info right away, without waiting for a fetch.
        refreshUserInfo()
    }

    /**
     * Reads getUserInfo and fills the four views. With no stored user it falls back to an empty
     * avatar, a login prompt as the name, and zero hours and rank.
     */
    private fun refreshUserInfo() {
        getUserInfo()?.let {
            requireView().findViewById<SingleImageView>(R.id.icon).setImage(it.avatarUrl)
            requireView().findViewById<TextView>(R.id.tv_name).text = it.nickName
            // maxProgressTime is divided by 3600 and shown with one decimal. For example, 5400
            // becomes 1.5 and the text "1.5h"; a missing value gives "0.0h".
            requireView().findViewById<TextView>(R.id.textView129).text =
                "${
                    String.format(
                        "%.1f",
                        (getUserInfo()?.maxProgressTime?.toFloat() ?: 0f) / (60 * 60)
                    )
                }h"
            // The ranking string is parsed as a double and truncated, so "12.0" shows as 12. Text
            // that is not a number leaves the view empty.
            requireView().findViewById<TextView>(R.id.textView132).text =
                getUserInfo()?.ranking?.toDoubleOrNull()?.toInt()?.toString()
        } ?: kotlin.run {
            requireView().findViewById<SingleImageView>(R.id.icon).setImage("")
            requireView().findViewById<TextView>(R.id.tv_name).text = "请登录"
            requireView().findViewById<TextView>(R.id.textView129).text = "0h"
            requireView().findViewById<TextView>(R.id.textView132).text = "0"
        }
    }

    override fun receiveEvent(event: Any) {
        super.receiveEvent(event)
        // initData posts this event after setUserInfo, so the stored info is already the fresh
        // copy here.
        when (event) {
            is RefreshUserInfoSuccessEvent -> {
                refreshUserInfo()
            }

        }
    }

    override fun initListener() {
        super.initListener()
        // A ConstraintLayout Group only lists view ids, so the listener is set on each referenced
        // view to make the whole row clickable. Every group below follows this pattern: when
        // logged in it opens the target screen, otherwise LoginActivity.
        val groupRank = requireView().findViewById<Group>(R.id.groupRank)
        groupRank.referencedIds.forEach {
            groupRank.rootView.findViewById<View>(it).setOnClickListener {
                if (BaseActivity.isLogin()) {
                    Rankctivity.startAction(requireActivity())
                } else {
                    LoginActivity.startAction(requireActivity())
                }
            }
        }

        val group1 = requireView().findViewById<Group>(R.id.group1)
        group1.referencedIds.forEach {
            group1.rootView.findViewById<View>(it).setOnClickListener {
                if (BaseActivity.isLogin()) {
                    MedalActivity.startAction(requireActivity())
                } else {
                    LoginActivity.startAction(requireActivity())
                }
            }
        }
        val group2 = requireView().findViewById<Group>(R.id.group2)
        group2.referencedIds.forEach {
            group2.rootView.findViewById<View>(it).setOnClickListener {
                if (BaseActivity.isLogin()) {
                    StudyPlanListActivity.startAction(requireActivity())
                } else {
                    LoginActivity.startAction(requireActivity())
                }
            }
        }
        val group3 = requireView().findViewById<Group>(R.id.group3)
        group3.referencedIds.forEach {
            group3.rootView.findViewById<View>(it).setOnClickListener {
                if (BaseActivity.isLogin()) {
                    NoticeActivity.startAction(requireActivity())
                } else {
                    LoginActivity.startAction(requireActivity())
                }
            }
        }
        val group4 = requireView().findViewById<Group>(R.id.group4)
        group4.referencedIds.forEach {
            group4.rootView.findViewById<View>(it).setOnClickListener {
                if (BaseActivity.isLogin()) {
                    FeedbackActivity.startAction(requireActivity())
                } else {
                    LoginActivity.startAction(requireActivity())
                }
            }
        }
        val group5 = requireView().findViewById<Group>(R.id.group5)
        group5.referencedIds.forEach {
            group5.rootView.findViewById<View>(it).setOnClickListener {
                if (BaseActivity.isLogin()) {
                    SettingActivity.startAction(requireActivity())
                } else {
                    LoginActivity.startAction(requireActivity())
                }
            }
        }
        val group6 = requireView().findViewById<Group>(R.id.group6)
        group6.referencedIds.forEach {
            group6.rootView.findViewById<View>(it).setOnClickListener {
                if (BaseActivity.isLogin()) {
                    CourseCollectActivity.startAction(requireActivity())
                } else {
                    LoginActivity.startAction(requireActivity())
                }
            }
        }

        // Each listener gets its own LongRef, so the debounce timers of the edit icon and the name
        // text are independent.
        requireView().findViewById<ImageView>(R.id.iv_edit)
            .setOnClickListener(NicknameEditListener(Ref.LongRef(), this))

        requireView().findViewById<SingleImageView>(R.id.icon)
            .setImageViewSize(R.dimen.dp_70, R.dimen.dp_70)
        requireView().findViewById<SingleImageView>(R.id.icon).imageView.setType(RoundImageView.TYPE_CIRCLE)
        // it is the selected image path. The image is shown at once and then uploaded; the first
        // returned path is saved as the avatar, and initData reloads the user to redraw the page.
        requireView().findViewById<SingleImageView>(R.id.icon).setOnSelectListener {
            requireView().findViewById<SingleImageView>(R.id.icon).setImage(it)
            rxScope {
                val list = Api.requestUpFile(arrayListOf(File(it)))
                val iconUrl = list[0].path.toString()
                Api.requestSavePersonalInfo(avatarPath = iconUrl)
                initData()
            }
        }
        // This has an effect only when logged out; a logged-in tap does nothing.
        requireView().findViewById<TextView>(R.id.tv_name)
            .setOnClickListener(LoginRequiredListener(Ref.LongRef(), this))
    }

    override fun onResume() {
        super.onResume()
        // true为黑色的字体，false为白色的字体
        BarUtils.setStatusBarLightMode(requireActivity(), false)
        initData()
    }

    // This runs on every resume, so coming back from LoginActivity shows the edit button and
    // reloads the user; a saved avatar or nickname reloads it too.
    override fun initData() {
        super.initData()
        // isLogin is checked again on each call, so the edit icon appears or hides to match the
        // current session.
        if (BaseActivity.isLogin()) {
            requireView().findViewById<ImageView>(R.id.iv_edit).visibility = View.VISIBLE
            rxScope {
                Api.requestUserInfo().let {
                    setUserInfo(it)
                    // This fragment receives the event through receiveEvent, which redraws from
                    // the info just stored.
                    REventBus.sendEvent(RefreshUserInfoSuccessEvent())
                }
            }
        } else {
            // Only the edit icon and the two stats are reset here; the avatar and name keep
            // whatever refreshUserInfo last drew.
            requireView().findViewById<ImageView>(R.id.iv_edit).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.textView129).text = "0h"
            requireView().findViewById<TextView>(R.id.textView132).text = "0"
        }
    }

    override fun inflaterLayout(): Int {
        return R.layout.fragment_mine1
    }
}
