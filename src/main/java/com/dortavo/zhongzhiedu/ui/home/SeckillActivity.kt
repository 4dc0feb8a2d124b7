/*
 * Shows a paged list of flash-sale courses below a banner, a tip header and a time-slot selector
 * header. initData fetches the time slots, marks the first one checked, stores its start time and
 * loads page one. Choosing another slot in the header resets pageNum to 1 and reloads, while
 * load-more increments pageNum. getKillList reads the shared startTime and pageNum and hands each
 * page to the adapter. Tapping an item opens the details screen for that course.
 */
package com.dortavo.zhongzhiedu.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.android.peiwan.baseview.BaseTitleActivity
import com.blankj.utilcode.util.SpanUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.Course
import com.dortavo.zhongzhiedu.ui.music.MusicDetailsActivity
import com.dortavo.zhongzhiedu.utils.finishError
import com.dortavo.zhongzhiedu.utils.finishRefreshLoadMore
import com.dortavo.zhongzhiedu.weiget.headview.SeckillTimeHeadView
import com.dortavo.zhongzhiedu.weiget.headview.TipHeadView
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.glide
import com.mirivo.okhttplib.view.roundview.RoundImageView
import com.wuyr.activitymessenger.get
import com.wuyr.activitymessenger.putExtras
import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter

/**
 * Description: 限时秒杀
 */
class SeckillActivity : BaseTitleActivity() {

    companion object {
        /**
         * The banner image url travels under the key "url", which the lazy url field reads back.
         */
        fun startAction(context: Context, url: String) {
            context.startActivity(Intent(context, SeckillActivity::class.java).putExtras("url" to url))
        }
    }

    override fun inflaterLayout() = R.layout.view_recyclerview_refresh_title

    /**
     * Null when the activity was started without the "url" extra.
     */
    private val url by lazy { intent?.get<String>("url") }

    /**
     * Page index sent with each list request: reset to 1 on slot change and incremented on
     * load-more.
     */
    private var pageNum = 1
    /**
     * Start time of the selected slot; it stays empty until initData receives slots, and
     * getKillList does nothing while it is empty.
     */
    private var startTime = ""

    private val mAdapter by lazy {
        object : BaseRecyclerAdapter<Course>(R.layout.item_seckill) {
            override fun bindView(holder: BaseByViewHolder<Course>, bean: Course, position: Int) {
                holder.setText(R.id.tv_name, bean.name)
                holder.getView<ImageView>(R.id.iv).glide(bean.coverUrl)
                // Each row shows the seckill price here and the regular gold price struck through
                // in tv_orginal.
                holder.setText(R.id.tv_money, "${bean.seckillGold}积分")
                SpanUtils.with(holder.getView<TextView>(R.id.tv_orginal)).append("${bean.gold}积分")
                    .setStrikethrough()
                    .create()
            }
        }
    }

    /**
     * A full-width banner 120dp tall with 15dp side margins; its drawable is set first, then
     * initView calls glide(url) on it.
     */
    private val bannerHeadView by lazy {
        RoundImageView(this).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                Mirivo.getDimension(R.dimen.dp_120).toInt()
            ).apply {
                setMargins(
                    Mirivo.getDimension(R.dimen.dp_15).toInt(), 0,
                    Mirivo.getDimension(R.dimen.dp_15).toInt(), 0
                )
            }
            setCornerRadius(8)
            setImageResource(R.drawable.ic_home_grid2)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
    }

    private val killTimeHeadView by lazy {
        // The callback receives the chosen slot's start time, so the reload starts again from the
        // first page for that slot; on error the adapter is finished with an error state.
        SeckillTimeHeadView(this, {
            startTime = it
            pageNum = 1
            rxScope({ getKillList() }, onError = { mAdapter.finishError() })
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The lazy time header is created here and registered with the lifecycle before it is
        // added as a header.
        lifecycle.addObserver(killTimeHeadView)
        findViewById<ByRecyclerView>(R.id.byRecyclerView)?.apply {
            setAdapter(mAdapter)
            addHeaderView(bannerHeadView)
            addHeaderView(TipHeadView(this@SeckillActivity).apply {
                setTip("限时秒杀")
                setbgColor(R.color.app_background)
            })
            addHeaderView(killTimeHeadView)
            setOnItemClickListener { _, position ->
                MusicDetailsActivity.startAction(this@SeckillActivity, mAdapter.getItemData(position))
            }
            setOnLoadMoreListener {
                // The page number advances before the request, which uses the current startTime.
                pageNum++
                rxScope({ getKillList() })
            }
        }
        bannerHeadView.glide(url)
    }
    override fun initData() {
        super.initData()
        rxScope({
            Api.requestKillTime().apply {
                // With an empty slot list, startTime stays empty and no course page is requested.
                if (list.isNotEmpty()) {
                    list[0].isChecked = true
                    killTimeHeadView.setData(list)
                    startTime = list[0].startTime ?: ""
                    getKillList()
                }
            }
        },isShowLoading = true,onError = {
            mAdapter.finishError()
        })
    }

    /**
     * Without a selected slot it returns at once; otherwise it fetches the page for startTime and
     * pageNum and passes the list with pageNum to finishRefreshLoadMore.
     */
    suspend fun getKillList(){
        if (startTime.isNotEmpty()){
            Api.requestKill(startTime,pageNum).apply {
                mAdapter.finishRefreshLoadMore(list, pageNum)
            }
        }
    }

    override fun setTitle() : String?{
        return "限时秒杀"
    }
}
