/*
 * Shows a two-column, paged grid of live replay courses for the id passed in the start intent.
 * startAction stores the id as an extra, and the lazily built adapter binds each Course's cover
 * and name. getList requests the current pageNum with that id and hands the result to
 * finishRefreshLoadMore. Refresh resets to page 1, load-more advances the page before requesting,
 * and a failed request steps the page back. Tapping a cell opens MusicDetailsActivity with that
 * Course.
 */
package com.dortavo.zhongzhiedu.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.android.peiwan.baseview.BaseTitleActivity
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.Course
import com.dortavo.zhongzhiedu.ui.music.MusicDetailsActivity
import com.dortavo.zhongzhiedu.utils.finishError
import com.dortavo.zhongzhiedu.utils.finishRefreshLoadMore
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.glide
import com.wuyr.activitymessenger.get
import com.wuyr.activitymessenger.putExtras
import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter
import me.jingbin.library.decoration.GridSpaceItemDecoration
import android.widget.ImageView

/**
 * 直播回放
 */
class LiveBackActivity : BaseTitleActivity() {

    companion object{
        fun startAction(context: Context, id : String){
            context.startActivity(
                Intent(context, LiveBackActivity::class.java).putExtras("id" to id)
            )
        }
    }
    /**
     * Read once on first use; it is null if the activity was started without the "id" extra.
     */
    private val id : String? by lazy {
        intent["id"]
    }
    override fun inflaterLayout(): Int? {
        return R.layout.view_recyclerview_title
    }

    private val mAdapter by lazy {
        object :
            BaseRecyclerAdapter<Course>(R.layout.item_home_free) {

            override fun bindView(holder: BaseByViewHolder<Course>, bean: Course, position: Int) {
                holder.getView<ImageView>(R.id.iv).glide(bean.coverUrl)
                holder.setText(R.id.tv_title, bean.name)
            }
        }
    }
    /**
     * One-based page number shared by refresh and load-more; getList always reads its current
     * value.
     */
    private var pageNum = 1
    private fun getList() {
        rxScope({
            // Kotlin's toString on a null id sends the text "null" rather than throwing.
            val bean = Api.requestLists(pageNum, 2, id.toString())
            finishRefreshLoadMore(mAdapter, bean.list , pageNum)
        }, onError = {
            // A failed load-more steps back, so the next one asks for that page again.
            if (pageNum > 1) pageNum--
            finishError(mAdapter)
        })
    }

    override fun setTitle(): String? {
        return "直播回放"
    }
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<ByRecyclerView>(R.id.byRecyclerView)?.let {
            // The two columns match the two-up item_home_free cells.
            it.layoutManager = GridLayoutManager(this, 2)
            it.setBackgroundColor(Mirivo.getColor(R.color.app_background))
            // Adds 15dp of spacing between grid cells.
            it.addItemDecoration(
                GridSpaceItemDecoration(Mirivo.getDimension(R.dimen.dp_15).toInt())
                    .setNoShowSpace(1, 0)
            )
            it.adapter = mAdapter
            it.setOnRefreshListener {
                pageNum = 1
                getList()
            }

            it.setOnLoadMoreListener {
                // Incremented before the request, so after page 1 the next call asks for page 2.
                // onError undoes this step on failure.
                pageNum++
                getList()
            }
            // Opens the list in its refreshing state.
            it.setRefreshing(true)

            // The clicked position's Course is passed straight to the details screen.
            it.setOnItemClickListener { v, position ->
                MusicDetailsActivity.startAction(this, mAdapter.getItemData(position))
            }
        }
    }
}
