/*
 * Shows the user's study plans in a pull-to-refresh list, opens the add screen from the title
 * bar's right button, and deletes a plan after a confirm dialog. getList loads the plans on every
 * onResume and on pull-to-refresh, and passes them to the adapter. After a deletion the list is
 * set back to refreshing. StudyPlanListAdapter renders each plan and calls back into getWeek to
 * format its weekday codes.
 */
package com.dortavo.zhongzhiedu.ui.studyplan

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import com.android.peiwan.baseview.BaseTitleActivity
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.utils.finishRefreshLoadMore
import com.lxj.xpopup.XPopup
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.toast
import com.wuyr.activitymessenger.putExtras
import me.jingbin.library.ByRecyclerView

/**
 *    学习计划列表
 */
class StudyPlanListActivity : BaseTitleActivity() {

    /**
     * Lazy, so the adapter is created on first use. It holds this activity so rows can call
     * getWeek.
     */
    private val mAdapter by lazy { StudyPlanListAdapter(this) }

    override fun inflaterLayout(): Int? {
        return R.layout.activity_study_plan_list
    }

    companion object
    {
        fun startAction(context: Context) {
            context.startActivity(Intent(context, StudyPlanListActivity::class.java).putExtras())
        }
    }
    
    /**
     * Turns a comma-separated list of day codes "0" to "6" into weekday labels, each followed by a
     * space. For example, "0,2" gives "周一 周三 ". Codes outside that set are skipped, so empty input
     * yields "", and repeated codes repeat their label.
     */
    fun getWeek(input:String):String
    {
        var re = ""
        input.split(",").forEach {
            when (it) {
                "0" -> re += "周一 "
                "1" -> re += "周二 "
                "2" -> re += "周三 "
                "3" -> re += "周四 "
                "4" -> re += "周五 "
                "5" -> re += "周六 "
                "6" -> re += "周日 "
            }
        }

        return re
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        titleBar.setRightTitle("添加")
        findViewById<ByRecyclerView>(R.id.byRecyclerView)?.run {
            addHeaderView(ViewStub(this@StudyPlanListActivity))
                addItemDecoration(Mirivo.getItemDecoration(height = R.dimen.dp_10))
            setOnRefreshListener {
                getList()
            }

            // Fires for child views the adapter registers with addOnClickListener, which is
            // textView86 in each row.
            setOnItemChildClickListener { _, position ->
                // The plan is read at click time, so a reload while the dialog is open cannot
                // change which plan is deleted.
                val id = mAdapter.data[position].id.toString()
                XPopup.Builder(this@StudyPlanListActivity)
                    .asConfirm("提示", "确定删除该学习计划？") {
                        // The toast and the refresh come after the delete call inside rxScope, so
                        // they follow its return.
                        rxScope {
                            Api.requestStudyPlanDel(id)
                            toast("已删除")
                            this@StudyPlanListActivity.findViewById<ByRecyclerView>(R.id.byRecyclerView).setRefreshing(true)
                        }


                    }
                    .show()

            }


            setAdapter(mAdapter)


        }
    }

    /**
     * Reloading here also refreshes the list when coming back from the add screen.
     */
    override fun onResume() {
        super.onResume()
        getList()
    }

    private fun getList()
    {
        rxScope {
            val plans = Api.requestStudyPlanList()
            mAdapter.finishRefreshLoadMore(plans.list)
        }
    }

    override fun initData() {
        super.initData()
    }

    override fun initListener() {
        super.initListener()
        // 1 秒内的重复点击被忽略
        var lastClick = 0L
        // lastClick is updated even for ignored taps, so the one-second gap counts from the latest
        // tap. Taps at 0, 800 and 1600 ms open the add screen only once, because both later taps
        // see an interval of 800.
        titleBar.rightView.setOnClickListener(View.OnClickListener {
            val interval = System.currentTimeMillis() - lastClick
            lastClick = System.currentTimeMillis()
            if (interval < 1000L) {
                return@OnClickListener
            }
            StudyPlanAddActivity.startAction(this)
        })
    }

    override fun setTitle(): String {
        return "学习计划"
    }
}
