/*
 * Shows the user's collected items in three swipeable tabs, each a paged list with pull-to-refresh
 * and load-more. The activity builds three fragments for types 2, 3 and 1 and pairs them by
 * position with the titles TYPE2, TYPE3 and TYPE4 in a ViewPager tied to a sliding tab strip. Each
 * fragment keeps its type in its arguments and has its own page counter: refresh resets the
 * counter to 1, load-more raises it, and getData fetches that page. Tapping a row opens
 * MusicDetailsActivity with a Course built from that row.
 */
package com.dortavo.zhongzhiedu.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.android.peiwan.baseview.BaseFragment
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
import com.flyco.tablayout.SlidingTabLayout
import com.mirivo.okhttplib.adapter.MyFragmentPagerAdapter
import com.mirivo.okhttplib.utils.glide
import com.wuyr.activitymessenger.get
import com.wuyr.activitymessenger.putExtras
import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter

class CollectActivity : BaseTitleActivity() {

    companion object {
        fun startAction(context: Context) {
            context.startActivity(Intent(context, CollectActivity::class.java).putExtras())
        }
    }


    /**
     * The layout must contain the ids vp and tabLayout, which initView looks up.
     */
    override fun inflaterLayout() = R.layout.activity_order
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val vp = findViewById<ViewPager>(R.id.vp)
        val fragmentManager = supportFragmentManager
        // Fragments and titles are matched by index, so both lists must keep the same order; the
        // third tab asks for type 1 under the title TYPE4.
        val fragments = arrayListOf(
            CollectFragment.getInstance(2),
            CollectFragment.getInstance(3),
            CollectFragment.getInstance(1)
        )
        val titles = arrayListOf(
            CollectFragment.TYPE2,
            CollectFragment.TYPE3,
            CollectFragment.TYPE4
        )
        vp.adapter = MyFragmentPagerAdapter(
            fragmentManager, fragments, titles,
        )
        // Called after the adapter is set, so the tab strip has the pages and titles to build its
        // tabs from.
        findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(vp)
    }

    override fun setTitle() = "我的收藏"

    class CollectFragment : BaseFragment() {

        companion object {
            /**
             * These are mutable and shared by every fragment; the activity reads them as tab
             * titles.
             */
            var TYPE2 = "直播"
            var TYPE3 = "音频"
            var TYPE4 = "点播"

            /**
             * The type is stored under the key "type", the same key getData reads back.
             */
            fun getInstance(type: Int): CollectFragment {
                val fragment = CollectFragment()
                fragment.arguments = Bundle().apply { putInt("type", type) }
                return fragment
            }
        }

        /**
         * Created once per fragment, on first use in initView.
         */
        private val mAdapter by lazy {
            object : BaseRecyclerAdapter<MyCollectBean>(R.layout.item_course) {
                override fun bindView(
                    holder: BaseByViewHolder<MyCollectBean>,
                    bean: MyCollectBean,
                    position: Int
                ) {
                    holder.getView<ImageView>(R.id.tv_scroe).glide(bean.coverPath)
                    holder.setText(R.id.textView3, bean.name)
                    // For example, a classHour of 12 shows as "共12课时".
                    holder.setText(R.id.tv_kecheng, "共" + bean.classHour + "课时")
                }
            }
        }

        /**
         * Page numbers start at 1. The refresh, load-more and error paths all change this counter.
         */
        private var pageNum = 1

        override fun initView(view: View) {
            super.initView(view)
            val byRecyclerView = getView()!!.findViewById<ByRecyclerView>(R.id.byRecyclerView)
            byRecyclerView?.run {
                setAdapter(mAdapter)
                setOnRefreshListener {
                    pageNum = 1
                    getData()
                }
                // Teacher fields are left blank and isCheck is false. createTime is converted by
                // switchTime2Date and then formatted by TimeUtils.date2String.
                setOnItemClickListener { _: View?, postion: Int ->
                    with(mAdapter.getItemData(postion)) {
                        MusicDetailsActivity.startAction(
                            requireActivity(),
                            itemData = Course(
                                coverUrl = coverPath,
                                createTime = TimeUtils.date2String(createTime.switchTime2Date()),
                                startTime = startTime,
                                groupGold = groupGold,
                                id = id,
                                name,
                                gold = this.gold,
                                playCount = this.playCount,
                                subhead = this.subhead,
                                teacherIcoUrl = "",
                                teacherName = "",
                                seckillGold = this.seckillGold,
                                type = this.playType,
                                isCheck = false
                            )
                        )
                    }
                }
                setOnLoadMoreListener {
                    // The counter is raised before the request is sent; the error path lowers it
                    // again.
                    pageNum++
                    getData()
                }
                // Set last, after the listeners are attached, to put the list into its refreshing
                // state.
                isRefreshing = true
            }
        }

        private fun getData() {
            rxScope({
                val myCollect =
                    Api.requestMyCollect(pageNum, arguments?.get("type", 0)!!)
                // The list is handed over with the page number it was fetched for.
                mAdapter.finishRefreshLoadMore(myCollect.list, pageNum)
            }) {
                // A failed load-more steps back, so the next one asks for that page again.
                if (pageNum > 1) pageNum--
                mAdapter.finishError()
            }

        }

        override fun inflaterLayout() = R.layout.view_recyclerview_refresh
    }
}
