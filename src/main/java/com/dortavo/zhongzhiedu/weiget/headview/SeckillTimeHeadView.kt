/*
 * Shows a screen-wide horizontal row of KillTimeBean entries, each drawn as two styled lines
 * (start time, then title), and keeps one entry marked as chosen. initView builds the list, its
 * adapter and its click handling. setData then fills the adapter, so it does nothing until
 * initView has created mAdapter. A tap moves the isChecked flag to the tapped entry, redraws the
 * row and passes that entry's startTime to killTimeClick.
 */
package com.dortavo.zhongzhiedu.weiget.headview

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewStub

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SpanUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseView
import com.dortavo.zhongzhiedu.model.bean.KillTimeBean
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.view.roundview.RoundTextView

import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter

class SeckillTimeHeadView(context: Context, var killTimeClick: (id: String) -> Unit) : BaseView(context) {

    /**
     * Created in initView and used by setData and the click handler; while it is null, both of
     * them do nothing.
     */
    private var mAdapter: BaseRecyclerAdapter<KillTimeBean>? = null

    override fun inflaterLayout(): Int? {
        return R.layout.head_seckilltime
    }

    override fun initView(view: View?) {
        super.initView(view)
        // Sets the list to the full screen width, whatever the layout file gives it, by changing
        // its existing layout params and assigning them back.
        findViewById<ByRecyclerView>(R.id.headRecyclerView).layoutParams = findViewById<ByRecyclerView>(R.id.headRecyclerView).layoutParams.let {
            it.width = ScreenUtils.getScreenWidth()
            it
        }
        findViewById<ByRecyclerView>(R.id.headRecyclerView)?.let {
            it.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
            it.addHeaderView(ViewStub(mContext))
            it.addItemDecoration(Mirivo.getItemDecoration(R.color.app_background, R.dimen.dp_15))
            mAdapter = object : BaseRecyclerAdapter<KillTimeBean>(R.layout.item_secskill_time) {
                override fun bindView(holder: BaseByViewHolder<KillTimeBean>, bean: KillTimeBean, position: Int) {

                    (holder.getView(R.id.rv_tagview) as RoundTextView).let {
                        // Both branches put startTime on a first line at sp_16 bold, with title
                        // after it at sp_12. The checked entry also gets the accent colour on both
                        // spans and a tinted background. A null field shows as the text null.
                        if (bean.isChecked) {
                            it.delegate.setBackgroundColor(Color.parseColor("#33007AFF"))
                            SpanUtils.with(it)
                                .appendLine(bean.startTime.toString())
                                .setForegroundColor(Mirivo.getColor(R.color.colorAccent))
                                .setFontSize(Mirivo.getDimension(R.dimen.sp_16).toInt())
                                .setBold()
                                .append(bean.title.toString())
                                .setFontSize(Mirivo.getDimension(R.dimen.sp_12).toInt())
                                .setForegroundColor(Mirivo.getColor(R.color.colorAccent))
                                .create()
                        } else {
                            it.delegate.setBackgroundColor(Color.parseColor("#ffffff"))
                            SpanUtils.with(it)
                                .appendLine(bean.startTime.toString())
                                .setFontSize(Mirivo.getDimension(R.dimen.sp_16).toInt())
                                .setBold()
                                .append(bean.title.toString())
                                .setFontSize(Mirivo.getDimension(R.dimen.sp_12).toInt())
                                .create()
                        }
                    }
                }
            }
            it.adapter = mAdapter
            it.setOnItemClickListener { _,position ->
                mAdapter?.data?.forEach { bean-> bean.isChecked = false }
                mAdapter?.getItemData(position)?.isChecked = true
                mAdapter?.notifyDataSetChanged()
                // Passes the tapped entry's startTime, or an empty string when the entry or its
                // startTime is missing.
                killTimeClick.invoke( mAdapter?.getItemData(position)?.startTime?:"")
            }
        }
    }

    fun setData(list: List<KillTimeBean>) {
        mAdapter?.setNewData(list)
    }

}
