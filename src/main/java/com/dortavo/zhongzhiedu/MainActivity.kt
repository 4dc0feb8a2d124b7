/*
 * Main screen hosting four fragments in a view pager driven by bottom navigation tabs. Selecting a
 * tab jumps the pager to the same index without animation. Selecting the first tab also sets the
 * home flag on the shared HomeViewModel. After the view is built, initData asks the server whether
 * to show the study-plan dialog, but only for logged-in users. startAction launches this activity
 * from any Context.
 */
package com.dortavo.zhongzhiedu

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent

import androidx.activity.viewModels
import com.android.peiwan.baseview.BaseFragment
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationViewPager
import com.blankj.utilcode.util.BarUtils
import com.dortavo.zhongzhiedu.baseview.BaseActivity
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.viewmodel.HomeViewModel
import com.dortavo.zhongzhiedu.ui.exercise.ExerciseFragment1
import com.dortavo.zhongzhiedu.ui.home.HomeFragment
import com.dortavo.zhongzhiedu.ui.mine.MineFragment
import com.dortavo.zhongzhiedu.ui.record.RecordFragment1
import com.mirivo.okhttplib.adapter.MyFragmentPagerAdapter
import com.mirivo.okhttplib.utils.Mirivo
import com.wuyr.activitymessenger.putExtras

class MainActivity: BaseActivity(), AHBottomNavigation.OnTabSelectedListener {

    override fun inflaterLayout(): Int? = R.layout.activity_main

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        BarUtils.setStatusBarLightMode(this, false)
        BarUtils.transparentStatusBar(this)
        findViewById<AHBottomNavigation>(R.id.navigationBottom)?.run {
            setForceTint(false)
            setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW)
            // The tabs come from the navigation_bottom menu, and their order must match the
            // fragment list below because the position is passed straight to the pager.
            AHBottomNavigationAdapter(this@MainActivity, R.menu.navigation_bottom).setupWithBottomNavigation(this)
            setOnTabSelectedListener (this@MainActivity)
        }

        findViewById<AHBottomNavigationViewPager>(R.id.vp)?.run{
            // With only four pages, a limit of 5 keeps every fragment alive when switching tabs.
            offscreenPageLimit = 5//都不销毁
            // The list order defines pager indices 0 to 3 and must stay in step with the menu item
            // order.
            adapter = MyFragmentPagerAdapter(
                    supportFragmentManager,
                    arrayListOf<BaseFragment>(
                            HomeFragment.getInstance(),
                            ExerciseFragment1.getInstance(),
                            RecordFragment1.getInstance(),
                            MineFragment.getInstance()
                    )
            )
        }
    }

    override fun onTabSelected(position: Int, wasSelected: Boolean): Boolean {
        // false disables the page-change animation, so the switch is instant.
        findViewById<AHBottomNavigationViewPager>(R.id.vp)?.setCurrentItem(position,false)
        if(position == 0){
            // Only tab 0 sets the flag; other tabs leave its current value untouched.
            viewModel.isHome.value = true
        }
        return true//如果返回false，无法切换到此项
    }
    /**
     * All back and other key handling is delegated to Mirivo, which decides whether the event is
     * consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean = Mirivo.onKeyDown(keyCode, event)

    /**
     * Created lazily on first access, so it is only read once onTabSelected runs after the
     * activity exists.
     */
    private val viewModel:HomeViewModel by viewModels()

    override fun initData() {
        super.initData()
        // Logged-out users skip the request entirely.
        if (isLogin()) {
            // The request runs in a coroutine scope, so initData returns before the result
            // arrives.
            rxScope {
                val result = Api.requestIsStudyPlan()
                //返回为1时则弹窗提示，否则不执行任何操作
                if (result == "1") {
                    showStudyPlanDialog()
                }
            }
        }
    }

    companion object {
        fun startAction(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java).putExtras())
        }
    }
}
