/*
 * Shows a course's group-buy section: a price line from the course's groupGold and gold, and a
 * list of open groups loaded by Api.requestGroupPerson, each with its leader's avatar,
 * missing-member count and a countdown. The view stays hidden until init's request succeeds. When
 * a group's userId matches the current user, its row also shows a grid of member avatars and empty
 * slots, plus an invite button that sets goToInvite on the activity-scoped MusicDetailsViewModel.
 * Tapping textView23 in a row either shows a toast or opens ConfirmOrderActivity with that view
 * model's dataDetails and data and the group's id.
 */
package com.dortavo.zhongzhiedu.weiget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import cn.iwgang.countdownview.CountdownView
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.TimeUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseView
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.Course
import com.dortavo.zhongzhiedu.model.bean.GroupPerson
import com.dortavo.zhongzhiedu.model.bean.GroupPersonBean
import com.dortavo.zhongzhiedu.model.viewmodel.MusicDetailsViewModel
import com.dortavo.zhongzhiedu.ui.mine.ConfirmOrderActivity
import com.dortavo.zhongzhiedu.utils.finishError
import com.dortavo.zhongzhiedu.utils.finishRefreshLoadMore
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.glide
import com.mirivo.okhttplib.utils.toast
import de.hdodenhof.circleimageview.CircleImageView
import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter

class TeamView(context: Context, attributeSet: AttributeSet) : BaseView(context, attributeSet) {

    override fun inflaterLayout(): Int? = R.layout.view_team

    /**
     * Scoped to mActivity, so the same MusicDetailsViewModel instance is shared with whatever else
     * in that activity asks for it. Lazy, so mActivity must be set before the first access.
     */
    val viewModel by lazy {
        ViewModelProvider(mActivity).get(MusicDetailsViewModel::class.java)
    }

    override fun initView(view: View?) {
        super.initView(view)
        // Hidden from the start; only the success branch in init makes it visible, so a failed
        // request leaves the section hidden.
        visibility = View.GONE

        findViewById<ByRecyclerView>(R.id.byRecyclerView)?.apply {
            addItemDecoration(Mirivo.getItemDecoration())

            mAdapter = object : BaseRecyclerAdapter<GroupPersonBean>(R.layout.item_view_team) {
                override fun bindView(
                    holder: BaseByViewHolder<GroupPersonBean>,
                    bean: GroupPersonBean,
                    position: Int
                ) {
                    holder.apply {
                        (getView<CircleImageView>(R.id.imageView9)).glide(bean.avatarUrl)
                        setText(R.id.tv_people, "还差${bean.needPersons}人成团")
                        setText(R.id.tv_nickname, "团长：${bean.nickName}")
                        addOnClickListener(R.id.textView23)

                        // Duration is the remainingTime string parsed to epoch millis minus now;
                        // an end time ten minutes ahead gives 600000 ms.
                        getView<CountdownView>(R.id.cv_countdownView)
                            .start(TimeUtils.string2Millis(bean.remainingTime) - System.currentTimeMillis())

                        // setForegroundColor styles only the span appended just before it, so only
                        // the needPersons number is orange.
                        SpanUtils.with(getView<TextView>(R.id.tv_peoplenum))
                            .append("再邀请")
                            .append("${bean.needPersons}")
                            .setForegroundColor(Color.parseColor("#FE9700"))
                            .append("个名额 剩余")
                            .create()

                        // A null userInfo or a different id means the group is not the user's own.
                        fun initCheck() =
                            if (userInfo != null && userInfo?.id == bean.userId) View.VISIBLE else View.GONE

                        if (initCheck() == View.VISIBLE) {
                            // Rows are recycled, so both branches set ll_mySelfTeam explicitly;
                            // otherwise a reused row could keep the own-group block from an
                            // earlier bind.
                            setGone(R.id.ll_mySelfTeam, true)

                            val byRecyclerView =
                                getView<ByRecyclerView>(R.id.byRecyclerView_children)

                            // Own group only. One empty GroupPerson slot is added for each of the
                            // needPersons places still open. For example, 2 members with 3 needed
                            // gives 3 slots and 5 entries; with none needed, no slot. The slots are
                            // added to bean.list itself, not to a copy.
                            val needPersons = bean.needPersons

                            // Pad the member list with empty slots for the places still open
                            repeat(needPersons) {
                                bean.list.add(GroupPerson())
                            }

                            // One column per entry puts every member and empty slot on a single
                            // row; 5 entries give 5 columns.
                            byRecyclerView.layoutManager =
                                GridLayoutManager(mContext, bean.list.size)

                            byRecyclerView.adapter = object :
                                BaseRecyclerAdapter<GroupPerson>(
                                    R.layout.item_team_holder,
                                    bean.list
                                ) {
                                override fun bindView(
                                    holder: BaseByViewHolder<GroupPerson>,
                                    bean1: GroupPerson,
                                    position: Int
                                ) {
                                    holder.apply {
                                        val view = getView<CircleImageView>(R.id.iv_team)
                                        // Entries with a null or empty avatarUrl show the
                                        // ic_team_holder drawable; the rest load their avatar
                                        // through glide.
                                        if (bean1.avatarUrl.isNullOrEmpty())
                                            view.setImageResource(R.drawable.ic_team_holder)
                                        else {
                                            view.glide(bean1.avatarUrl)
                                        }
                                    }
                                }
                            }

                            // Clicks within a second of the previous one are ignored
                            var lastClick = 0L
                            getView<TextView>(R.id.tv_invite).setOnClickListener {
                                val interval = System.currentTimeMillis() - lastClick
                                lastClick = System.currentTimeMillis()
                                if (interval < 1000L) return@setOnClickListener
                                // Only signals through the shared view model; whatever observes
                                // goToInvite performs the invite.
                                viewModel.goToInvite.value = true
                            }
                        } else {
                            setGone(R.id.ll_mySelfTeam, false)
                        }
                    }
                }

            }
            adapter = mAdapter

            // i is the tapped row's position; the child click comes from textView23, registered in
            // bindView.
            setOnItemChildClickListener { view, i ->
                if (viewModel.dataDetails.value?.isFree() == true) {
                    "您已购买，去“我的课程”查看".toast()
                } else {
                    // The tapped group's id is force-unwrapped, so a missing item or null id
                    // throws here.
                    ConfirmOrderActivity.startAction(
                        mActivity as Context,
                        viewModel.dataDetails.value,
                        viewModel.data.value,
                        mAdapter?.getItemData(i)?.id!!
                    )
                }
            }
        }
    }

    override fun initListener() {
        super.initListener()
        // Clicks within a second of the previous one are ignored
        var lastClick = 0L
        findViewById<TextView>(R.id.tv_team_rule).setOnClickListener {
            val interval = System.currentTimeMillis() - lastClick
            lastClick = System.currentTimeMillis()
            if (interval < 1000L) return@setOnClickListener
            // A new popup is built on every accepted click, showing R.layout.dialog_team centred.
            XPopup.Builder(mContext).asCustom(object : CenterPopupView(mContext) {
                override fun getImplLayoutId() = R.layout.dialog_team
                override fun onCreate() {
                    super.onCreate()
                    // The close icon keeps its own one-second guard, separate from the one on the
                    // rule button.
                    var lastCloseClick = 0L
                    findViewById<ImageView>(R.id.imageView10).setOnClickListener {
                        val closeInterval = System.currentTimeMillis() - lastCloseClick
                        lastCloseClick = System.currentTimeMillis()
                        if (closeInterval < 1000L) return@setOnClickListener
                        dismiss()
                    }
                }
            }).show()
        }
    }

    /**
     * Assigned in initView and used by the child-click handler and init; it stays null if initView
     * has not run.
     */
    private var mAdapter: BaseRecyclerAdapter<GroupPersonBean>? = null

    /**
     * Builds the price line: groupGold in the sp_30 size, then "积分", a 20-unit space, and gold
     * with a strikethrough. A null data gives the text "null" in the template.
     */
    fun init(data: Course?) {
        SpanUtils.with(findViewById<TextView>(R.id.tv_team_price))
            .append("${data?.groupGold}")
            .setFontSize(Mirivo.getDimension(R.dimen.sp_30).toInt())
            .append("积分")
            .appendSpace(20)
            .append("${data?.gold}积分")
            .setStrikethrough()
            .create()

        rxScope({
            // Only page 1 of the groups is requested.
            val result = Api.requestGroupPerson(data?.id, 1)
            visibility = View.VISIBLE
            // Passes the returned list to the adapter helper after the view is made visible.
            mAdapter?.finishRefreshLoadMore(result.list)
        }) {
            // Error block; the adapter is told the load failed, and visibility is not changed, so
            // the view stays GONE.
            mAdapter?.finishError()
        }
    }

}
