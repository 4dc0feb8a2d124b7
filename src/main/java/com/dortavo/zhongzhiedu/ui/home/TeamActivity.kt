/*
 * Shows a paged list of group-buy courses beneath a banner image and a tip header, and opens a
 * course's details when a row is tapped. startAction puts the banner URL into the intent, and
 * initView reads it back to load the banner. The refresh and load-more listeners set the shared
 * pageNum and then call getData. getData fetches that page and hands the result to the adapter
 * together with pageNum, and on failure it rolls a load-more page back.
 */
package com.dortavo.zhongzhiedu.ui.home

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.ImageView

import com.android.peiwan.baseview.BaseTitleActivity
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.Course
import com.dortavo.zhongzhiedu.ui.music.MusicDetailsActivity
import com.dortavo.zhongzhiedu.utils.finishError
import com.dortavo.zhongzhiedu.utils.finishRefreshLoadMore
import com.dortavo.zhongzhiedu.weiget.headview.TipHeadView
import com.blankj.utilcode.util.SpanUtils
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.glide
import com.mirivo.okhttplib.view.roundview.RoundImageView
import com.wuyr.activitymessenger.ActivityMessenger
import com.wuyr.activitymessenger.get

import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter

@SuppressLint("SetTextI18n")
class TeamActivity : BaseTitleActivity() {
    companion object {
        /**
         * The URL travels under the key "url", which is the same key the url property reads back.
         */
        fun startAction(context: Context, url: String) {
            ActivityMessenger.startActivity<TeamActivity>(context, "url" to url)
        }
    }

    /**
     * This is resolved lazily on first use and is null when the intent carries no "url" extra.
     */
    private val url by lazy { intent?.get<String?>("url") }

    private val mAdapter by lazy {
        object : BaseRecyclerAdapter<Course>(R.layout.item_team) {
            override fun bindView(holder: BaseByViewHolder<Course>, bean: Course, position: Int) {
                // Builds a single line of creation time, a dot separator and the play count, with
                // only the play count drawn in the accent colour.
                SpanUtils.with(holder.getView(R.id.tv_time))
                        .append("${bean.createTime}").appendSpace(10)
                        .append("·").appendSpace(10)
                        .append("${bean.playCount}").setForegroundColor(Mirivo.getColor(R.color.colorAccent))
                        .append("人观看").create()
                holder.getView<ImageView>(R.id.iv).glide(bean.teacherIcoUrl)
                holder.setText(R.id.tv_title, bean.name)
                holder.setText(R.id.tv_name, bean.teacherName)
                holder.setText(R.id.tv_voucher, "${bean.groupGold}积分拼团")
            }
        }
    }

    /**
     * The banner fills the width at dp_120 tall with dp_15 side margins, and shows ic_home_grid1
     * until the glide call in initView loads the URL.
     */
    private val bannerHeadView by lazy {
        RoundImageView(this).apply {
            layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, Mirivo.getDimension(R.dimen.dp_120).toInt()).apply {
                setMargins(Mirivo.getDimension(R.dimen.dp_15).toInt(), 0, Mirivo.getDimension(R.dimen.dp_15).toInt(), 0)
            }
            setCornerRadius(8)
            setImageResource(R.drawable.ic_home_grid1)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
    }

    /**
     * Refresh resets this to 1 and load-more increments it before getData runs, so each request
     * reads the page number already set by its listener.
     */
    private var pageNum = 1

    override fun inflaterLayout() = R.layout.view_recyclerview_title

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<ByRecyclerView>(R.id.byRecyclerView)?.apply {
            adapter = mAdapter
            // Headers appear in the order they are added, so the banner sits above the tip header.
            addHeaderView(bannerHeadView)
            addHeaderView(TipHeadView(this@TeamActivity).apply {
                setTip("限时拼团")
                setbgColor(R.color.app_background)
            })
            setOnRefreshListener {
                pageNum = 1
                getData()
            }
            setOnLoadMoreListener {
                pageNum++
                getData()
            }
            // Puts the list into its refreshing state when the screen opens.
            setRefreshing(true)
            setOnItemClickListener { _, i ->
                MusicDetailsActivity.startAction(this@TeamActivity, mAdapter.getItemData(i))
            }
        }
        // The URL may be null here if the activity was started without the extra.
        bannerHeadView.glide(url)
    }

    private fun getData() {
        rxScope({
            // Each request asks for page pageNum of the team courses.
            val list = Api.requestList(pageNum, Api.COURSE_LEVEL_TEAM)
            // Every fetched course has its type overwritten to COURSE_LEVEL_TEAM before it reaches
            // the adapter, whatever the server returned.
            mAdapter.finishRefreshLoadMore(list.list?.onEach {
                it.type = Api.COURSE_LEVEL_TEAM
            }, pageNum)
        }, onError = {
            // A failed load-more steps back, so the next one asks for that page again.
            if (pageNum > 1) pageNum--
            mAdapter.finishError()
        })
    }

    override fun setTitle() = "拼团报课"
}
