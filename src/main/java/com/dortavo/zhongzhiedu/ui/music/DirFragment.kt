/*
 * Shows a paged list of directory items for the shared MusicDetailsViewModel and keeps one item
 * marked as checked to drive playback. initData loads the page named by pageNum for the view
 * model's data id, checks the first item of page one and pushes its videoId. initView wires item
 * taps, load-more and the right/left observers, which move the checked mark. When playType is 3
 * the chosen videoId goes to changeMusic; otherwise freeTime and changeVideo are set. Because the
 * view model is scoped to the activity, these LiveData values are shared with whatever else
 * observes them there.
 */
package com.dortavo.zhongzhiedu.ui.music

import android.view.View
import android.view.ViewStub
import androidx.lifecycle.ViewModelProvider
import com.android.peiwan.baseview.BaseFragment
import com.blankj.utilcode.util.TimeUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.DirBean
import com.dortavo.zhongzhiedu.model.viewmodel.MusicDetailsViewModel
import com.dortavo.zhongzhiedu.utils.finishError
import com.dortavo.zhongzhiedu.utils.finishRefreshLoadMore
import com.dortavo.zhongzhiedu.utils.switchTime2Date
import com.mirivo.okhttplib.utils.Mirivo
import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter
import me.jingbin.library.decoration.SpacesItemDecoration

class DirFragment:BaseFragment() {
    companion object{
        fun getInstance():DirFragment{
            return DirFragment()
        }
    }

    /**
     * Scoped to the hosting activity, so this fragment reads and writes the same LiveData as its
     * sibling screens.
     */
    private val viewModel by lazy{
        ViewModelProvider(requireActivity()).get(MusicDetailsViewModel::class.java)
    }

    /**
     * Read only once, on first access, so a later change to viewModel.data does not change the id
     * that initData requests.
     */
    private val data by lazy {  viewModel.data.value}

    private val mAdapter by lazy {
        object : BaseRecyclerAdapter<DirBean>(R.layout.item_dir) {
            override fun bindView(holder: BaseByViewHolder<DirBean>, bean: DirBean, position: Int) {
                holder.setText(R.id.tv_title,bean.name)
                holder.setText(R.id.tv_time, TimeUtils.date2String(switchTime2Date(bean.createTime)))
                // isCheck is the only selection state; a checked row turns both texts orange, and
                // any other row gets the normal title and time colors.
                if(bean.isCheck){
                    holder.setTextColor(R.id.tv_title,Mirivo.getColor(R.color.app_orange))
                    holder.setTextColor(R.id.tv_time,Mirivo.getColor(R.color.app_orange))
                }else{
                    holder.setTextColor(R.id.tv_title,Mirivo.getColor(R.color.m333333))
                    holder.setTextColor(R.id.tv_time,Mirivo.getColor(R.color.m999999))
                }
            }
        }
    }

    /**
     * Page sent to requestDir, starting at 1 and raised by each load-more.
     */
    private var pageNum = 1

    override fun inflaterLayout(): Int = R.layout.view_recyclerview

    override fun initView(view: View) {
        super.initView(view)
        requireView().findViewById<ByRecyclerView>(R.id.byRecyclerView)?.apply {

            setAdapter(mAdapter)
            addHeaderView(ViewStub(requireActivity()))
            addItemDecoration(Mirivo.getItemDecoration(
                R.color.white,
                R.dimen.dp_20,
                orientation = SpacesItemDecoration.VERTICAL
            ))
            // Clearing every flag before setting one keeps at most one item checked; the full
            // refresh redraws both the old row and the new one.
            setOnItemClickListener { _, position ->
                mAdapter.data.forEach {
                    it.isCheck = false
                }
                mAdapter.getItemData(position).isCheck = true
                mAdapter.notifyDataSetChanged()
                // With no dataDetails the tap only moves the highlight and publishes nothing.
                viewModel.dataDetails.value?.apply {
                    if(playType == 3) {
                        viewModel.changeMusic.value = mAdapter.getItemData(position).videoId
                    }else{
                        viewModel.freeTime.value = mAdapter.getItemData(position).freeDuration
                        viewModel.changeVideo.value = mAdapter.getItemData(position).videoId
                    }
                }
            }
            setOnLoadMoreListener {
                pageNum++
                this@DirFragment.initData()
            }
        }


        // Steps to the next item, only for playType 3 and a non-empty list. For example, with 5
        // items and index 2 checked, index 3 becomes checked and its videoId is sent; with index 4
        // checked, index 5 is not below the size, so nothing changes.
        viewModel.right.observe(this){
            viewModel.dataDetails.value?.apply {
                if (playType == 3) {
                    if (mAdapter.data.isNotEmpty()) {
                        val bean = mAdapter.data.find {
                            it.isCheck
                        }
                        bean?.run {
                            val index = mAdapter.data.indexOf(this) + 1
                            if (index >= mAdapter.data.size) return@observe
                            viewModel.changeMusic.value = mAdapter.getItemData(index).videoId
                            mAdapter.data.forEach {
                                it.isCheck = false
                            }
                            mAdapter.getItemData(index).isCheck = true
                            mAdapter.notifyDataSetChanged()
                            return@observe
                        }
                        // Reached only when no item is checked, so stepping right starts at the
                        // first item.
                        viewModel.changeMusic.value = mAdapter.getItemData(0).videoId
                        mAdapter.getItemData(0).isCheck = true
                        mAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
        // Mirrors the right observer in the other direction: with index 3 checked, index 2 becomes
        // checked; with index 0 checked, the result is -1 and nothing happens.
        viewModel.left.observe(this){
            viewModel.dataDetails.value?.apply {
                if (playType == 3) {
                    if (mAdapter.data.isNotEmpty()) {
                        val bean = mAdapter.data.find { it.isCheck }
                        if (bean != null) {
                            val index = mAdapter.data.indexOf(bean) -1
                            if(index < 0)return@observe
                            viewModel.changeMusic.value = mAdapter.getItemData(index).videoId
                            mAdapter.data.forEach {
                                it.isCheck = false
                            }
                            mAdapter.getItemData(index).isCheck = true
                            mAdapter.notifyDataSetChanged()
                            return@observe
                        }
                        // When no item is checked, stepping left also falls back to the first
                        // item, not the last.
                        viewModel.changeMusic.value = mAdapter.getItemData(0).videoId
                        mAdapter.getItemData(0).isCheck = true
                        mAdapter.notifyDataSetChanged()
                    }
                }
            }
        }

    }

    override fun initData() {
        super.initData()
        rxScope({
            // If viewModel.data had no value when first read, a null id is passed.
            val bean = Api.requestDir(data?.id,pageNum)
            // The first item of the first page is marked checked and its videoId is pushed to
            // changeVideo; later pages leave the playing item as it is.
            bean.list.forEachIndexed { index, dirBean ->
                if(index == 0 && pageNum == 1){
                    dirBean.isCheck = true
                    viewModel.changeVideo.value = dirBean.videoId
                }
            }
            finishRefreshLoadMore(mAdapter, bean.list, pageNum)

        }) {
            // A failed load-more steps back, so the next one asks for that page again.
            if (pageNum > 1) pageNum--
            finishError(mAdapter)
        }
    }
}
