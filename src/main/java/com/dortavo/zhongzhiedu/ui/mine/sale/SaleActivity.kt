/*
 * Shows a ByRecyclerView with two headers: a SaleHeadView, then a tip header. Below them sit rows
 * filled from a random Int list. Rows bind no data, and tapping any row opens MyShareActivity.
 */
package com.dortavo.zhongzhiedu.ui.mine.sale

import android.content.Context
import android.os.Bundle

import com.android.peiwan.baseview.BaseTitleActivity
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.weiget.headview.SaleHeadView
import com.dortavo.zhongzhiedu.weiget.headview.TipHeadView
import com.mirivo.okhttplib.utils.Mirivo
import com.wuyr.activitymessenger.ActivityMessenger

import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter

class SaleActivity : BaseTitleActivity() {
    override fun inflaterLayout(): Int? {
        return R.layout.activity_sale
    }
    private val mAdapter by lazy {
        // bindView is empty, so each row is item_sale unchanged; the Int values only set how many
        // rows appear.
        object : BaseRecyclerAdapter<Int>(R.layout.item_sale) {
            override fun bindView(holder: BaseByViewHolder<Int>, bean: Int, position: Int) {

            }
        }
    }

    private val mHeadView by lazy { SaleHeadView(this) }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // With ?.run, a missing view skips all setup, but setNewData below still runs on the
        // adapter.
        findViewById<ByRecyclerView>(R.id.byRecyclerView)?.run {
            setAdapter(mAdapter)
            addHeaderView(mHeadView)
            addHeaderView(TipHeadView(this@SaleActivity).apply {
                setTip("我的分享")
            })
            // Ignores which row was tapped; every row leads to the same screen.
            setOnItemClickListener { _, _ ->
                MyShareActivity.startAction(this@SaleActivity)
            }
        }

        // The row count equals the size of the list from getRandomList.
        mAdapter.setNewData(Mirivo.getRandomList())
    }

    override fun setTitle(): String {
        return "我的分销"
    }

    companion object {
        fun startAction(context: Context) {
            ActivityMessenger.startActivity<SaleActivity>(context)
        }
    }
}
