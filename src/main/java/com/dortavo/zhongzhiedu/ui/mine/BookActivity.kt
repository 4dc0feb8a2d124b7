/*
 * Shows the user's purchased books in a ViewPager with a single tab, 全部, that holds one
 * MyFragment. MyFragment's refresh and load-more listeners set pageNum and call getData. getData
 * loads that page from Api.requestMyBook and passes it to finishRefreshLoadMore. On error it steps
 * pageNum back and calls finishError. Tapping a row builds a Commodity from that row's fields and
 * opens BookDetailsActivity.
 */
package com.dortavo.zhongzhiedu.ui.mine

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.android.peiwan.baseview.BaseFragment
import com.android.peiwan.baseview.BaseTitleActivity
import com.blankj.utilcode.util.SpanUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.Commodity
import com.dortavo.zhongzhiedu.model.bean.MyBookBean
import com.dortavo.zhongzhiedu.ui.music.BookDetailsActivity
import com.dortavo.zhongzhiedu.utils.finishError
import com.dortavo.zhongzhiedu.utils.finishRefreshLoadMore
import com.flyco.tablayout.SlidingTabLayout
import com.mirivo.okhttplib.adapter.MyFragmentPagerAdapter
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.glide
import com.wuyr.activitymessenger.ActivityMessenger

import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter

class BookActivity : BaseTitleActivity() {

    companion object {

        //跳转方法
        fun startAction(context: Context) {
            ActivityMessenger.startActivity<BookActivity>(context)
        }

    }

    override fun setTitle(): String {
        return "我的书籍"
    }

    override fun inflaterLayout(): Int? {
        return R.layout.activity_book
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The pager gets one fragment and one title; the two lists are paired by index.
        findViewById<ViewPager>(R.id.vp).adapter = MyFragmentPagerAdapter(
            supportFragmentManager,
            arrayListOf(MyFragment.getInstance()),
            arrayListOf("全部")
        )

        findViewById<SlidingTabLayout>(R.id.tabLayout).setPadding(Mirivo.getDimension(R.dimen.dp_25).toInt(), 0, 0, 0)
        // Lets each tab size to its own text rather than share the width equally.
        findViewById<SlidingTabLayout>(R.id.tabLayout).setTabSpaceEqual(false)
        // Bound after the pager's adapter is set, because the tab layout reads its tabs from that
        // adapter.
        findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(findViewById<ViewPager>(R.id.vp))

    }

    /**
     * Paged book list; pageNum is shared between its listeners and getData.
     */
    class MyFragment : BaseFragment() {

        companion object {

            fun getInstance(): MyFragment {
                return MyFragment()
            }
        }

        /**
         * 适配器
         */
        private val mAdapter by lazy {
            object : BaseRecyclerAdapter<MyBookBean>(R.layout.item_book) {
                override fun bindView(holder: BaseByViewHolder<MyBookBean>, bean: MyBookBean, position: Int) {

                    holder.getView<ImageView>(R.id.iv).apply {
                        // The cover is the first attachment's fileUrl; the !! and [0] require
                        // commodityAttachementVOS to be non-null and non-empty.
                        this.glide(bean.commodityAttachementVOS!![0].fileUrl)
                    }
                    holder.setText(R.id.tv_title, bean.name)

                    // Only the 实付积分： prefix gets the grey sp_12 style, since the styles follow
                    // that append. For example, payTotal 30 shows 实付积分：30积分.
                    SpanUtils.with(holder.getView<TextView>(R.id.tv_price))
                        .append("实付积分：").setForegroundColor(Mirivo.getColor(R.color.m666666)).setFontSize(Mirivo.getDimension(R.dimen.sp_12).toInt())
                        .append("${bean.payTotal}积分")
                        .create()
                }
            }
        }

        /**
         * Current page, starting at 1; written by the listeners and getData's error handler, and
         * read by getData.
         */
        private var pageNum = 1

        override fun inflaterLayout(): Int {
            return R.layout.view_recyclerview
        }

        override fun initView(view: View) {
            super.initView(view)
            /*
            下拉刷新控件
             */
            this.view?.findViewById<ByRecyclerView>(R.id.byRecyclerView)?.let {
                it.adapter = mAdapter
                it.setOnRefreshListener {
                    // Refresh restarts from the first page.
                    pageNum = 1
                    getData()
                }
                it.setOnItemClickListener { itemView, position ->

                    mAdapter.getItemData(position).apply {
                        // Builds the Commodity from the row's fields and fills the remaining
                        // positions with "" and zeros. As with the cover, this requires at least
                        // one attachment.
                        BookDetailsActivity.startAction(
                            requireActivity(), Commodity(payTotal, createTime, commodityAttachementVOS!![0].fileUrl, commodityInfoId, "", name, 0, 0, 0,
                                updateTime
                            )
                        )

                    }

                }
                it.setOnLoadMoreListener {
                    // Load-more advances pageNum before the request; getData's error handler
                    // undoes this when the request fails.
                    pageNum++
                    getData()
                }
                // Called last, after the adapter and all listeners are attached.
                it.setRefreshing(true)
            }
        }

        private fun getData() {

            // rxScope runs the fetch. A failure during refresh leaves pageNum at 1, since only
            // pages above 1 are stepped back. Either way, finishError is called on the adapter.
            rxScope(action = {
                // 获取数据
                val data = Api.requestMyBook(pageNum)

                /*
  完成刷新或加载更多
   */
                mAdapter.finishRefreshLoadMore(data.list, pageNum)
            }, onError = {
                // A failed load-more steps back, so the next one asks for that page again.
                if (pageNum > 1) pageNum--
                mAdapter.finishError()
            })

        }
    }


}
