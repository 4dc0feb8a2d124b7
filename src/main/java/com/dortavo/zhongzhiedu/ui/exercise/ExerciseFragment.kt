/*
 * Hosts three CourseFragment pages, built with the arguments 2, 3 and 1, in a ViewPager whose tabs
 * are shown by a SlidingTabLayout. The tab layout is pushed below the status bar once in initView.
 * onResume switches the status bar to light mode each time the fragment comes back.
 */
package com.dortavo.zhongzhiedu.ui.exercise

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.android.peiwan.baseview.BaseFragment
import com.blankj.utilcode.util.BarUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.ui.mine.CourseActivity.CourseFragment
import com.flyco.tablayout.SlidingTabLayout
import com.mirivo.okhttplib.adapter.MyFragmentPagerAdapter

class ExerciseFragment : BaseFragment() {

    companion object {
        fun getInstance(): ExerciseFragment {
            return ExerciseFragment()
        }
    }

    override fun inflaterLayout(): Int {
        return R.layout.activity_order
    }

    override fun initView(view: View) {
        super.initView(view)

        BarUtils.addMarginTopEqualStatusBarHeight(requireView().findViewById(R.id.tabLayout))
        // Pages and titles are matched by index, so the title list must stay in the same order as
        // the fragment list.
        requireView().findViewById<ViewPager>(R.id.vp).adapter =
            MyFragmentPagerAdapter(
                childFragmentManager, arrayListOf(
                    CourseFragment.getInstance(2),
                    CourseFragment.getInstance(3),
                    CourseFragment.getInstance(1)
                ), arrayListOf(
                    CourseFragment.TYPE2,
                    CourseFragment.TYPE3,
                    CourseFragment.TYPE4
                )
            )
        // The pager already has its adapter at this point, so the tab layout has pages and titles
        // to read when it is bound.
        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout)
            .setViewPager(requireView().findViewById<ViewPager>(R.id.vp))

    }

    override fun onResume() {
        super.onResume()
        BarUtils.setStatusBarLightMode(requireActivity(), true)
    }
}
