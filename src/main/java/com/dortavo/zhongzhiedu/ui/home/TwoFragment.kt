/*
 * Shows a two-column grid of courses under two header views, a banner header and a playback image,
 * and loads the courses page by page from Api.requestList, filtered by this fragment's "id"
 * argument. getInstance puts the id into the arguments, and initView sets up the list and its
 * listeners. Pull-to-refresh resets pageNum to 1 and load-more increments it before getData reads
 * it. A failed page request moves pageNum back.
 */
package com.dortavo.zhongzhiedu.ui.home

import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import com.android.peiwan.baseview.BaseFragment
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.Course
import com.dortavo.zhongzhiedu.ui.music.MusicDetailsActivity
import com.dortavo.zhongzhiedu.utils.finishError
import com.dortavo.zhongzhiedu.utils.finishRefreshLoadMore
import com.dortavo.zhongzhiedu.weiget.headview.BannerHeadView
import com.dortavo.zhongzhiedu.weiget.headview.HomeHeadView
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.glide
import com.mirivo.okhttplib.view.roundview.RoundImageView
import com.wuyr.activitymessenger.get
import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter
import me.jingbin.library.decoration.GridSpaceItemDecoration

class TwoFragment : BaseFragment() {

    /**
     * This is null when the arguments have no "id". getData then sends 0, and the playback click
     * passes the string "null".
     */
    private val id by lazy { arguments?.get<Int>("id") }
    private val homeHeadView1 by lazy { HomeHeadView(requireActivity()) }
    private val playbackHeadView by lazy {
        RoundImageView(requireActivity()).apply {
            // The width is MATCH_PARENT; the height is fixed at dp_100.
            layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, Mirivo.getDimension(R.dimen.dp_100).toInt()).apply {
                setMargins(Mirivo.getDimension(R.dimen.dp_15).toInt(), 0, Mirivo.getDimension(R.dimen.dp_15).toInt(), 0)
            }
            setCornerRadius(8)
            setImageResource(R.drawable.ic_playback)
            // Each playback view keeps its own click time. The first click always passes, because
            // its interval is measured from 0.
            var lastClick = 0L
            setOnClickListener {
                // Ignore clicks that come less than a second after the previous one
                val interval = System.currentTimeMillis() - lastClick
                // The time is stored even when a click is ignored. So clicks 600 ms apart are all
                // dropped after the first one, since each interval is under 1000.
                lastClick = System.currentTimeMillis()
                if (interval < 1000)
                    return@setOnClickListener
                LiveBackActivity.startAction(requireActivity(), this@TwoFragment.id.toString())
            }
        }
    }
    private val mAdapter by lazy { CommonAdapter() }
    private var pageNum = 1


    override fun initView(view: View) {
        super.initView(view)
        lifecycle.addObserver(homeHeadView1)
        // The banner inside the header gets its own lifecycle observation, apart from the header.
        lifecycle.addObserver(homeHeadView1.findViewById<BannerHeadView>(R.id.bannerView))
        homeHeadView1.findViewById<BannerHeadView>(R.id.bannerView).setBannerHeight(R.dimen.dp_160)
        requireView().findViewById<ByRecyclerView>(R.id.byRecyclerView)?.apply {
            // The grid has two columns, and both header views are added before the adapter.
            layoutManager = GridLayoutManager(requireActivity(), 2)
            setBackgroundColor(Mirivo.getColor(R.color.app_background))
            addItemDecoration(GridSpaceItemDecoration(Mirivo.getDimension(R.dimen.dp_15).toInt()).setNoShowSpace(3, 0))
            addHeaderView(homeHeadView1)
            addHeaderView(playbackHeadView)
            adapter = mAdapter
            setOnRefreshListener {
                // A refresh always starts again from the first page.
                pageNum = 1
                getData()
            }
            setOnLoadMoreListener {
                pageNum++
                getData()
            }
            setRefreshing(true)
            setOnItemClickListener { view, position ->
                MusicDetailsActivity.startAction(requireActivity(), mAdapter?.getItemData(position))
            }
        }

    }

    private fun getData() {
        rxScope({
            // pageNum is read when the request runs, so it reflects the latest refresh or
            // load-more change.
            val list = Api.requestList(pageNum, null, 1, 0, 0, id ?: 0)
            mAdapter.finishRefreshLoadMore(list.list, pageNum)
        }, onError = {
            // A failed load-more steps back, so the next one asks for that page again.
            if (pageNum > 1) pageNum--
            mAdapter.finishError()
        })
    }

    override fun inflaterLayout(): Int {
        return R.layout.view_recyclerview
    }

    class CommonAdapter :
        BaseRecyclerAdapter<Course>(R.layout.item_home_free) {
        override fun bindView(
            holder: BaseByViewHolder<Course>,
            bean: Course,
            position: Int
        ) {
            // The cover image is loaded from coverUrl by the glide extension.
            holder.getView<ImageView>(R.id.iv).glide(bean.coverUrl)
            holder.setText(R.id.tv_title, bean.name)
        }
    }

    companion object {

        /**
         * Keeping the id in the arguments lets the lazy id property read it back when the fragment
         * is recreated.
         */
        fun getInstance(id: Int): TwoFragment {
            val fragment = TwoFragment()
            fragment.arguments = Bundle().apply {
                putInt("id", id)
            }
            return fragment
        }
    }

}
