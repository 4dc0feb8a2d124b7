/*
 * Shows a paged list of chapter exercises under an ExerciseHeadView, loaded from
 * Api.requestChapterExercise for one course package. Two triggers feed getData: the header
 * callback, when a course package is picked, and the list's load-more listener. They share pageNum
 * and coursePackageId. The header callback sets the package and resets paging to page 1. Load-more
 * steps pageNum forward, and a failed request steps it back.
 */
package com.dortavo.zhongzhiedu.ui.exercise

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import com.android.peiwan.baseview.BaseTitleActivity
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.TimeUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.ChapterBean
import com.dortavo.zhongzhiedu.utils.finishError
import com.dortavo.zhongzhiedu.utils.finishRefreshLoadMore
import com.dortavo.zhongzhiedu.utils.switchTime2Date
import com.dortavo.zhongzhiedu.weiget.headview.ExerciseHeadView
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.tintDrawable
import com.wuyr.activitymessenger.putExtras
import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter

class ExerciseActivity : BaseTitleActivity() {
    companion object {
        fun startAction(context: Context) {
            Intent(context, ExerciseActivity::class.java).putExtras().run {
                context.startActivity(this)
            }
        }
    }

    /**
     * Starts at 0 and is changed only by the header callback, so each request sends whatever
     * package was last picked, or 0 before any pick.
     */
    var coursePackageId = 0
    override fun setTitle(): String = ""
    override fun inflaterLayout(): Int? = R.layout.view_recyclerview

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        BarUtils.transparentStatusBar(this)
        BarUtils.addMarginTopEqualStatusBarHeight(titleBar)
        titleBar.setBackgroundColor(Color.TRANSPARENT)
        titleBar.leftIcon = titleBar.leftIcon.tintDrawable(R.color.white)
        // The lazy adapter and header view are first built here, when they are attached to the
        // list.
        findViewById<ByRecyclerView>(R.id.byRecyclerView)?.run {
            setBackgroundColor(Mirivo.getColor(R.color.app_background))
            adapter = mAdapter
            addHeaderView(exerciseHeadView)
            // Raises the page before fetching: from page 2 this requests page 3, and if that
            // fails, getData's error branch puts pageNum back to 2.
            setOnLoadMoreListener {
                pageNum++
                getData()
            }
            setRefreshing(true)
        }
    }

    private val mAdapter by lazy {
        object : BaseRecyclerAdapter<ChapterBean>(R.layout.item_exercise_fragment) {
            override fun bindView(holder: BaseByViewHolder<ChapterBean>, bean: ChapterBean, position: Int) {
                holder.setText(R.id.textView36, bean.sectionName)
                holder.setText(R.id.textView38, "${bean.practiceNum}人已练习")
                holder.setText(R.id.textView37, "${TimeUtils.date2String(switchTime2Date(bean.updateTime))}更新")
            }
        }
    }

    /**
     * The callback starts a fresh list for the chosen package: it shows the refresh spinner,
     * resets to page 1, then fetches. The `!!` throws if the header passes null.
     */
    private val exerciseHeadView: ExerciseHeadView by lazy {
        ExerciseHeadView(this) {
            findViewById<ByRecyclerView>(R.id.byRecyclerView)?.setRefreshing(true)
            pageNum = 1
            coursePackageId = it!!
            getData()
        }
    }
    /**
     * One-based page counter, shared by the load-more listener, the header callback and getData's
     * error branch.
     */
    var pageNum = 1
    private fun getData() {
        // The first block handles a successful request and hands the returned list, with the
        // current page number, to finishRefreshLoadMore. The second block runs on failure.
        rxScope({
            Api.requestChapterExercise(pageNum, coursePackageId).run {
                finishRefreshLoadMore(mAdapter, this.list, pageNum)
            }
        }) {
            // A failed load-more steps back, so the next one asks for that page again.
            if (pageNum > 1) pageNum--
            finishError(mAdapter)
        }
    }


}
