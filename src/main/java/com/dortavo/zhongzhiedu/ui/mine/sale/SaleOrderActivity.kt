/*
 * Shows a paged list of distribution orders with pull-to-refresh and load-more. initView attaches
 * the lazily built adapter to the list and wires two listeners that move pageNum and then call
 * getData. getData requests the page for the current pageNum and hands the list and page number to
 * the adapter. pageNum is state shared by both listeners and getData's error path.
 * setRefreshing(true) runs after the listeners are attached, so a refresh it starts reaches them.
 */
package com.dortavo.zhongzhiedu.ui.mine.sale

import android.content.Context
import android.os.Bundle
import com.android.peiwan.baseview.BaseTitleActivity
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.SaleOrderBean
import com.dortavo.zhongzhiedu.utils.finishError
import com.dortavo.zhongzhiedu.utils.finishRefreshLoadMore
import com.mirivo.okhttplib.utils.Mirivo
import com.wuyr.activitymessenger.ActivityMessenger
import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter

class SaleOrderActivity : BaseTitleActivity() {

    override fun inflaterLayout(): Int? = R.layout.view_recyclerview_title

    companion object {
        fun startAction(context: Context) {
            ActivityMessenger.startActivity<SaleOrderActivity>(context)
        }
    }

    override fun setTitle(): String = "分销订单"

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<ByRecyclerView>(R.id.byRecyclerView)?.apply {
            setAdapter(mAdapter)
            addItemDecoration(Mirivo.getItemDecoration(0, 0, R.dimen.dp_15, R.dimen.dp_15))
            setOnRefreshListener {
                // A refresh restarts paging from the first page, whatever page was loaded before.
                pageNum = 1
                getData()
            }
            setOnLoadMoreListener {
                // The page moves forward before the request, and getData's error path undoes the
                // step.
                pageNum++
                getData()
            }
            setRefreshing(true)
        }
    }


    /**
     * This is the page to request next, starting at 1. The refresh listener, the load-more
     * listener and getData's error handler all change it.
     */
    private var pageNum = 1
    private val mAdapter: BaseRecyclerAdapter<SaleOrderBean> by lazy {
        object : BaseRecyclerAdapter<SaleOrderBean>(R.layout.item_income) {
            override fun bindView(holder: BaseByViewHolder<SaleOrderBean>, bean: SaleOrderBean, position: Int) {
                // A null commission counts as 0 and uses the neutral color. For example, 12.5
                // shows as "+12.5" in the accent color, while 0 or -3 show as "0.0" or "-3.0" with
                // no sign added.
                val money = bean.commissionMoney ?: 0f
                holder.setTextColor(R.id.tv_money, Mirivo.getColor(if (money > 0) R.color.colorAccent else R.color.m333333))
                holder.setText(R.id.tv_money, if (money > 0) "+${money}" else money.toString())
                holder.setText(R.id.tv_content, "${bean.nickName} 充值${bean.rechargeMoney}元")
                // createTime is shown through toString with no date formatting here.
                holder.setText(R.id.tv_time, bean.createTime.toString())
            }
        }
    }


    private fun getData() {
        rxScope({
            // The result list goes to the adapter. On failure the adapter is told to stop
            // refreshing or loading.
            val orders = Api.requestDistributionOrder(pageNum)
            // pageNum is passed along with the list so the helper knows which page came back.
            mAdapter.finishRefreshLoadMore(orders.list, pageNum)
        }, isShowLoading = false, onError = {
            // A failed load-more steps back, so the next one asks for that page again.
            if (pageNum > 1) pageNum--
            mAdapter.finishError()
        })
    }

}
