/*
 * Shows three tabbed lists of question sections for one course package, each tab a fragment that
 * pages through entries fetched with Api.requestQuestionType. startAction packs a type string and
 * coursePackageId into the intent, and the activity reads them lazily. It then builds fragments
 * with numeric types 1, 2 and 3 and opens the tab that matches the type string. Each fragment
 * keeps its own pageNum, which refresh resets and load-more advances before initData requests that
 * page and hands the list to the adapter.
 */
package com.dortavo.zhongzhiedu.ui.exercise

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ProgressBar
import androidx.viewpager.widget.ViewPager
import com.android.peiwan.baseview.BaseFragment
import com.android.peiwan.baseview.BaseTitleActivity
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.QuesitonTypeBean
import com.dortavo.zhongzhiedu.utils.finishError
import com.dortavo.zhongzhiedu.utils.finishRefreshLoadMore
import com.dortavo.zhongzhiedu.weiget.SettingItemView
import com.flyco.tablayout.SlidingTabLayout
import com.mirivo.okhttplib.adapter.MyFragmentPagerAdapter
import com.mirivo.okhttplib.utils.Mirivo
import com.wuyr.activitymessenger.get
import com.wuyr.activitymessenger.putExtras
import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter

class ErrorQuestionActivity:BaseTitleActivity() {
    companion object{
        const val TYPE1="错题本"
        const val TYPE2="题目收藏"
        const val TYPE3="最近练习"
        /**
         * Pass one of TYPE1 to TYPE3 as type. Any other string matches no branch of the when in
         * initView, so the pager stays on its first tab.
         */
        fun startAction(context:Context,type:String,coursePackageId:Int){
            context.startActivity(Intent(context, ErrorQuestionActivity::class.java).putExtras("type" to type,"coursePackageId" to coursePackageId))
        }
    }
    override fun setTitle(): String {
        return "刷题"
    }
    /**
     * Both extras are read lazily, so the intent is only consulted once initView uses them.
     */
    private val type by lazy { intent?.get<String?>("type") }
    private val coursePackageId by lazy { intent?.get<Int?>("coursePackageId") }

    override fun inflaterLayout(): Int? {
        return R.layout.activity_error_question
    }
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val vp = findViewById<ViewPager>(R.id.vp)
        val tabLayout = findViewById<SlidingTabLayout>(R.id.tabLayout)
        // The list order ties each page index to a fragment type: index 0, 1 and 2 carry types 1,
        // 2 and 3. It must stay aligned with the titles and with the when that picks the starting
        // tab.
        vp.adapter= MyFragmentPagerAdapter(
            supportFragmentManager,
            arrayListOf(
                ErrorQuestionFragment.getInstance(1,coursePackageId),ErrorQuestionFragment.getInstance(2,coursePackageId),ErrorQuestionFragment.getInstance(3,coursePackageId)
            ),
            arrayListOf("错题本","题目收藏","最近练习")
        )
        // This runs after the adapter is set, because the tab strip takes its pages from the
        // pager.
        tabLayout.setViewPager(vp)
        when(type){
            TYPE1->vp.currentItem=0
            TYPE2->vp.currentItem=1
            TYPE3->vp.currentItem=2
        }
    }
    class ErrorQuestionFragment: BaseFragment() {
        companion object {
            /**
             * A null coursePackageId is stored as 0, so both argument keys are always written for
             * fragments made here.
             */
            fun getInstance(type: Int, coursePackageId: Int?) = ErrorQuestionFragment().apply {
                arguments = Bundle().apply {
                    putInt("type", type)
                    putInt("coursePackageId", coursePackageId ?: 0)
                }
            }
        }
        private val coursePackageId by lazy { arguments.get<Int?>("coursePackageId") }
        private val type by lazy { arguments.get<Int?>("type") }
        private var pageNum=1
        /**
         * The row layout is chosen once, when the adapter is first built. Type 3 uses
         * item_error_question1, while types 1, 2 and a missing type use item_error_question.
         */
        private val mAdapter by lazy {
            object : BaseRecyclerAdapter<QuesitonTypeBean>(if (type==null||type!=3)
                R.layout.item_error_question else R.layout.item_error_question1) {
                override fun bindView(holder: BaseByViewHolder<QuesitonTypeBean>, bean: QuesitonTypeBean, position: Int) {
                    // This check must match the one choosing the layout, or the views looked up
                    // below would not exist in the inflated row.
                    if (type==null||type!=3){
                        holder.getView<SettingItemView>(R.id.item).apply {
                            rightTextView.typeface=Typeface.DEFAULT_BOLD
                            rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,Mirivo.getDimension(R.dimen.sp_16))
                            setLeftText(bean.sectionName.orEmpty())
                            rightTextView.text=bean.questionNum.toString()
                        }
                    }else{
                        holder.getView<ProgressBar>(R.id.progressBar).apply {
                            holder.setText(R.id.textView50,bean.sectionName)
                            holder.setText(R.id.textView52,"${bean.schedule}/${bean.questionNum}")
                            holder.setText(R.id.textView50,bean.sectionName)
                            // The bar shows completed over total as a percentage. For example, 3
                            // of 12 gives 0.25 × 100 = 25, and toInt truncates, so 2 of 3 gives
                            // 66.
                            progress=((bean.schedule?.toFloat()!!/bean.questionNum?.toFloat()!!)*(100)).toInt()
                        }
                    }
                }
            }
        }
        override fun initView(view: View) {
            super.initView(view)
            this.view!!.findViewById<ByRecyclerView>(R.id.byRecyclerView)?.apply {
                adapter=mAdapter
                setOnItemClickListener { view, position ->
                    if (type!=null&&type!=1&&type!=2){
                    }
                }
                setOnRefreshListener {
                    // Refresh restarts at page 1 and passes that page number to
                    // finishRefreshLoadMore with the new list.
                    pageNum=1
                    initData()
                }
                setOnLoadMoreListener {
                    // The page number advances before the request, so initData asks for the next
                    // page; the error branch below undoes this.
                    ++pageNum
                    initData()
                }
                setRefreshing(true)
            }
        }
        override fun inflaterLayout(): Int {
            return R.layout.view_recyclerview_refresh
        }

        override fun initData() {
            super.initData()
            // The first block runs the request and fills the adapter. The second block handles a
            // failed request.
            rxScope({
                Api.requestQuestionType(coursePackageId,type,pageNum).run {
                    mAdapter.finishRefreshLoadMore(list,pageNum)
                }
            }) {
                // A failed load-more steps back, so the next one asks for that page again.
                if (pageNum > 1) pageNum--
                mAdapter.finishError()
            }
        }
    }
}
