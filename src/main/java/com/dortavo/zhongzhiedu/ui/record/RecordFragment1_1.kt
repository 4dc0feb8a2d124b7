/*
 * Shows a paged, pull-to-refresh list of the user's courses for one id, with cover, name, progress
 * and last viewing time, and opens a detail screen when an item is tapped. getInstance puts the id
 * into the arguments, and the lazy id property reads it back. initView wires the list, and its
 * refresh and load-more listeners set pageNum and then call getList. getList fetches inside
 * rxScope and hands the rows to finishRefreshLoadMore, and on error it steps pageNum back.
 */
package com.dortavo.zhongzhiedu.ui.record

import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.ImageView

import com.android.peiwan.baseview.BaseFragment
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseActivity
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.Course
import com.dortavo.zhongzhiedu.model.bean.MyCourseBean
import com.dortavo.zhongzhiedu.ui.music.MusicDetailsActivity
import com.dortavo.zhongzhiedu.utils.finishError
import com.dortavo.zhongzhiedu.utils.finishRefreshLoadMore
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.glide
import com.wuyr.activitymessenger.get

import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter

class RecordFragment1_1 : BaseFragment() {

    /**
     * The id is read lazily under the key "id", the same key getInstance writes. It is null if the
     * key is absent, and getList then sends "" instead.
     */
    private val id by lazy { arguments.get<String>("id") }

    private val mAdapter by lazy {
        object : BaseRecyclerAdapter<MyCourseBean>(R.layout.item_record1_1) {

            override fun bindView(holder: BaseByViewHolder<MyCourseBean>, bean: MyCourseBean, position: Int) {
                holder.getView<ImageView>(R.id.textView121).glide(bean.coverPath)
                holder.setText(R.id.textView122, bean.name)
                // One scale value drives both the bar and the label, and a null counts as 0. For
                // example, a scale of 45 fills the bar to 45 and shows "45%".
                holder.setProgress(R.id.progressBar, bean.scale ?: 0)
                holder.setText(R.id.textView52, "${bean.scale ?: 0}%")
                // A null latestTime shows "--" after the label.
                holder.setText(R.id.textView124, "最近观看时间：" + (bean.latestTime ?: "--"))
            }
        }
    }

    override fun initView(view: View) {
        super.initView(view)
        requireView().findViewById<ByRecyclerView>(R.id.byRecyclerView).apply {
            addHeaderView(ViewStub(requireActivity()))
            addItemDecoration(Mirivo.getItemDecoration(0, R.dimen.dp_10))
            adapter = mAdapter
            setOnRefreshListener {
                // A refresh always restarts from page 1, so earlier pages are requested again.
                pageNum = 1
                getList()
            }
            setOnLoadMoreListener {
                // The page is advanced before the request is made, which is why onError in getList
                // decrements it.
                pageNum++
                getList()
            }
            setOnItemClickListener { _, i ->
                mAdapter?.getItemData(i)?.let {
                    // The Course is built by position from the tapped row's fields, with "" for
                    // two string fields and false for the last flag.
                    MusicDetailsActivity.startAction(
                        requireActivity(), Course(
                            it.coverPath,
                            it.createTime,
                            it.startTime,
                            it.groupGold,
                            it.id,
                            it.name,
                            it.gold,
                            it.playCount,
                            it.subhead,
                            "",
                            "",
                            it.seckillGold,
                            it.playType,
                            false
                        )
                    )
                }
            }
            isRefreshing = true
        }


    }

    /**
     * This page counter starts at 1 and is shared by both listeners and getList.
     */
    private var pageNum = 1

    private fun getList() {
        if (BaseActivity.isLogin()) {
            rxScope(
                action = {
                    Api.requestMyCourse(1, pageNum, id ?: "").let {
                        // The same call handles both refresh results (pageNum 1) and load-more
                        // results.
                        mAdapter.finishRefreshLoadMore(it.list, pageNum)
                    }
                },
                onError = {
                    // A failed load-more steps back, so the next one asks for that page again.
                    if (pageNum > 1) pageNum--
                    mAdapter.finishError()
                }
            )
        } else {
            // Not logged in: finish the refresh with an empty page
            mAdapter.finishRefreshLoadMore(listOf(), pageNum)
        }
    }

    override fun inflaterLayout(): Int = R.layout.fragment_record1_1

    companion object {

        /**
         * The bundle key here must match the key the id property reads.
         */
        fun getInstance(
            id: String,
        ): RecordFragment1_1 {
            val fragment = RecordFragment1_1()
            val bundle = Bundle()
            bundle.putString("id", id)
            fragment.arguments = bundle
            return fragment
        }
    }
}
