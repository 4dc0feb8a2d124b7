/*
 * Lists the user's answered-question records in two tabs, each a pager page holding an
 * ExerciseFragment that loads its records one page at a time from Api.requestMyquestion. The
 * activity creates both fragments with a type string in their arguments and uses the same strings
 * as the tab titles. Each fragment keeps its own pageNum. Refresh resets it to 1 and load-more
 * increments it, then getData requests that page. A failed request steps a load-more page back
 * before finishError runs.
 */
package com.dortavo.zhongzhiedu.ui.mine

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.android.peiwan.baseview.BaseFragment
import com.android.peiwan.baseview.BaseTitleActivity
import com.blankj.utilcode.util.TimeUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.MyQuestionBean
import com.dortavo.zhongzhiedu.utils.finishError
import com.dortavo.zhongzhiedu.utils.finishRefreshLoadMore
import com.dortavo.zhongzhiedu.utils.switchTime2Date
import com.flyco.tablayout.SlidingTabLayout
import com.mirivo.okhttplib.adapter.MyFragmentPagerAdapter
import com.mirivo.okhttplib.view.roundview.RoundTextView
import com.wuyr.activitymessenger.startActivity
import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter

class ExerciseActivity : BaseTitleActivity() {


    override fun setTitle(): String {
        return "我的做题"
    }

    override fun inflaterLayout(): Int? {
        return R.layout.activity_order

    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        val tabLayout = findViewById<SlidingTabLayout>(R.id.tabLayout)
        val fgList = arrayListOf(
            ExerciseFragment.getInstance(ExerciseFragment.TYPE1),
            ExerciseFragment.getInstance(ExerciseFragment.TYPE2)
        )
        // Titles reuse the type strings in the same order as fgList, so each tab label matches the
        // type its fragment was created with.
        val titles = arrayListOf(ExerciseFragment.TYPE1, ExerciseFragment.TYPE2)
        findViewById<ViewPager>(R.id.vp).adapter =
            MyFragmentPagerAdapter(supportFragmentManager, fgList, titles)

        // Binds the tabs only after the pager has its adapter, because the tabs are built from
        // that adapter's pages and titles.
        tabLayout.setViewPager(findViewById(R.id.vp))
    }

    class ExerciseFragment : BaseFragment() {
        override fun inflaterLayout(): Int {
            return R.layout.view_recyclerview
        }

        /**
         * Created lazily on first access in initView. Each row shows the score, the name and a
         * start time converted from createTime.
         */
        private val mAdapter: BaseRecyclerAdapter<MyQuestionBean> by lazy {
            object : BaseRecyclerAdapter<MyQuestionBean>(R.layout.item_exercise) {
                override fun bindView(
                    holder: BaseByViewHolder<MyQuestionBean>,
                    bean: MyQuestionBean,
                    position: Int
                ) {
                    holder.getView<RoundTextView>(R.id.tv_scroe)
                        .text = bean.fraction.toString()
                    holder.setText(R.id.textView3,bean.name)
                    holder.setText(R.id.tv_time,"开始时间 ${TimeUtils.date2String(switchTime2Date(bean.createTime))}")
                }
            }
        }
        /**
         * Page counter starting at 1, shared by the refresh listener, the load-more listener and
         * the error path in getData.
         */
        private var pageNum = 1

        companion object {
            var TYPE1 = "章节练习"
            var TYPE2 = "在线测评"
            /**
             * Stores the type under the key "type", which is the same key getData reads back.
             */
            fun getInstance(type: String): ExerciseFragment {
                val fragment = ExerciseFragment()

                val args = Bundle()
                args.putString("type", type)
                fragment.arguments = args

                return fragment
            }
        }

        override fun initView(view: View) {
            super.initView(view)
            requireView().findViewById<ByRecyclerView>(R.id.byRecyclerView)?.apply {
                adapter = mAdapter
                setOnRefreshListener {
                    pageNum = 1
                    getData()
                }
                setOnLoadMoreListener {
                    pageNum++
                    getData()
                }
                // Puts the list into its refreshing state on open; getData is called only from the
                // refresh and load-more listeners.
                setRefreshing(true)
                setOnItemClickListener { v, position ->
                }
            }

        }


        private fun getData() {
            rxScope({
                // TYPE1 sends 0 and any other value, including a missing argument, sends 1. For
                // example, a fragment created with "在线测评" requests type 1.
                val datas = Api.requestMyquestion(if (arguments?.getString("type") == TYPE1) 0 else 1,pageNum)
                finishRefreshLoadMore(mAdapter,datas.list,pageNum)
            }){
                // A failed load-more steps back, so the next one asks for that page again.
                if (pageNum > 1) pageNum--
                finishError(mAdapter)
            }
        }
    }
    companion object {
        fun startAction(context: Context) {
            context.startActivity<ExerciseActivity>()
        }
    }
}
