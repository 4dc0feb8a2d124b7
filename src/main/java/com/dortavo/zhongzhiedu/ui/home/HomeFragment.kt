/*
 * Builds the home screen: a search header, a floating icon, and a pager with one TwoFragment tab
 * for each category the server returns. initView sets up the views, and initData fetches the
 * categories inside rxScope. It then attaches the pager adapter, links the tab strip, checks for
 * an update and, for logged-in users, uploads the JPush registration id. initListener listens to
 * the activity-scoped HomeViewModel, so any other screen of that activity can send the pager back
 * to its first tab. onResume reapplies the light status bar.
 */
package com.dortavo.zhongzhiedu.ui.home

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import cn.jpush.android.api.JPushInterface
import com.android.peiwan.baseview.BaseFragment
import com.blankj.utilcode.util.BarUtils
import com.dortavo.zhongzhiedu.App
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseActivity
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.viewmodel.HomeViewModel
import com.dortavo.zhongzhiedu.ui.mine.sale.Sale2Activity
import com.dortavo.zhongzhiedu.utils.floatingview.EnFloatingView
import com.dortavo.zhongzhiedu.utils.floatingview.FloatingMagnetView
import com.dortavo.zhongzhiedu.utils.floatingview.MagnetViewListener
import com.dortavo.zhongzhiedu.weiget.headview.SearchHeadView
import com.flyco.tablayout.SlidingTabLayout
import com.mirivo.okhttplib.adapter.MyFragmentPagerAdapter

class HomeFragment : BaseFragment() {

    companion object{

        fun getInstance(): HomeFragment {
            return HomeFragment()
        }
    }
    /**
     * Scoped to the hosting activity rather than this fragment, so isHome is the instance other
     * screens of the same activity share. The lazy lookup waits until initListener first reads it.
     */
    private val viewModel: HomeViewModel by lazy {
        ViewModelProvider(requireActivity()).get(HomeViewModel::class.java)
    }
    override fun inflaterLayout(): Int {
        return R.layout.fragment_home
    }

    override fun initView(view: View) {
        super.initView(view)
        requireView().findViewById<SearchHeadView>(R.id.searchView).apply {
            // Pushes the search row down by the status bar height so the bar does not cover it.
            BarUtils.addMarginTopEqualStatusBarHeight(findViewById<ConstraintLayout>(R.id.cs_search))
            lifecycle.addObserver(this)
        }

        requireView().findViewById<EnFloatingView>(R.id.floatView).apply {
            setIconImage(R.drawable.ic_float)
            setMagnetViewListener(object : MagnetViewListener {
                override fun onClick(magnetView: FloatingMagnetView) {
                    // Tapping the floating icon opens Sale2Activity; removing it does nothing.
                    Sale2Activity.startAction(requireActivity())
                }

                override fun onRemove(magnetView: FloatingMagnetView) {
                }
            })
        }
    }

    override fun initData() {
        super.initData()

        rxScope({
            val bean = Api.requestIndexClassifyName()
            val fragmentList : ArrayList<TwoFragment> = ArrayList()
            val tabList = ArrayList<String>()
            // Fragments and titles are added in the same order, so title i labels fragment i. An
            // empty list leaves the pager with no pages.
            bean.list.forEach {
                fragmentList.add(TwoFragment.getInstance(it.id))
                tabList.add(it.name)
            }

            // The adapter is set first because setViewPager reads the pager's adapter for the tab
            // titles.
            requireView().findViewById<ViewPager>(R.id.vp).adapter = MyFragmentPagerAdapter(childFragmentManager, fragmentList, tabList)
            requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(requireView().findViewById<ViewPager>(R.id.vp))

            // The update check and push binding sit in the same block after the request, so they
            // run only if the category load succeeds.
            App.checkUpdate(false)

            if(BaseActivity.isLogin()){
                //绑定极光id
                val jpushId = JPushInterface.getRegistrationID(requireActivity())
                Api.requestUpdateOrAddAuroraId(jpushId)
            }
        })

    }

    override fun initListener() {
        super.initListener()
        // Any emission of isHome, whatever its value, resets the pager to the first tab.
        viewModel.isHome.observe(this, Observer {
            requireView().findViewById<ViewPager>(R.id.vp).currentItem = 0
        })
    }


    override fun onResume() {
        super.onResume()
        // Set in onResume so the dark status bar icons come back each time the fragment returns to
        // the foreground.
        BarUtils.setStatusBarLightMode(requireActivity(), true)
    }
}
