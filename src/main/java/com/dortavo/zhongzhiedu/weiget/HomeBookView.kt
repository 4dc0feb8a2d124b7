/*
 * Home page list of book commodities. It inflates a recycler layout and attaches an adapter that
 * binds each Commodity's image, creation date, title, stock and coin price. Tapping a row opens
 * the book details screen. The adapter is created in initView only when the recycler is found, and
 * getRecyclerView and getAdapter expose both to callers that supply the data.
 */
package com.dortavo.zhongzhiedu.weiget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.TimeUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseView
import com.dortavo.zhongzhiedu.model.bean.Commodity
import com.dortavo.zhongzhiedu.model.viewmodel.HomeViewModel
import com.dortavo.zhongzhiedu.ui.music.BookDetailsActivity
import com.dortavo.zhongzhiedu.utils.switchTime2Date
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.glide

import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter

class HomeBookView(context: Context, attributeSet: AttributeSet? = null) : BaseView(context, attributeSet) {

    private val viewModel: HomeViewModel by lazy {
        ViewModelProvider(mActivity as ViewModelStoreOwner).get(HomeViewModel::class.java)
    }
    /**
     * Stays null until initView finds the recycler, so getAdapter can return null.
     */
    private var mAdapter: BaseRecyclerAdapter<Commodity>? = null


    override fun inflaterLayout() = R.layout.view_recyclerview


    override fun initView(view: View?) {
        super.initView(view)

        findViewById<ByRecyclerView?>(R.id.byRecyclerView)?.let {
            it.setBackgroundColor(Mirivo.getColor(R.color.app_background))
            mAdapter = object : BaseRecyclerAdapter<Commodity>(R.layout.item_book) {
                override fun bindView(holder: BaseByViewHolder<Commodity>, bean: Commodity, position: Int) {
                    holder.getView<ImageView>(R.id.iv).glide(bean.fileUrl)
                    // createTime is converted with switchTime2Date and then formatted with
                    // TimeUtils' default date pattern.
                    holder.setText(R.id.dataTime, TimeUtils.date2String(bean.createTime.switchTime2Date()))
                    holder.setText(R.id.tv_title, bean.name)
                    // SpanUtils styles apply to the last appended text: the stock number gets the
                    // accent colour, and the label gets the sp_12 size.
                    SpanUtils.with(holder.getView<TextView>(R.id.price)).append(bean.stock.toString()).setForegroundColor(Mirivo.getColor(R.color.colorAccent)).append(" 库存").setFontSize(Mirivo.getDimension(R.dimen.sp_12).toInt()).create()
                    SpanUtils.with(holder.getView<TextView>(R.id.tv_point)).append(bean.coinPrice.toString()).append(" 积分").setFontSize(Mirivo.getDimension(R.dimen.sp_12).toInt()).create()

                }
            }
            it.adapter = mAdapter
            // The tapped row's item is looked up through the adapter by position and passed to the
            // details screen.
            it.setOnItemClickListener { _, position ->
                BookDetailsActivity.startAction(mContext, mAdapter?.getItemData(position))
            }

        }

    }

    fun getRecyclerView() = findViewById<ByRecyclerView>(R.id.byRecyclerView)
    fun getAdapter() = mAdapter
}
