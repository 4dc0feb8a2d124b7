/*
 * Builds pager tabs from classification names fetched from the server. In initView, rxScope
 * requests the names and creates one RecordFragment1_1 page per item, passing the item id as a
 * string with its name as the tab title. It then sets the pager adapter on vp1 and binds the tab
 * layout to it. No onError is given here, so a failed request leaves the pager empty.
 */
package com.dortavo.zhongzhiedu.ui.record

import android.view.View
import androidx.viewpager.widget.ViewPager

import com.android.peiwan.baseview.BaseFragment
import com.blankj.utilcode.util.BarUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.flyco.tablayout.SlidingTabLayout
import com.mirivo.okhttplib.adapter.MyFragmentPagerAdapter

class RecordFragment1 : BaseFragment(){
    override fun initView(view: View) {
        super.initView(view)
        BarUtils.addMarginTopEqualStatusBarHeight(requireView().findViewById<SlidingTabLayout>(R.id.tabLayout))

        rxScope({
            Api.requestIndexClassifyName().run {

                // Pages and titles are added in step, so each index in one list matches the same
                // index in the other.
                val list = arrayListOf<RecordFragment1_1>()
                val title = arrayListOf<String>()

                for (item in this.list){
                    list.add(RecordFragment1_1.getInstance(item.id.toString()))
                    title.add(item.name)
                }
                requireView().findViewById<ViewPager>(R.id.vp1).run {
                    // childFragmentManager is used so the page fragments are nested in this
                    // fragment's lifecycle.
                    adapter = MyFragmentPagerAdapter(childFragmentManager,list,title)
                }

                // Runs after the adapter is set because SlidingTabLayout reads its tab titles from
                // the pager's adapter when bound.
                requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(requireView().findViewById(R.id.vp1))
            }
        })

    }

    override fun inflaterLayout(): Int {
        return R.layout.fragment_record1
    }

    companion object {
        fun getInstance() = RecordFragment1()
    }
}
