/*
 * Shows a course list under a banner header and search bar. initView attaches the lazily built
 * adapter and banner header to the recycler view, and makes a tap open MusicDetailsActivity.
 * initData then fills the banner and the list inside one rxScope. The banner request runs first,
 * so if it fails the list is never requested and onError runs finishError on the adapter.
 */
package com.dortavo.zhongzhiedu.ui.music

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.android.peiwan.baseview.BaseFragment
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SpanUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.Course
import com.dortavo.zhongzhiedu.utils.finishError
import com.dortavo.zhongzhiedu.utils.finishRefreshLoadMore
import com.dortavo.zhongzhiedu.weiget.headview.BannerHeadView
import com.dortavo.zhongzhiedu.weiget.headview.SearchHeadView
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.glide

import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter

class MusicFragment : BaseFragment() {

    /**
     * Binds each Course row: its cover image, name, a label chosen by isFree(), and the play count
     * with a fixed suffix.
     */
    private val mAdapter by lazy {
        object : BaseRecyclerAdapter<Course>(R.layout.item_music) {
            override fun bindView(holder: BaseByViewHolder<Course>, bean: Course, position: Int) {
                holder.getView<ImageView>(R.id.imageView4).glide(bean.coverUrl)
                holder.setText(R.id.textView9, bean.name)
                holder.setText(R.id.textView10, if (bean.isFree()) "免费" else "收费")
                // Builds a spannable so that only the play-count number gets the accent colour and
                // the suffix keeps the default text colour.
                SpanUtils.with(holder.getView<TextView>(R.id.tv_peoplenum))
                        .append(bean.playCount.toString()).setForegroundColor(Mirivo.getColor(R.color.colorAccent))
                        .append("人参与")
                        .create()
            }
        }
    }

    /**
     * The same lazy instance is added as the header in initView and later given banner data in
     * initData.
     */
    private val mHeadView: BannerHeadView by lazy {
        BannerHeadView(requireActivity())
    }

    override fun initView(view: View) {
        super.initView(view)
        // Adds a top margin equal to the status bar height to the cs_search layout inside the
        // SearchHeadView.
        BarUtils.addMarginTopEqualStatusBarHeight(requireView().findViewById<SearchHeadView>(R.id.searchView).findViewById<ConstraintLayout>(R.id.cs_search))

        requireView().findViewById<ByRecyclerView>(R.id.byRecyclerView)?.apply {
            setAdapter(mAdapter)
            addHeaderView(mHeadView)
            // Passes the Course at the tapped position to MusicDetailsActivity.
            setOnItemClickListener { _, pos ->
                MusicDetailsActivity.startAction(requireActivity(), mAdapter.getItemData(pos))
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Light status-bar mode is applied again each time the fragment resumes.
        BarUtils.setStatusBarLightMode(requireActivity(), true)
    }


    override fun initData() {
        super.initData()
        rxScope({
            Api.requestIndexBanner(5).run {
                mHeadView.bannerView?.refreshData(list)
            }
            Api.requestList(1, type = 1).run {
                // Only the first three items of page 1 are shown. A null list is passed through as
                // null.
                mAdapter.finishRefreshLoadMore(list?.take(3))
            }
        },onError = { mAdapter.finishError() })
    }

    override fun inflaterLayout() = R.layout.fragment_music

    companion object {
        fun getInstance() = MusicFragment()
    }
}
