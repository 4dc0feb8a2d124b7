/*
 * Shows a titled screen with two swipeable tabs, each holding a MyShareFragment list. The activity
 * hides the back icon, fills the ViewPager with two fragments and their tab titles, then binds the
 * SlidingTabLayout to that pager. Each fragment fills its list from Mirivo.getRandomList().
 */
package com.dortavo.zhongzhiedu.ui.mine.sale

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.android.peiwan.baseview.BaseFragment
import com.android.peiwan.baseview.BaseTitleActivity
import com.dortavo.zhongzhiedu.R
import com.flyco.tablayout.SlidingTabLayout
import com.mirivo.okhttplib.adapter.MyFragmentPagerAdapter
import com.mirivo.okhttplib.utils.Mirivo
import com.wuyr.activitymessenger.putExtras
import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter

class MyShareActivity : BaseTitleActivity() {

    override fun inflaterLayout() = R.layout.activity_my_share

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<ImageView>(R.id.iv_back).visibility = View.GONE
        // Fragments and titles are matched by position: page 0 is the TYPE1 fragment under the
        // TYPE1 title and page 1 is the TYPE2 one, so both lists must keep the same order.
        findViewById<ViewPager>(R.id.vp).adapter = MyFragmentPagerAdapter(
            supportFragmentManager,
            arrayListOf(
                MyShareFragment.getInstance(MyShareFragment.TYPE1),
                MyShareFragment.getInstance(MyShareFragment.TYPE2)
            ),
            arrayListOf(
                MyShareFragment.TYPE1, MyShareFragment.TYPE2
            )
        )
        // The pager gets its adapter first, because the tab strip builds its tabs from that
        // adapter.
        findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(findViewById(R.id.vp))
    }

    override fun setTitle() = "我的分享"

    companion object {
        /**
         * putExtras() is called with no pairs, so the intent carries no extras.
         */
        fun startAction(context: Context) =
            context.startActivity(Intent(context, MyShareActivity::class.java).putExtras())
    }

    class MyShareFragment : BaseFragment() {
        override fun inflaterLayout() = R.layout.view_recyclerview_refresh

        /**
         * Built lazily on its first use in initView. bindView is empty, so each Int row just shows
         * the item_people layout unchanged.
         */
        private val mAdapter by lazy {
            object : BaseRecyclerAdapter<Int>(R.layout.item_people) {
                override fun bindView(holder: BaseByViewHolder<Int>, bean: Int, position: Int) {
                }
            }
        }

        override fun initView(view: View) {
            super.initView(view)
            this.view!!.findViewById<ByRecyclerView>(R.id.byRecyclerView)?.adapter = mAdapter
            mAdapter.setNewData(Mirivo.getRandomList())

        }

        companion object {
            var TYPE1 = "观看用户"
            var TYPE2 = "购买用户"
            /**
             * The type goes into the arguments bundle under the key "type", which the fragment
             * manager keeps when it recreates the fragment.
             */
            fun getInstance(type: String): MyShareFragment {
                val myShareFragment = MyShareFragment()
                val bundle = Bundle()
                bundle.putString("type", type)
                myShareFragment.arguments = bundle
                return myShareFragment
            }
        }
    }
}
