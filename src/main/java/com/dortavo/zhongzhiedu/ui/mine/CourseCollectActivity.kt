/*
 * Lists the courses the user has collected as one paged list that supports pull-to-refresh.
 * initView adds an item decoration, the adapter, and the refresh, load-more and click listeners,
 * then puts the list into its refreshing state. getList asks the server for page pageNum and hands
 * the rows to finishRefreshLoadMore, stepping pageNum back if a later page fails. A tap turns the
 * row into a Course, with its creation time reformatted as a date string, and opens
 * MusicDetailsActivity.
 */
package com.dortavo.zhongzhiedu.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import com.android.peiwan.baseview.BaseTitleActivity
import com.blankj.utilcode.util.TimeUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.Course
import com.dortavo.zhongzhiedu.model.bean.MyCollectBean
import com.dortavo.zhongzhiedu.ui.music.MusicDetailsActivity
import com.dortavo.zhongzhiedu.utils.finishError
import com.dortavo.zhongzhiedu.utils.finishRefreshLoadMore
import com.dortavo.zhongzhiedu.utils.switchTime2Date
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.glide
import com.wuyr.activitymessenger.putExtras

import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter

class CourseCollectActivity : BaseTitleActivity() {
    companion object {
        fun startAction(context: Context) {
            context.startActivity(Intent(context, CourseCollectActivity::class.java).putExtras())
        }
    }

    override fun inflaterLayout() = R.layout.activity_course_collect


    /**
     * Created lazily when initView attaches it. Rows use the item_course layout and the same
     * progress-text rule as CourseActivity's tab lists.
     */
    private val mAdapter by lazy {

        object : BaseRecyclerAdapter<MyCollectBean>(R.layout.item_course) {


            override fun bindView(
                holder: BaseByViewHolder<MyCollectBean>,
                bean: MyCollectBean,
                position: Int
            ) {
                var mImg = holder.getView<ImageView>(R.id.tv_scroe)
                mImg.glide(bean.coverPath)
                holder.setText(R.id.textView3, bean.name)
                // A null scale counts as 0. For example, scale 3 shows "学习不足3%" and scale 40
                // shows "学习进度40%".
                if ((bean.scale ?: 0) < 5) {
                    holder.setText(R.id.textView18, "学习不足${bean.scale ?: 0}%")
                } else {
                    holder.setText(R.id.textView18, "学习进度${bean.scale}%")
                }
            }

        }
    }
    /**
     * Page last requested: refresh resets it to 1, load-more raises it, and a failed load-more
     * lowers it again.
     */
    private var pageNum = 1
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val byRecyclerView = findViewById<ByRecyclerView>(R.id.byRecyclerView)
        byRecyclerView?.let {
            // The decoration is added before the adapter, with headerNoShowSize and
            // footerNoShowSize both passed as 1.
            it.addItemDecoration(
                Mirivo.getItemDecoration(headerNoShowSize = 1, footerNoShowSize = 1)
            )
            it.adapter = mAdapter
            it.setOnRefreshListener {
                pageNum = 1
                getList()
            }
            it.setOnLoadMoreListener {
                pageNum++
                getList()
            }
            it.setOnItemClickListener { view, position ->
                var itemData = mAdapter.getItemData(position)
                // createTime goes through switchTime2Date and then TimeUtils.date2String with its
                // default pattern, so the Course gets a formatted date string rather than the raw
                // value. The two empty strings and false fill the slots after subhead and
                // seckillGold.
                MusicDetailsActivity.startAction(
                    this, Course(
                        itemData.coverPath, TimeUtils.date2String(itemData.createTime.switchTime2Date())
                        , itemData.startTime, itemData.groupGold, itemData.id, itemData.name, itemData.gold, itemData.playCount, itemData.subhead,
                        "", "", itemData.seckillGold, itemData.playType, false
                    )
                )
            }
            // Called last, after every listener is in place.
            it.setRefreshing(true)
        }
    }

    private fun getList() {
        rxScope({
            // The second argument is always 0 here; only pageNum changes between calls.
            val requestMyCollect = Api.requestMyCollect(pageNum, 0)
            finishRefreshLoadMore(
                mAdapter,
                requestMyCollect.list,
                pageNum
            )
        }) {
            // A failed load-more steps back, so the next one asks for that page again.
            if (pageNum > 1) pageNum--
            finishError(mAdapter)
        }
    }

    override fun setTitle() = "课程收藏"
}
