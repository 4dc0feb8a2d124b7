/*
 * Shows a paged ranking list. Refresh and load-more listeners on a ByRecyclerView set pageNum and
 * call getList, which requests that page through Api.requestRankingList inside rxScope. It hands
 * the returned list, the adapter and the page number to finishRefreshLoadMore. Each row shows a
 * rank, nickname, study time and avatar.
 */
package com.dortavo.zhongzhiedu.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.android.peiwan.baseview.BaseTitleActivity
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.RankBean
import com.dortavo.zhongzhiedu.utils.finishRefreshLoadMore
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.glide
import com.mirivo.okhttplib.utils.second2hms
import com.wuyr.activitymessenger.putExtras
import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter

class Rankctivity : BaseTitleActivity() {
    companion object{
        fun startAction(context: Context){
            context.startActivity(Intent(context, Rankctivity::class.java).putExtras())
        }
    }

    override fun setTitle(): String {
        return "排行榜";
    }
    /**
     * 1-based page index: refresh resets it to 1 and load-more increments it before the request,
     * so the request always uses the updated value.
     */
    private var pageNum = 1
    private val mAdapter by lazy { object : BaseRecyclerAdapter<RankBean>(R.layout.item_rank) {
        override fun bindView(holder: BaseByViewHolder<RankBean>, bean: RankBean, position: Int) {
            // Rank is position + 1, so the first row shows "1". Ranks follow adapter order across
            // all loaded pages.
            holder.setText(R.id.textView161,(position+1).toString())
            holder.setText(R.id.textView163,bean.nickName)
            // maxProgressTime is formatted by second2hms after the "学习时长：" label.
            holder.setText(R.id.textView164,"学习时长："+second2hms(bean.maxProgressTime))
            // textView162 is an ImageView despite its id; the avatar URL is loaded into it with
            // the glide extension.
            holder.getView<ImageView>(R.id.textView162).glide(bean.avatarUrl)
        }
    } }
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<ByRecyclerView>(R.id.byRecyclerView)?.run {
            addItemDecoration(Mirivo.getItemDecoration())
            adapter = mAdapter
            setOnRefreshListener {
                pageNum=1
                getList()
            }
            setOnLoadMoreListener {
                pageNum++
                getList()
            }
            setRefreshing(true)
        }

    }

    override fun inflaterLayout(): Int {
        return R.layout.view_recyclerview_title;
    }

    private fun getList(){
        rxScope {
            // run makes list refer to the response's list. The page number passed on is the one
            // this request used.
            Api.requestRankingList(pageNum).run {
                finishRefreshLoadMore(mAdapter,list,pageNum)
            }
        }
    }
}
