/*
 * Shows a paged list of books with pull-to-refresh and load-more, and opens a detail screen when a
 * row is tapped. initView attaches the lazily built adapter to the recycler and sets up its
 * listeners. Each refresh or load-more first sets pageNum and then calls getData. getData requests
 * that page and hands the result to finishRefreshLoadMore; on failure it rolls the page counter
 * back and calls finishError.
 */
package com.dortavo.zhongzhiedu.ui.mine

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.android.peiwan.baseview.BaseTitleActivity
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.TimeUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.Commodity
import com.dortavo.zhongzhiedu.ui.music.BookDetailsActivity
import com.dortavo.zhongzhiedu.utils.finishError
import com.dortavo.zhongzhiedu.utils.finishRefreshLoadMore
import com.dortavo.zhongzhiedu.utils.switchTime2Date
import com.mirivo.okhttplib.utils.glide
import com.mirivo.okhttplib.utils.Mirivo
import com.wuyr.activitymessenger.ActivityMessenger
import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter

class BookListActivity : BaseTitleActivity() {

    companion object {
        fun startAction(context: Context) {
            ActivityMessenger.startActivity<BookListActivity>(context)
        }
    }

    override fun setTitle(): String = "书籍列表"

    override fun inflaterLayout(): Int = R.layout.view_recyclerview_title


    /**
     * Built lazily on first use in initView; bindView fills each row with its image, the formatted
     * creation date, the name and two styled numbers.
     */
    private val mAdapter by lazy {
        object : BaseRecyclerAdapter<Commodity>(R.layout.item_book) {

            override fun bindView(holder: BaseByViewHolder<Commodity>, bean: Commodity, position: Int) {
                holder.getView<ImageView>(R.id.iv).glide(bean.fileUrl)
                holder.setText(R.id.tvDate, TimeUtils.date2String(switchTime2Date(bean.createTime)))
                holder.setText(R.id.tv_title, bean.name)

                // Stock count in the accent colour followed by a smaller " 库存" suffix; each
                // setFontSize styles only the span appended just before it.
                SpanUtils.with(holder.getView<TextView>(R.id.tvStock))
                    .append(bean.stock.toString()).setForegroundColor(Mirivo.getColor(R.color.colorAccent))
                    .append(" 库存").setFontSize(Mirivo.getDimension(R.dimen.sp_12).toInt())
                    .create()

                SpanUtils.with(holder.getView<TextView>(R.id.tvIntegral))
                    .append(bean.coinPrice.toString())
                    .append(" 积分").setFontSize(Mirivo.getDimension(R.dimen.sp_12).toInt())
                    .create()

            }
        }
    }

    /**
     * Page to request next; getData reads it when the request runs, so it must be set before
     * calling getData.
     */
    private var pageNum = 1

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<ByRecyclerView>(R.id.byRecyclerView)?.run {
            adapter = mAdapter

            // A refresh always restarts from page 1.
            setOnRefreshListener {
                pageNum = 1; getData()
            }
            setOnLoadMoreListener {
                pageNum++; getData()
            }
            setRefreshing(true)
            // Passes the tapped row's Commodity to the detail screen.
            setOnItemClickListener { _, position ->
                BookDetailsActivity.startAction(this@BookListActivity, mAdapter.getItemData(position))
            }
        }
    }

    private fun getData() {
        rxScope({
            val list = Api.requestBookList(pageNum)
            // The response or its list may be null; it is passed on unchanged together with the
            // current pageNum.
            finishRefreshLoadMore(mAdapter, list?.list, pageNum)
        }, onError = {
            // A failed load-more steps back, so the next one asks for that page again.
            if (pageNum > 1) pageNum--
            finishError(mAdapter)
        })
    }


}
