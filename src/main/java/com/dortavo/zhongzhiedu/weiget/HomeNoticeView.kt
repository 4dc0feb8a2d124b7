/*
 * Shows live notices as a screen-wide list of teacher icon, title, teacher name and labelled start
 * time, and opens the music detail page when one is tapped. initView first widens the recycler to
 * the screen width, then builds the adapter and click listener on the same view. The detail page
 * takes a Course, so each tapped NoticeCourses is converted into one. Nothing is loaded here:
 * callers fill the list through getAdapter.
 */
package com.dortavo.zhongzhiedu.weiget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.blankj.utilcode.util.ScreenUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseView
import com.dortavo.zhongzhiedu.model.bean.Course
import com.dortavo.zhongzhiedu.model.bean.NoticeCourses
import com.dortavo.zhongzhiedu.model.viewmodel.HomeViewModel
import com.dortavo.zhongzhiedu.ui.music.MusicDetailsActivity
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.glide
import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter

class HomeNoticeView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null)
    : BaseView(context, attributeSet) {
    @LayoutRes
    override fun inflaterLayout(): Int? = R.layout.view_recyclerview
    private var mAdapter: BaseRecyclerAdapter<NoticeCourses>? = null
    private val viewModel: HomeViewModel by lazy { ViewModelProvider(mActivity as ViewModelStoreOwner).get(HomeViewModel::class.java) }
    override fun initView(view: View?) {
        super.initView(view)
        findViewById<ByRecyclerView>(R.id.byRecyclerView).run {
            // Assigning layoutParams back, rather than only changing width on the existing object,
            // requests a new layout so that the screen-sized width takes effect.
            layoutParams = (findViewById<ByRecyclerView>(R.id.byRecyclerView).layoutParams).apply {
                width = ScreenUtils.getScreenWidth()
            }
        }
        findViewById<ByRecyclerView>(R.id.byRecyclerView)?.apply {
            setBackgroundColor(Mirivo.getColor(R.color.app_background))
            mAdapter = object : BaseRecyclerAdapter<NoticeCourses>(R.layout.item_notice) {
                override fun bindView(holder: BaseByViewHolder<NoticeCourses>, bean: NoticeCourses, position: Int) {
                    holder.getView<ImageView>(R.id.iv).glide(bean.teacherIcoUrl)
                    holder.setText(R.id.tv_title, bean.name)
                    holder.setText(R.id.tv_name, bean.teacherName)
                    // startTime is shown as stored after a fixed label, with no date formatting.
                    holder.setText(R.id.tv_time, "直播时间：${bean.startTime}")
                }
            }
            adapter = mAdapter
            setOnItemClickListener { _, i ->
                // Open the detail page with a Course built from the notice
                mAdapter?.getItemData(i)?.run {
                    // Values are passed by position in the order of the Course constructor. The
                    // two empty strings and false fill slots for which NoticeCourses has no value.
                    MusicDetailsActivity.startAction(mActivity as Context, Course(this.coverUrl,this.createTime,this.startTime,this.groupGold,this.id,this.name,this.gold,this.playCount,this.subhead,"","",this.seckillGold,this.playType,false))
                }
            }
        }
    }

    fun getRecyclerView(): ByRecyclerView? = findViewById<ByRecyclerView>(R.id.byRecyclerView)
    fun getAdapter(): BaseRecyclerAdapter<NoticeCourses>? = mAdapter
}
