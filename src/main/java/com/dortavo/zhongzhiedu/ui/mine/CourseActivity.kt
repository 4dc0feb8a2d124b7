/*
 * Shows the user's courses in three tabs, each holding a paged list loaded from the server. The
 * activity builds one CourseFragment per course type and gives the fragments and their titles to a
 * pager adapter. It then binds the tab strip to that pager. Each fragment keeps its own page
 * counter: pull-to-refresh sets it to 1, load-more raises it, and getData fetches that page for
 * the type stored in the fragment's arguments. Tapping a row copies its fields into a Course and
 * opens MusicDetailsActivity.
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
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.Course
import com.dortavo.zhongzhiedu.model.bean.MyCourseBean
import com.dortavo.zhongzhiedu.ui.music.MusicDetailsActivity
import com.dortavo.zhongzhiedu.utils.finishError
import com.dortavo.zhongzhiedu.utils.finishRefreshLoadMore
import com.flyco.tablayout.SlidingTabLayout
import com.mirivo.okhttplib.adapter.MyFragmentPagerAdapter
import com.mirivo.okhttplib.utils.glide
import com.wuyr.activitymessenger.putExtras

import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter

class CourseActivity : BaseTitleActivity() {
    companion object {
        fun startAction(context: Context) {
            context.startActivity(Intent(context, CourseActivity::class.java).putExtras())
        }
    }


    /**
     * One tab's list; getData reads the course type from the "type" entry that getInstance puts
     * into the fragment's arguments bundle.
     */
    class CourseFragment : BaseFragment() {
        companion object {
            /**
             * Tab titles; initView pairs them by index with the types 2, 3 and 1, in that order.
             */
            var TYPE2 = "直播"
            var TYPE3 = "音频"
            var TYPE4 = "点播"


            fun getInstance(type: Int): CourseFragment {
                var fragment = CourseFragment()
                val bundle = Bundle()
                bundle.putInt("type", type)
                fragment.arguments = bundle
                return fragment
            }
        }

        /**
         * Page last requested; refresh, load-more and the error branch of getData all read or
         * change it.
         */
        private var pageNum = 1

        /**
         * Created on first use, when initView attaches it to the list; getData and the click
         * listener use the same instance.
         */
        private val mAdapter by lazy {

            object : BaseRecyclerAdapter<MyCourseBean>(R.layout.item_course) {


                override fun bindView(
                    holder: BaseByViewHolder<MyCourseBean>,
                    bean: MyCourseBean,
                    position: Int
                ) {
                    // The view with id tv_scroe is the image that shows the cover picture loaded
                    // from coverPath.
                    var mImg = holder.getView<ImageView>(R.id.tv_scroe)
                    mImg.glide(bean.coverPath)
                    holder.setText(R.id.textView3, bean.name)
                    // A null scale counts as 0, so it gets the "学习不足" text. For example,
                    // scale 3 shows "学习不足3%" and scale 40 shows "学习进度40%".
                    if ((bean.scale ?: 0) < 5) {
                        holder.setText(R.id.textView18, "学习不足${bean.scale ?: 0}%")
                    } else {
                        holder.setText(R.id.textView18, "学习进度${bean.scale}%")
                    }

                }

            }
        }

        override fun inflaterLayout(): Int {
            return R.layout.view_recyclerview
        }

        override fun initView(view: View) {
            super.initView(view)

            val byRecyclerView = this.view!!.findViewById<ByRecyclerView>(R.id.byRecyclerView)

            byRecyclerView?.let {
                it.adapter = mAdapter
                it.setOnRefreshListener {
                    pageNum = 1
                    getData()
                }
                it.setOnLoadMoreListener {
                    pageNum++
                    getData()
                }
                // Puts the list into its refreshing state only after the refresh, load-more and
                // click listeners are attached.
                it.setRefreshing(true)

                it.setOnItemClickListener { _, position ->
                    mAdapter.getItemData(position)?.let {
                        // The Course is built from the row by position. The two empty strings and
                        // false fill the slots after subhead and seckillGold. createTime is passed
                        // on as received.
                        MusicDetailsActivity.startAction(
                            requireActivity(), Course(
                                it.coverPath, it.createTime
                                , it.startTime, it.groupGold, it.id, it.name, it.gold, it.playCount, it.subhead,
                                "", "", it.seckillGold, it.playType, false
                            )
                        )
                    }
                }
            }
        }

        private fun getData() {
            rxScope({
                // A missing key falls back to type 1; the activity creates fragments with 2, 3 and
                // 1.
                val type = arguments!!.getInt("type", 1)
                val requestMyCourse = Api.requestMyCourse(type, pageNum)
                // pageNum goes along with the rows so the helper knows which page they belong to.
                finishRefreshLoadMore(
                    mAdapter,
                    requestMyCourse.list,
                    pageNum
                )
            }) {
                // A failed load-more steps back, so the next one asks for that page again.
                if (pageNum > 1) pageNum--
                finishError(mAdapter)
            }
        }
    }


    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val vp = findViewById<ViewPager>(R.id.vp)
        // 添加fragment
        val fragmentList = arrayListOf(
            CourseFragment.getInstance(2),
            CourseFragment.getInstance(3),
            CourseFragment.getInstance(1)
        )
        // Titles line up by index with fragmentList: tab 直播 shows type 2, 音频 type 3 and 点播 type 1.
        // Reordering one list without the other mislabels the tabs.
        val titles = arrayListOf(CourseFragment.TYPE2, CourseFragment.TYPE3, CourseFragment.TYPE4)
        vp.adapter = MyFragmentPagerAdapter(
            supportFragmentManager,
            fragmentList, titles
        )
        //关联TabLayout
        val tabLayout = findViewById<SlidingTabLayout>(R.id.tabLayout)
        // The pager's adapter is set before this call because the tab strip builds its tabs from
        // that adapter and its titles.
        tabLayout.setViewPager(findViewById<ViewPager>(R.id.vp))
    }

    override fun setTitle() = "我的课程"

    override fun inflaterLayout() = R.layout.activity_order
}
