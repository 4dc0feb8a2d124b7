/*
 * Shows the live tab as a list of live courses under a banner and a tip header, above a two-tab
 * pager of course lists. Each tab is a nested LivePreFragment, which picks its query from a "type"
 * string in its arguments. The same two type strings serve as the tab titles. Views are wired in
 * initView; the banner and course data are requested in initData, which fills the header and
 * adapters already attached to the list.
 */
package com.dortavo.zhongzhiedu.ui.live

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager

import com.android.peiwan.baseview.BaseFragment
import com.blankj.utilcode.util.BarUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.Course
import com.dortavo.zhongzhiedu.ui.music.MusicDetailsActivity
import com.dortavo.zhongzhiedu.utils.finishError
import com.dortavo.zhongzhiedu.utils.finishRefreshLoadMore
import com.dortavo.zhongzhiedu.weiget.headview.BannerHeadView
import com.dortavo.zhongzhiedu.weiget.headview.SearchHeadView
import com.dortavo.zhongzhiedu.weiget.headview.TipHeadView
import com.flyco.tablayout.SlidingTabLayout
import com.mirivo.okhttplib.adapter.MyFragmentPagerAdapter
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.glide

import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter

/**
 * Fragment for the live tab; it expects the fragment_live layout to hold searchView,
 * byRecyclerViewLive, vp and tabLayout.
 */
class LiveFragment: BaseFragment() {

    private val bannerView: BannerHeadView by lazy {
        BannerHeadView(requireActivity())
    }
    /**
     * Built lazily, but it joins the list only from initData, and only when the course request
     * returns at least one item.
     */
    private val tipView: TipHeadView by lazy { TipHeadView(requireActivity()).apply { setTip("今日直播") } }

    /**
     * Adapter for the main list; it binds the cover, teacher avatar, start time, course name and
     * teacher name of each Course into item_live.
     */
    private val mAdapter: BaseRecyclerAdapter<Course> by lazy {
        object : BaseRecyclerAdapter<Course>(R.layout.item_live) {
            override fun bindView(holder: BaseByViewHolder<Course>, bean: Course, position: Int) {
                holder.getView<ImageView>(R.id.imageView12).glide(bean.coverUrl)
                holder.getView<ImageView>(R.id.imageView13).glide(bean.teacherIcoUrl)
                holder.setText(R.id.textView30, bean.startTime)
                holder.setText(R.id.textView31, bean.name)
                holder.setText(R.id.textView32, bean.teacherName)
            }
        }
    }

    override fun initView(view: View) {
        super.initView(view)
        // Pushes the search bar container down by the status bar height, so it sits below the
        // status bar.
        BarUtils.addMarginTopEqualStatusBarHeight(
            requireView().findViewById<SearchHeadView>(R.id.searchView)
                .findViewById<ConstraintLayout>(R.id.cs_search)
        )
        // If byRecyclerViewLive is missing, the safe call skips setup, so the list gets no
        // adapter, banner or click handler.
        requireView().findViewById<ByRecyclerView>(R.id.byRecyclerViewLive)?.let {
            with(it) {
                adapter = mAdapter
                addItemDecoration(Mirivo.getItemDecoration(R.color.app_background, height = R.dimen.dp_2))
                addHeaderView(bannerView)
                // Opens the details screen with the Course that mAdapter holds at the clicked
                // position.
                setOnItemClickListener { view, position ->
                    MusicDetailsActivity.startAction(requireActivity(), mAdapter.getItemData(position))
                }
            }
        }
        // The page list and the title list are matched by index, so TYPE1 labels the preview page
        // and TYPE2 the replay page.
        requireView().findViewById<ViewPager>(R.id.vp).adapter = MyFragmentPagerAdapter(
            childFragmentManager,
            arrayListOf(
                LiveFragment.LivePreFragment.getInstance(LivePreFragment.TYPE1),
                LiveFragment.LivePreFragment.getInstance(LivePreFragment.TYPE2)
            ),
            arrayListOf(
                LivePreFragment.TYPE1,
                LivePreFragment.TYPE2
            )
        )
        // Runs after the ViewPager's adapter is set, because the tab layout reads its tabs and
        // titles from that adapter.
        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout)
            .setViewPager(requireView().findViewById<ViewPager>(R.id.vp))
    }

    /**
     * Runs the banner request and then the course request inside one rxScope block.
     */
    override fun initData() {
        super.initData()
        rxScope {
            // The returned banner list replaces the banner data; if the banner head view has no
            // banner, the call is skipped.
            with(Api.requestIndexBanner(4)) {
                bannerView.bannerView?.refreshData(list)
            }
            with(Api.requestList(1, type = 2, liveType = 0)) {
                // The "today" header is only shown when there are live courses
                if (list.isNotEmpty()) {
                    requireView().findViewById<ByRecyclerView>(R.id.byRecyclerViewLive).addHeaderView(tipView)
                    mAdapter.setNewData(list)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so dark status bar icons come back whenever this fragment shows
        // again.
        BarUtils.setStatusBarLightMode(requireActivity(), true)
    }

    override fun inflaterLayout(): Int = R.layout.fragment_live

    companion object {
        fun getInstance(): LiveFragment = LiveFragment()
    }

    /**
     * One pager page; its list contents depend on the "type" argument set by getInstance.
     */
    class LivePreFragment : BaseFragment() {

        /**
         * Same bindings as the outer adapter, except that the course name goes to textView34 in
         * item_live_pre.
         */
        private val mAdapter: BaseRecyclerAdapter<Course> by lazy {
            object : BaseRecyclerAdapter<Course>(R.layout.item_live_pre) {
                override fun bindView(holder: BaseByViewHolder<Course>, bean: Course, position: Int) {
                    holder.getView<ImageView>(R.id.imageView12).glide(bean.coverUrl)
                    holder.getView<ImageView>(R.id.imageView13).glide(bean.teacherIcoUrl)
                    holder.setText(R.id.textView30, bean.startTime)
                    holder.setText(R.id.textView34, bean.name)
                    holder.setText(R.id.textView32, bean.teacherName)
                }
            }
        }


        override fun initView(view: View) {
            super.initView(view)
            requireView().findViewById<ByRecyclerView>(R.id.byRecyclerView)?.let {
                with(it) {
                    adapter = mAdapter
                    setOnItemClickListener { view, position ->  MusicDetailsActivity.startAction(requireActivity(), mAdapter.getItemData(position)) }
                }
            }
        }

        /**
         * Asks only for page 1; which list it loads follows from the type in the arguments.
         */
        override fun initData() {
            super.initData()
            rxScope(
                action = {
                    with(
                        Api.requestList(
                            1,
                            type = 2,
                            // 1 for the preview tab, 2 for the replay tab
                            liveType = if (arguments?.getString("type") == TYPE1) 1 else 2
                        )
                    ) {
                        // Gives the result to the adapter through the shared helper, which also
                        // ends the refresh or load-more state.
                        mAdapter.finishRefreshLoadMore(list)
                    }
                },
                onError = {
                    finishError(mAdapter)
                }
            )
        }

        override fun inflaterLayout(): Int = R.layout.view_recyclerview_refresh

        companion object {
            /**
             * These strings are both the argument values and the visible tab titles, so changing
             * one changes both.
             */
            var TYPE1 = "直播预告"
            var TYPE2 = "直播回放"
            /**
             * Stores the type under the "type" key, which initData reads back; any value other
             * than TYPE1 gets liveType 2.
             */
            fun getInstance(type: String): LivePreFragment = LivePreFragment().apply {
                arguments = Bundle().apply {
                    putString("type", type)
                }
            }

        }
    }

}
