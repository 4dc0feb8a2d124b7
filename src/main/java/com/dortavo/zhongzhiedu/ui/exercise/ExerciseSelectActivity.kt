/*
 * Lists an exam's chapters page by page. Tapping textView68 in a row starts that chapter's online
 * exercise with the fixed argument "0". The refresh and load-more listeners set pageNum first and
 * then call getList. getList requests that page for the exam id and passes the rows to the
 * adapter; on failure it marks the load as failed. pageNum is the only state the listeners and
 * getList share, so it must be updated before each request.
 */
package com.dortavo.zhongzhiedu.ui.exercise

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewStub
import com.android.peiwan.baseview.BaseTitleActivity
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.ChapterBean
import com.dortavo.zhongzhiedu.utils.finishError
import com.dortavo.zhongzhiedu.utils.finishRefreshLoadMore
import com.mirivo.okhttplib.utils.Mirivo
import com.wuyr.activitymessenger.get
import com.wuyr.activitymessenger.putExtras
import kotlinx.android.synthetic.main.activity_exercise_select.*
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter

class ExerciseSelectActivity : BaseTitleActivity() {

    private val id: String? by lazy { intent.get<String>("id", null) }

    private val mAdapter by lazy {
        object : BaseRecyclerAdapter<ChapterBean>(R.layout.item_exercise_list) {

            override fun bindView(holder: BaseByViewHolder<ChapterBean>, bean: ChapterBean, position: Int) {
                holder.setText(R.id.textView62, bean.sectionName)
                holder.setText(R.id.textView67, "${bean.practiceNum}人练习过")
                // A null sectionNum is shown as a count of 0.
                holder.setText(R.id.textView63, "共计${bean.sectionNum ?: "0"}题")

                // Only textView68 is registered here, so it is the one view in a row that reaches
                // the child-click listener set up in initView.
                holder.addOnClickListener(R.id.textView68)
            }

        }
    }
    private var pageNum = 1

    override fun inflaterLayout(): Int? {
        return R.layout.activity_exercise_select
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        with(recyclerView) {
            // One empty ViewStub serves as the header, and the headerNoShowSize of 1 on the next
            // line matches this single header.
            addHeaderView(ViewStub(this@ExerciseSelectActivity))
            addItemDecoration(Mirivo.getItemDecoration(R.color.meeeeee, R.dimen.dp_10, headerNoShowSize = 1))
            setOnRefreshListener {
                pageNum = 1
                getList()
            }
            setOnLoadMoreListener {
                pageNum++
                getList()
            }
            // Inside with(recyclerView), a bare id would resolve to the view's own id, so the exam
            // id is qualified with the activity. The chapter id comes from the adapter's data at
            // the clicked index.
            setOnItemChildClickListener { _, i ->
                OnlineExerciseActivity.startAction(this@ExerciseSelectActivity, this@ExerciseSelectActivity.id, "0", id = mAdapter.data[i].id.toString())
            }
            adapter = mAdapter
            recyclerView.setRefreshing(true)
        }

    }

    private fun getList() {
        rxScope({
            // If the exam id is null, toString() sends the text "null". pageNum is read here after
            // the listener has changed it, so the request and finishRefreshLoadMore use the same
            // page.
            val list = Api.requestChapterExerciseList(id.toString(), pageNum)
            mAdapter.finishRefreshLoadMore(list.list, pageNum)
        }) {
            // A failed load-more steps back, so the next one asks for that page again.
            if (pageNum > 1) pageNum--
            mAdapter.finishError()
        }
    }

    override fun setTitle(): String {
        return "做题练习"
    }

    companion object {

        fun startAction(context: Context, id: String?) {
            context.startActivity(Intent(context, ExerciseSelectActivity::class.java).putExtras("id" to id))
        }

    }

}
