/*
 * Shows the comments on the course held in the activity's shared MusicDetailsViewModel. initData
 * fetches the comments by course id, gives the whole response to the header view and its list to
 * the adapter. A SuccessAppreiseEvent from the event bus runs the same reload. The appraise button
 * opens AppraiseActivity for that course, at most once a second.
 */
package com.dortavo.zhongzhiedu.ui.music

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.android.peiwan.baseview.BaseFragment
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.Course
import com.dortavo.zhongzhiedu.model.bean.CourseCommentBean
import com.dortavo.zhongzhiedu.model.event.SuccessAppreiseEvent
import com.dortavo.zhongzhiedu.model.viewmodel.MusicDetailsViewModel
import com.dortavo.zhongzhiedu.utils.finishError
import com.dortavo.zhongzhiedu.utils.finishRefreshLoadMore
import com.dortavo.zhongzhiedu.weiget.headview.AppraiseHeadView
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.glide
import com.mirivo.okhttplib.view.roundview.RoundTextView
import com.willy.ratingbar.ScaleRatingBar
import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter

class AppraiseFragment : BaseFragment() {

    companion object {
        fun getInstance(): AppraiseFragment = AppraiseFragment()
    }

    /**
     * Scoped to requireActivity(), so this fragment shares the instance with the host activity and
     * its other fragments; the first access needs the fragment attached.
     */
    private val viewModel: MusicDetailsViewModel by lazy {
        ViewModelProvider(requireActivity())[MusicDetailsViewModel::class.java]
    }

    /**
     * Read once on first access and then cached, so later changes to viewModel.data are not seen
     * here; it is null if no course was set by then.
     */
    private val data: Course? by lazy { viewModel.data.value }

    /**
     * Each row shows one comment's avatar, user name, time and content; the star bar is given a
     * fixed rating of 5.
     */
    private val mAdapter by lazy {
        object :
            BaseRecyclerAdapter<CourseCommentBean>(R.layout.item_appraise) {
            override fun bindView(
                holder: BaseByViewHolder<CourseCommentBean>,
                bean: CourseCommentBean,
                position: Int
            ) {
                holder.getView<ImageView>(R.id.iv).glide(bean.userProfile)
                holder.setText(R.id.tv_name, bean.userName)
                holder.setText(R.id.tv_time, bean.createTime)
                holder.setText(R.id.tv_content, bean.content)
                holder.getView<ScaleRatingBar>(R.id.tv_star).rating = 5F
            }

        }
    }

    /**
     * Built once with the activity as context, added above the rows in initView and filled by
     * initData.
     */
    private val appraiseHeadView by lazy {
        AppraiseHeadView(requireActivity())
    }

    override fun inflaterLayout(): Int = R.layout.fragment_appraise

    override fun initView(view: View) {
        super.initView(view)
        requireView().findViewById<ByRecyclerView>(R.id.byRecyclerView)?.apply {
            adapter = mAdapter
            addHeaderView(appraiseHeadView)
            addItemDecoration(Mirivo.getItemDecoration(0, 0, R.dimen.dp_15, R.dimen.dp_15))
        }

    }

    /**
     * Returning true makes the base class deliver posted events to receiveEvent.
     */
    override fun isRegisterEventBus(): Boolean = true

    override fun receiveEvent(event: Any) {
        super.receiveEvent(event)
        // Any other event type is ignored here.
        if(event is SuccessAppreiseEvent){
            initData()
        }
    }

    override fun initListener() {
        super.initListener()
        // Kept in the listener's closure and updated on every click, ignored ones too: clicks at
        // 5000, 5600 and 6400 ms give gaps of 600 and 800, so only the first opens the screen.
        var lastClick = 0L
        requireView().findViewById<RoundTextView>(R.id.tv_appraise).setOnClickListener {
            // ignore clicks within 1s of the previous one
            val elapsed = System.currentTimeMillis() - lastClick
            lastClick = System.currentTimeMillis()
            if (elapsed < 1000L) return@setOnClickListener
            AppraiseActivity.startAction(requireActivity(),data?.id.toString())
        }
    }

    override fun initData() {
        super.initData()
        // One response feeds both header and list; if the block fails, onError puts the adapter
        // into its error state instead.
        rxScope({
            val body = Api.requestUserComment(data?.id)
            appraiseHeadView.setHeadData(body)
            mAdapter.finishRefreshLoadMore(body.list)
        },onError = {
            mAdapter.finishError()
        })
    }
}
