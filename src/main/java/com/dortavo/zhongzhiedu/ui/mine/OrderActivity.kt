/*
 * Builds an order list screen from three pages, each an OrderFragment created with one of three
 * order-type strings. The activity hands the fragments and a parallel list of the same strings to
 * MyFragmentPagerAdapter, then links the pager to a SlidingTabLayout. Each fragment wires a
 * ByRecyclerView whose refresh and load-more listeners set pageNum before calling getData, and
 * whose adapter styles each row by position.
 */
package com.dortavo.zhongzhiedu.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.android.peiwan.baseview.BaseFragment
import com.android.peiwan.baseview.BaseTitleActivity
import com.dortavo.zhongzhiedu.R
import com.flyco.tablayout.SlidingTabLayout
import com.mirivo.okhttplib.adapter.MyFragmentPagerAdapter
import com.mirivo.okhttplib.utils.Mirivo
import com.wuyr.activitymessenger.putExtras
import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter

class OrderActivity : BaseTitleActivity() {
    companion object{
        fun startAction(context: Context){
            context.startActivity(Intent(context, OrderActivity::class.java).putExtras())
        }
    }
    override fun setTitle(): String {
        return "我的订单";
    }

    override fun inflaterLayout(): Int {
       return R.layout.activity_order
    }


    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Both lists are built in the order TYPE1, TYPE2, TYPE3, so page i pairs fragment i with
        // string i; reorder both together.
        findViewById<ViewPager>(R.id.vp).adapter = MyFragmentPagerAdapter(
                supportFragmentManager,
                arrayListOf(
                        OrderFragment.getInstance(OrderFragment.TYPE1),
                        OrderFragment.getInstance(OrderFragment.TYPE2),
                        OrderFragment.getInstance(OrderFragment.TYPE3)),
                arrayListOf(OrderFragment.TYPE1, OrderFragment.TYPE2, OrderFragment.TYPE3)
        )
        // This must come after the adapter assignment above, because the tab layout reads its tabs
        // from the pager's adapter when it is attached.
        findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(findViewById<ViewPager>(R.id.vp))
    }

    class OrderFragment : BaseFragment() {

        override fun inflaterLayout(): Int {
            return R.layout.view_recyclerview
        }

        override fun initView(view: View) {
            super.initView(view)
            // If the root view or the ByRecyclerView is missing, the ?. calls skip all listener
            // and adapter wiring without error.
            this.view?.findViewById<ByRecyclerView>(R.id.byRecyclerView)?.run {
                adapter = mAdapter
                setOnRefreshListener {
                    // Refresh restarts at page 1; after one refresh and two load-mores pageNum is
                    // 3.
                    pageNum = 1
                    getData()
                }
                setOnLoadMoreListener {
                    pageNum++
                    getData()
                }
                // Puts the list into its refreshing state as soon as the view is set up.
                setRefreshing(true)
            }
        }

        /**
         * 1-based page index shared by the refresh and load-more listeners.
         */
        private var pageNum = 1
        private val mAdapter by lazy {
            object : BaseRecyclerAdapter<Int>(R.layout.item_order) {
                override fun bindView(holder: BaseByViewHolder<Int>, bean: Int, position: Int) {
                    // Status alternates by position: even rows finished, odd rows unpaid
                    val isPay = position % 2 != 0
                    // The two groups always receive opposite flags. Position 0 gives isPay false,
                    // grey m999999 text and "已完成"; position 1 gives isPay true, app_orange text
                    // and "未付款".
                    holder.setGone(R.id.group_finish, !isPay)
                    holder.setGone(R.id.group_no_pay, isPay)
                    holder.setTextColor(R.id.tv_statu, if (isPay) Mirivo.getColor(R.color.app_orange) else Mirivo.getColor(R.color.m999999));
                    holder.setText(R.id.tv_statu, if (isPay) "未付款" else "已完成")
                }
            }
        }

        private fun getData() {
        }

        companion object {
            var TYPE1 = "全部订单"
            var TYPE2 = "未付款"
            var TYPE3 = "已完成"
            /**
             * The type string is stored in the fragment's arguments under the key "type".
             */
            fun getInstance(type: String) = OrderFragment().apply {
                arguments = Bundle().also { it.putString("type", type) }
            }
        }
    }
}
