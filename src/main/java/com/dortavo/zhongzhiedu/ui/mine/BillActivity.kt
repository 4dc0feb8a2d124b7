/*
 * Shows a paged list of recharge records under the title 账单. Pull-to-refresh resets pageNum to 1
 * and load-more increments it, and each then calls getData. getData fetches that page through
 * Api.requestRechargeDetail inside rxScope and maps each record into an IncomeBean holding a
 * label, a formatted time and a price. It then hands the rows and pageNum to
 * finishRefreshLoadMore. pageNum is the state shared between the listeners and getData, so each
 * listener sets it before calling getData.
 */
package com.dortavo.zhongzhiedu.ui.mine

import android.content.Context
import android.os.Bundle

import com.android.peiwan.baseview.BaseTitleActivity
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.TimeUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.utils.finishRefreshLoadMore
import com.dortavo.zhongzhiedu.utils.switchTime2Date
import com.mirivo.okhttplib.utils.Mirivo
import com.wuyr.activitymessenger.ActivityMessenger

import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter
import me.jingbin.library.decoration.SpacesItemDecoration

class BillActivity : BaseTitleActivity() {

    companion object{

        //跳转方法
        fun startAction(context: Context) {
            ActivityMessenger.startActivity<BillActivity>(context)
        }

    }

    /**
     * 适配器
     */
    private val mAdapter by lazy {
        // Binds one record to a row: the price with its sign and colour, then the label and time
        // as given.
        object : BaseRecyclerAdapter<IncomeBean>(R.layout.item_income) {

            override fun bindView(holder: BaseByViewHolder<IncomeBean>?, bean: IncomeBean, position: Int) {

                // Only a price above zero gets a "+" sign, e.g. 5.0 shows "+5.0". Zero and
                // negatives fall to the red branch unchanged, so 0.0 shows "0.0" in red.
                if (bean.price > 0) {
                    holder?.setText(R.id.tv_price, "+${bean.price}")

                    // A positive entry whose label, built in getData, contains 未支付 is shown in
                    // grey instead of the accent colour.
                    if (bean.content.contains("未支付")) {
                        holder?.setTextColor(R.id.tv_price, Mirivo.getColor(R.color.m999999))
                    } else {

                        holder?.setTextColor(R.id.tv_price, Mirivo.getColor(R.color.colorAccent))
                    }
                } else {
                    holder?.setText(R.id.tv_price, "${bean.price}")
                    holder?.setTextColor(R.id.tv_price, Mirivo.getColor(R.color.app_red))

                }

                holder?.setText(R.id.tv_content, bean.content)
                holder?.setText(R.id.tv_time, bean.time)
            }
        }
    }

    override fun setTitle(): String {
        return "账单"
    }

    override fun inflaterLayout(): Int? {
        return R.layout.view_recyclerview_refresh_title
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        /*
        下拉刷新控件
         */
        findViewById<ByRecyclerView>(R.id.byRecyclerView)?.let {
            it.adapter = mAdapter
            it.addItemDecoration(
                SpacesItemDecoration(this, SpacesItemDecoration.VERTICAL)
                    .setParam(R.color.app_background, Mirivo.getDimension(R.dimen.dp_0_5).toInt(), SizeUtils.px2dp(Mirivo.getDimension(R.dimen.dp_15)), SizeUtils.px2dp(Mirivo.getDimension(R.dimen.dp_15)))
                    .setNoShowDivider(0, 0)
            )
            // Refresh restarts from the first page; pageNum is passed to finishRefreshLoadMore
            // along with the rows.
            it.setOnRefreshListener {
                pageNum = 1
                getData()
            }
            it.setOnLoadMoreListener {
                // Load-more advances pageNum before getData, so the request asks for the next
                // page.
                pageNum++
                getData()
            }
            // Called last, after the adapter and both listeners are attached to the list.
            it.setRefreshing(true)
        }
    }

    /**
     * Current page, starting at 1; written by the listeners and read by getData.
     */
    private var pageNum = 1

    private fun getData() {
        rxScope({
            // 获取数据
            val data = Api.requestRechargeDetail(pageNum.toString())

            val list = ArrayList<IncomeBean>()

            // A null list leaves the row list empty, and it is still passed on to finish the
            // refresh or load-more.
            data.list?.forEach {

                // 充值状态
                val str = "${it.rechargeName}（${it._statu()}）"
                // A nullable createTime is converted to a Date by switchTime2Date, then formatted
                // by TimeUtils.
                val timeStr = TimeUtils.date2String(it.createTime?.switchTime2Date())
                // A missing rechargePrice becomes 0f, which the adapter shows in red without a
                // plus sign.
                val price = it.rechargePrice ?: 0f
                list.add(IncomeBean(str, timeStr, price))
            }

            /*
            完成刷新或加载更多
             */
            mAdapter.finishRefreshLoadMore(list, pageNum)
        }, false)
    }

    /**
     * Row model built per record: display label, formatted time and amount.
     */
    class IncomeBean(var content: String, var time: String, var price: Float)
}
