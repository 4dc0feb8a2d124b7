/*
 * Shows two tabs of ExerciseColletFragment1: wrong questions and saved questions. Both tabs get
 * the same id from startAction and differ only in their type argument, "1" or "2". The ViewPager
 * holds the fragments, and the SlidingTabLayout is linked to it for tab switching.
 */
package com.dortavo.zhongzhiedu.ui.exercise

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.android.peiwan.baseview.BaseTitleActivity
import com.dortavo.zhongzhiedu.R
import com.flyco.tablayout.SlidingTabLayout
import com.mirivo.okhttplib.adapter.MyFragmentPagerAdapter
import com.wuyr.activitymessenger.get
import com.wuyr.activitymessenger.putExtras

class ExerciseColletActivity:BaseTitleActivity() {
    companion object{
        fun startAction(context: Context,id:String){
            Intent(context, ExerciseColletActivity::class.java).putExtras("id" to id).run {
                context.startActivity(this)
            }
        }
    }
    /**
     * Read lazily from the "id" extra that startAction puts in the Intent.
     */
    private val id by lazy { intent.get<String>("id") }
    override fun setTitle(): String {
        return "错题收藏"
    }

    override fun inflaterLayout(): Int? {
        return R.layout.activity_exercise_collet
    }
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The fragment order matches the title order, so type "1" sits under 错题本 and type "2"
        // under 收藏题目. If the extra read gives null, toString passes the text "null".
        findViewById<ViewPager>(R.id.vp).adapter = MyFragmentPagerAdapter(supportFragmentManager, arrayListOf(
            ExerciseColletFragment1.getInstance("1",id.toString()),
            ExerciseColletFragment1.getInstance("2",id.toString())),
            arrayListOf("错题本", "收藏题目"))
        // The tabs are built from the pager's adapter, so this call comes after the adapter is
        // set.
        findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(findViewById<ViewPager>(R.id.vp))
    }

}
