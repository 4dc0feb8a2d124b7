/*
 * Shows one paged list of chapter or exam items, chosen by the "type" and "id" extras that
 * startAction puts on the intent. The pull-to-refresh and load-more listeners move pageNum and
 * then call getList. getList fetches that page and hands it to finishRefreshLoadMore; on failure
 * it rolls pageNum back and calls finishError. The same type picks the title, decides whether each
 * row shows its time and status views, and picks the mode passed to OnlineExerciseActivity when a
 * row is tapped.
 */
package com.dortavo.zhongzhiedu.ui.exercise

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.android.peiwan.baseview.BaseTitleActivity
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.http.BaseBeanList
import com.dortavo.zhongzhiedu.model.bean.ChapterBean
import com.dortavo.zhongzhiedu.utils.finishError
import com.dortavo.zhongzhiedu.utils.finishRefreshLoadMore
import com.mirivo.okhttplib.utils.Mirivo
import com.wuyr.activitymessenger.get
import com.wuyr.activitymessenger.putExtras
import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter
import me.jingbin.library.decoration.SpacesItemDecoration

/**
 * desc: 各种错题
 */

class ExerciseErrorListActivity : BaseTitleActivity() {
    companion object {
        /**
         * Both values may be null, and the lazy type and id fields below read them back under the
         * same keys.
         */
        fun startAction(context: Context, type: String?, id: String?) {
            context.startActivity(
                Intent(context, ExerciseErrorListActivity::class.java).putExtras(
                    "type" to type,
                    "id" to id
                )
            )
        }
    }

    /**
     * Page being requested: set to 1 on refresh, raised by one before each load-more, and lowered
     * again if that load fails.
     */
    private var pageNum = 1

    private val type: String? by lazy { intent.get("type") }
    private val id: String? by lazy { intent.get("id") }

    private val mAdapter by lazy {
        object : BaseRecyclerAdapter<ChapterBean>(R.layout.item_collet1) {

            override fun bindView(
                holder: BaseByViewHolder<ChapterBean>,
                bean: ChapterBean,
                position: Int
            ) {
                holder.setText(R.id.textView111, bean.sectionName)
                holder.setText(R.id.textView112, bean.questionNum)
                // Only type "3" shows the time and status views; for "1", "2" or any other value
                // setGone hides them.
                holder.setGone(R.id.tv_time, type != "3")
                holder.setGone(R.id.tv_statu, type != "3")
                holder.setText(R.id.tv_time, bean.createTime)

            }
        }
    }

    override fun inflaterLayout(): Int? = R.layout.activity_exercise_error_list

    private fun getList() {
        // The request sends id and type as text along with the current pageNum, and
        // finishRefreshLoadMore gets the returned rows together with that same pageNum.
        rxScope(action = {
            val list: BaseBeanList<ChapterBean> =
                Api.requestQuestionTypeList(id.toString(), type.toString(), pageNum)
            finishRefreshLoadMore(mAdapter, list.list, pageNum)
        }, onError = {
            // A failed load-more steps back, so the next one asks for that page again.
            if (pageNum > 1) pageNum--
            finishError(mAdapter)
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        titleBar.setTitle(
            when (type) {
                "1" -> {
                    "章节错题"
                }
                "2" -> {
                    "章节收藏"
                }
                "3" -> {
                    "考试错题"
                }
                else -> {
                    ""
                }
            }
        )

        val byRecyclerView = findViewById<ByRecyclerView>(R.id.byRecyclerView)
        byRecyclerView.addItemDecoration(Mirivo.getItemDecoration(0, R.dimen.dp_10, 0, 0, 1, 1, SpacesItemDecoration.VERTICAL))
        byRecyclerView.setAdapter(mAdapter)
        byRecyclerView.setOnRefreshListener {
            pageNum = 1
            getList()
        }
        byRecyclerView.setOnLoadMoreListener {
            pageNum++
            getList()
        }
        // Mode for the exercise screen: types "1" and "2" send "0"; type "3" sends "4" when the
        // tapped row's examType is "0" and "5" for any other value, null included; any other type
        // sends an empty string.
        byRecyclerView.setOnItemClickListener { view, position ->
            OnlineExerciseActivity.startAction(
                this,
                id,
                when (type) {
                    "1", "2" -> {
                        "0"
                    }
                    "3" -> {
                        if ((mAdapter.getItemData(position).examType) == "0") {
                            "4"
                        } else {
                            "5"
                        }
                    }
                    else -> {
                        ""
                    }
                },
                type,
                mAdapter.getItemData(position).id.toString()
            )

        }
        // Nothing else in this class calls getList, so the first page depends on this refresh
        // state reaching the refresh listener above.
        byRecyclerView.setRefreshing(true)
    }

    override fun setTitle(): String? {
        return "章节错题"
    }
}
