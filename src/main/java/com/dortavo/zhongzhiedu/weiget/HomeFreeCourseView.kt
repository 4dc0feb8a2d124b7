/*
 * Shows courses in a two-column grid with spacing between cells, using the adapter class defined
 * in TwoFragment, and opens the music detail page when a cell is tapped. Unlike HomeCourseView it
 * loads nothing itself. Callers fill it through getRecyclerView and the adapter property once
 * initView has created the adapter.
 */
package com.dortavo.zhongzhiedu.weiget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.LayoutRes
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.GridLayoutManager
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseView
import com.dortavo.zhongzhiedu.model.bean.Course
import com.dortavo.zhongzhiedu.model.viewmodel.HomeViewModel
import com.dortavo.zhongzhiedu.ui.home.TwoFragment
import com.dortavo.zhongzhiedu.ui.music.MusicDetailsActivity
import com.mirivo.okhttplib.utils.Mirivo
import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseRecyclerAdapter
import me.jingbin.library.decoration.GridSpaceItemDecoration

class HomeFreeCourseView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null)
    : BaseView(context, attributeSet) {
    @LayoutRes
    override fun inflaterLayout(): Int? = R.layout.view_recyclerview
    private var mAdapter: BaseRecyclerAdapter<Course>? = null
    private val viewModel: HomeViewModel by lazy { ViewModelProvider(mActivity as ViewModelStoreOwner).get(HomeViewModel::class.java) }

    override fun initView(view: View?) {
        super.initView(view)
        findViewById<ByRecyclerView>(R.id.byRecyclerView)?.apply {
            layoutManager = GridLayoutManager(mContext, 2)
            setBackgroundColor(Mirivo.getColor(R.color.app_background))
            // The dimension is truncated to whole pixels by toInt, so a value of 41.25 px gives 41
            // px of spacing.
            addItemDecoration(GridSpaceItemDecoration(Mirivo.getDimension(R.dimen.dp_15).toInt()).setNoShowSpace(0, 0))
            mAdapter = TwoFragment.CommonAdapter()
            adapter = mAdapter
            setOnItemClickListener { _, i ->
                MusicDetailsActivity.startAction(mContext, mAdapter?.getItemData(i))
            }
        }
    }

    fun getRecyclerView(): ByRecyclerView? = findViewById<ByRecyclerView>(R.id.byRecyclerView)
    /**
     * Null until initView has found byRecyclerView and created the adapter.
     */
    val adapter: BaseRecyclerAdapter<Course>? get() = mAdapter
}
