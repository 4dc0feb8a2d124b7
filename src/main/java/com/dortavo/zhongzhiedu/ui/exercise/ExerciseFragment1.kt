/*
 * Builds its tabs from the server. initView only pushes the tab layout below the status bar.
 * initData fetches the classify list, turns each entry into an ExerciseFragment1_1 page titled
 * with the entry's name, and then attaches the pager adapter and the tab layout. Until that
 * request returns, the pager has no adapter, and onResume sets a light status bar on every resume.
 */
package com.dortavo.zhongzhiedu.ui.exercise

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.android.peiwan.baseview.BaseFragment
import com.blankj.utilcode.util.BarUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.http.BaseBeanList
import com.dortavo.zhongzhiedu.model.bean.IndexClassifyBean
import com.flyco.tablayout.SlidingTabLayout
import com.mirivo.okhttplib.adapter.MyFragmentPagerAdapter

class ExerciseFragment1 : BaseFragment() {

    companion object {
        fun getInstance(): ExerciseFragment1 {
            return ExerciseFragment1()
        }
    }


    override fun inflaterLayout(): Int {
        return R.layout.activity_order
    }


    override fun initView(view: View) {
        super.initView(view)

        BarUtils.addMarginTopEqualStatusBarHeight(requireView().findViewById(R.id.tabLayout))
    }

    override fun initData() {
        super.initData()
        rxScope(
            action = {
                val requestIndexClassifyName: BaseBeanList<IndexClassifyBean> =
                    Api.requestIndexClassifyName()
                val classifyList = requestIndexClassifyName.list
                val listFragment = ArrayList<ExerciseFragment1_1>()
                val listTitle = ArrayList<String>()

                classifyList.forEach {
                    // id, examCoverPath and coverPath are passed as text through toString, so a
                    // null value arrives as the text "null".
                    listFragment.add(
                        ExerciseFragment1_1.getInstance(
                            it.id.toString(),
                            it.examCoverPath.toString(),
                            it.coverPath.toString()
                        )
                    )
                    // Titles are added in the same pass as pages, so index i in both lists
                    // describes the same entry; an empty classify list leaves the pager with no
                    // pages.
                    listTitle.add(it.name)
                }

                requireView().findViewById<ViewPager>(R.id.vp).adapter =
                    MyFragmentPagerAdapter(
                        childFragmentManager, listFragment, listTitle
                    )
                requireView().findViewById<SlidingTabLayout>(R.id.tabLayout)
                    .setViewPager(requireView().findViewById<ViewPager>(R.id.vp))

            }
        )
    }

    override fun onResume() {
        super.onResume()
        BarUtils.setStatusBarLightMode(requireActivity(), true)
    }
}
