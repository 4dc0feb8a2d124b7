/*
 * Builds an exercise-screen header with a banner, three shortcut links and an exam filter. On load
 * it fetches the left category list, checks the first entry and loads that entry's right-hand
 * items. The first right item is then pushed through the dialog's own selection callback, so the
 * label, the stored id and mRightClick update as if the user had picked it. The shared filter
 * dialog reloads the right list when a left entry is clicked.
 */
package com.dortavo.zhongzhiedu.weiget.headview

import android.content.Context
import android.view.View
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseView
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.IndexBannerBean
import com.dortavo.zhongzhiedu.ui.exercise.ErrorQuestionActivity
import com.dortavo.zhongzhiedu.ui.exercise.OnlineTestActivity
import com.dortavo.zhongzhiedu.weiget.dialog.ExerciseFilterDialog
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.head_exercise.view.*

class ExerciseHeadView(context: Context, var mRightClick: (coursePackageId:Int) -> Unit) : BaseView(context) {

    /**
     * 选中的考试id
     */
    private var coursePackageId = 0

    override fun inflaterLayout(): Int? = R.layout.head_exercise

    // Created on first access and reused by both initData and the filter tap, so adapters filled
    // before the popup opens are the ones it shows.
    private val classifyDialog : ExerciseFilterDialog by lazy {
        ExerciseFilterDialog(
            mContext,
            { name -> rxScope({ refreshChildData(name) }, true) }
        ) { id, name ->
            coursePackageId = id!!
            tv_fliter.text = name
            mRightClick(coursePackageId)
        }
    }

    override fun initView(view: View?) {
        super.initView(view)
        ovalBg.setShader()
    }

    override fun initData() {
        super.initData()
        //向banner中添加假截图
        bannerView.bannerView?.refreshData(
            arrayListOf(
                IndexBannerBean(
                localpic = R.drawable.ic_test
            )
            )
        )

        //获取考试
        rxScope({
            val bean = Api.requestIndexClassifyChildName()
            if (bean.list.isNotEmpty()) {
                bean.list[0].check = true
                classifyDialog.leftAdapter.setNewData(bean.list)
                // Passing true makes refreshChildData auto-select the first right item.
                refreshChildData(bean.list[0].name, true)
            }
        })
    }

    // A null name is sent as an empty string; only the first load checks and selects an item,
    // while later calls just replace the right list and keep the previous id.
    private suspend fun refreshChildData(name: String?, isFirst: Boolean = false){
        //获取考试类型
        val pagerBean = Api.requestList(
            1,
            name = name ?: ""
        )
        if (isFirst){
            if (pagerBean.list.isNotEmpty()) {
                classifyDialog.mRightClick(
                    pagerBean.list[0].id,
                    pagerBean.list[0].name
                )
                pagerBean.list[0].isCheck = true
                classifyDialog.rightAdapter.setNewData(pagerBean.list)
            }
        }
        else
            classifyDialog.rightAdapter.setNewData(pagerBean.list)

    }

    /**
     * 忽略1秒内的重复点击
     */
    private inline fun View.setOnSafeClickListener(crossinline onClick: () -> Unit) {
        // Captured per view, so each listener keeps its own timer.
        var lastClick = 0L
        setOnClickListener {
            val interval = System.currentTimeMillis() - lastClick
            lastClick = System.currentTimeMillis()
            // Taps at 0 ms and 600 ms give 600, so the second is dropped; lastClick still moves,
            // so a tap at 1400 ms is dropped too.
            if (interval < 1000L) return@setOnClickListener
            onClick()
        }
    }

    override fun initListener() {
        super.initListener()
        //错题本
        tv_error.setOnSafeClickListener {
            // The selected coursePackageId stays 0 until an exam is chosen.
            ErrorQuestionActivity.startAction(mContext,"错题本",coursePackageId)
        }
        //题目收藏
        tv_collect.setOnSafeClickListener {
            ErrorQuestionActivity.startAction(mContext,"题目收藏",coursePackageId)
        }
        //最近练习
        tv_recent.setOnSafeClickListener {
            ErrorQuestionActivity.startAction(mContext,"最近练习",coursePackageId)
        }
        //考试分类选择
        tv_fliter.setOnSafeClickListener {
            XPopup.Builder(mContext)
                .atView(tv_fliter)
                .asCustom(classifyDialog)
                .show()
        }
        //在线模考
        bannerView.setClickListener {
            OnlineTestActivity.startAction(mContext)
        }
    }
}
