/*
 * A tab screen with the fragment_record layout. initView only pushes the tab layout down by the
 * status bar height. getInstance returns a new, argument-free instance each time.
 */
package com.dortavo.zhongzhiedu.ui.record

import android.view.View

import com.android.peiwan.baseview.BaseFragment
import com.blankj.utilcode.util.BarUtils
import com.dortavo.zhongzhiedu.R
import com.flyco.tablayout.SlidingTabLayout

class RecordFragment : BaseFragment(){

    override fun initView(view: View) {
        super.initView(view)
        BarUtils.addMarginTopEqualStatusBarHeight(requireView().findViewById<SlidingTabLayout>(R.id.tabLayout))
    }

    override fun inflaterLayout(): Int {
        return R.layout.fragment_record
    }

    companion object {
        fun getInstance() = RecordFragment()
    }

}
