/*
 * Shows courses as a two-column grid of cover image and name, and opens the music detail page for
 * a tapped course. initView builds the grid and its adapter. getData then requests courses and
 * writes them to the activity-scoped HomeViewModel's courseBean rather than into the adapter, so
 * the list is filled by whatever reads that value. On a failed request only the adapter's
 * finishError runs.
 */
package com.dortavo.zhongzhiedu.weiget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.GridLayoutManager
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseView
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.Course
import com.dortavo.zhongzhiedu.model.viewmodel.HomeViewModel
import com.dortavo.zhongzhiedu.ui.music.MusicDetailsActivity
import com.dortavo.zhongzhiedu.utils.finishError
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.glide
import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter

class HomeCourseView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null)
    : BaseView(context, attributeSet) {
    @LayoutRes
    override fun inflaterLayout(): Int? = R.layout.view_recyclerview
    private var mAdapter: BaseRecyclerAdapter<Course>? = null
    /**
     * Scoped to the host activity, so every view that resolves HomeViewModel this way in the same
     * activity shares one instance. mActivity must be a ViewModelStoreOwner or the cast throws on
     * first use.
     */
    private val viewModel: HomeViewModel by lazy { ViewModelProvider(mActivity as ViewModelStoreOwner).get(HomeViewModel::class.java) }
    override fun initView(view: View?) {
        super.initView(view)
        findViewById<ByRecyclerView>(R.id.byRecyclerView)?.apply {
            layoutManager = GridLayoutManager(mContext, 2)
            setBackgroundColor(Mirivo.getColor(R.color.app_background))
            // mAdapter is set here, before the click listener below reads it. It stays null if the
            // layout has no byRecyclerView, and then getAdapter returns null and getData's error
            // branch does nothing.
            mAdapter = object : BaseRecyclerAdapter<Course>(R.layout.item_home_free) {
                override fun bindView(holder: BaseByViewHolder<Course>, bean: Course, position: Int) {
                    holder.getView<ImageView>(R.id.iv).glide(bean.coverUrl)
                    holder.setText(R.id.tv_title, bean.name)
                }
            }
            adapter = mAdapter
            setOnItemClickListener { _, i ->
                MusicDetailsActivity.startAction(mContext, mAdapter?.getItemData(i))
            }
        }
    }

    val recyclerView: ByRecyclerView? get() = findViewById<ByRecyclerView>(R.id.byRecyclerView)
    fun getAdapter(): BaseRecyclerAdapter<Course>? = mAdapter

    fun getData() {
        rxScope(action = {
            viewModel.courseBean.value = Api.requestCourse()
        }, onError = {
            mAdapter?.finishError()
        })
    }
}
