/*
 * Displays medals grouped by category as swipeable tabs. In initView it requests the category
 * names inside rxScope and builds one MedalFragment per category id, plus a matching list of
 * titles. It sets both on the pager, and only after that links the tab strip to the pager.
 */
package com.dortavo.zhongzhiedu.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.android.peiwan.baseview.BaseTitleActivity
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.flyco.tablayout.SlidingTabLayout
import com.mirivo.okhttplib.adapter.MyFragmentPagerAdapter
import com.wuyr.activitymessenger.putExtras

class MedalActivity : BaseTitleActivity() {
    override fun inflaterLayout() = R.layout.activity_medal

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        rxScope({
            val list = Api.requestIndexClassifyName()
            // Fragments and titles both walk list.list in the same order, so page i and tab i
            // belong to the same category; an empty list leaves the pager with no pages.
            findViewById<ViewPager>(R.id.vp1).adapter = MyFragmentPagerAdapter(supportFragmentManager, ArrayList<MedalFragment>().apply {
                list.list.forEach {
                    add(MedalFragment.getInstance(it.id.toString()))
                }
            }, ArrayList<String>().apply {
                list.list.forEach {
                    add(it.name)
                }
            })
            findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(findViewById<ViewPager>(R.id.vp1))

        })
    }

    companion object {
        /**
         * putExtras() is called with no pairs, so the started intent carries no extras.
         */
        fun startAction(context: Context) =
            context.startActivity(Intent(context, MedalActivity::class.java).putExtras())
    }

    override fun setTitle() = "我的勋章"
}
