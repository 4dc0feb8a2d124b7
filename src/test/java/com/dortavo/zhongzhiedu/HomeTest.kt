package com.dortavo.zhongzhiedu

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.dortavo.zhongzhiedu.model.bean.Course
import com.dortavo.zhongzhiedu.ui.home.FilterActivity
import com.dortavo.zhongzhiedu.ui.home.HomeFragment
import com.dortavo.zhongzhiedu.ui.home.LiveBackActivity
import com.dortavo.zhongzhiedu.ui.home.OneFragment
import com.dortavo.zhongzhiedu.ui.home.SeckillActivity
import com.dortavo.zhongzhiedu.ui.home.TeamActivity
import com.dortavo.zhongzhiedu.ui.home.WebViewActivity
import com.dortavo.zhongzhiedu.ui.live.LiveActivity
import com.dortavo.zhongzhiedu.ui.live.LiveFragment
import com.dortavo.zhongzhiedu.ui.mine.sale.Sale2Activity
import com.dortavo.zhongzhiedu.ui.music.MusicDetailsActivity
import com.dortavo.zhongzhiedu.ui.music.MusicFragment
import com.dortavo.zhongzhiedu.weiget.HomeCourseView
import com.dortavo.zhongzhiedu.weiget.headview.BannerHeadView
import com.flyco.tablayout.SlidingTabLayout
import com.mirivo.okhttplib.adapter.MyFragmentPagerAdapter
import me.jingbin.library.ByRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** Jobs 14–22: the home tab, its banners, search and classify, flash sale, group buy and the other home/live/audio screens. */
@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTest() {

    private fun idle(ms: Long = 200) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    private fun main(): MainActivity {
        login()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun home(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()

    /** The category page [tab] of the home tab, selected and loaded. */
    private fun grid(home: HomeFragment, tab: Int): ByRecyclerView {
        val vp = home.requireView().findViewById<ViewPager>(R.id.vp)
        waitUntil { (vp.adapter?.count ?: 0) > tab }
        vp.currentItem = tab
        idle()
        return (vp.adapter as MyFragmentPagerAdapter).getItem(tab).requireView().findViewById(R.id.byRecyclerView)
    }

    /** The text of [id] in each of the list's own rows, bound as the list binds them. */
    private fun ByRecyclerView.texts(id: Int = R.id.tv_title): List<String> {
        val a = adapter ?: return emptyList()
        return (0 until a.itemCount).filterNot { isCustomRow(it) }.map { p ->
            a.createViewHolder(this, a.getItemViewType(p)).also { a.bindViewHolder(it, p) }.itemView.findViewById<TextView>(id).text.toString()
        }
    }

    private fun ByRecyclerView.tap(item: Int) {
        val p = item + customTopItemViewCount
        scrollToPosition(p)
        idle()
        findViewHolderForAdapterPosition(p)!!.itemView.performClick()
    }

    /** A finger drag of [dy] pixels down (negative: up) across the view. */
    private fun View.swipe(dy: Float) {
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to dy / 2, MotionEvent.ACTION_MOVE to dy, MotionEvent.ACTION_UP to dy)
            .forEachIndexed { i, (a, d) -> dispatchTouchEvent(MotionEvent.obtain(t, t + 50L * i, a, 50f, height / 2f + d, 0)) }
        idle()
    }

    private fun View.find(text: String): Boolean =
        this is TextView && this.text.toString() == text || this is ViewGroup && (0 until childCount).any { getChildAt(it).find(text) }

    private fun dialogWith(id: Int) = ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(id) != null } == true

    private fun course(i: Intent?): Course {
        assertEquals(MusicDetailsActivity::class.java.name, i?.component?.className)
        return i!!.getParcelableExtra("data")!!
    }

    private fun <T : Activity> open(cls: Class<T>, i: Intent?): T {
        assertEquals(cls.name, i?.component?.className)
        return Robolectric.buildActivity(cls, i).setup().get()
    }

    private fun <T : Fragment> host(main: MainActivity, f: T): T {
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        return f
    }

    @Test
    fun homeTabHasOneTabPerCategoryWithBannerAndPagedCourseGrid() {
        val main = main()
        val home = home(main)
        val tabs = home.requireView().findViewById<SlidingTabLayout>(R.id.tabLayout)
        val rv = grid(home, 0)
        assertEquals(listOf("会计职称", "教师资格"), (0 until tabs.tabCount).map { tabs.getTitleView(it).text.toString() })
        waitUntil { rv.texts().size == 12 }
        assertEquals(listOf("初级会计实务精讲班", "经济法基础考点串讲", "会计入门免费课"), rv.texts().take(3))
        val pages = rv.findViewById<BannerHeadView>(R.id.bannerView).bannerView!!.getChildAt(0) as ViewPager
        waitUntil { pages.adapter!!.count == 2 }

        rv.scrollBy(0, 100_000)
        waitUntil { rv.texts().size == 13 }
        assertEquals("会计每日一讲 第10讲", rv.texts().last())
        idle()
        rv.scrollBy(0, 100_000)
        waitUntil { rv.find("没有更多了") }
        assertEquals(13, rv.texts().size)

        rv.scrollToPosition(0)
        idle()
        rv.swipe(200 * main.resources.displayMetrics.density)
        waitUntil { rv.texts().size == 12 }

        rv.tap(0)
        assertEquals(1, course(nextStarted(main)).id)
    }

    @Test
    fun bannerOpensItsWebPageOrItsCourse() {
        val main = main()
        val rv = grid(home(main), 0)
        val pages = rv.findViewById<BannerHeadView>(R.id.bannerView).bannerView!!.getChildAt(0) as ViewPager
        waitUntil { pages.adapter!!.count == 2 }
        idle()
        val started = (0 until pages.childCount).map { pages.getChildAt(it).findViewById<View>(R.id.banner_image).performClick(); nextStarted(main)!! }
        val web = started.single { it.component?.className == WebViewActivity::class.java.name }
        assertEquals(server.url() + "/h5/notice", web.getStringExtra("url"))
        assertEquals(1, course(started.single { it != web }).id)
    }

    @Test
    fun liveReplayImageOpensTheCategorysLiveCourses() {
        val main = main()
        val rv = grid(home(main), 1)
        waitUntil { rv.texts() == listOf("综合素质秒杀班", "教育知识与能力拼团班") }
        idle()
        (rv.findViewHolderForAdapterPosition(rv.customTopItemViewCount - 1)!!.itemView as ViewGroup).getChildAt(0).performClick()
        val i = nextStarted(main)
        assertEquals("2", i?.getStringExtra("id"))
        val back = open(LiveBackActivity::class.java, i)
        val list = back.findViewById<ByRecyclerView>(R.id.byRecyclerView)
        waitUntil { list.texts() == listOf("综合素质直播答疑") }
        idle()
        list.tap(0)
        assertEquals(7, course(nextStarted(back)).id)
    }

    @Test
    fun classifyDialogShowsCategoriesAndMajorsAndAMajorOpensTheSearch() {
        val main = main()
        val search = home(main).requireView()
        search.findViewById<View>(R.id.iv_menu).performClick()
        waitUntil { dialogWith(R.id.byLeftRecyclerView) }
        val dialog = ShadowDialog.getLatestDialog()
        val left = dialog.findViewById<ByRecyclerView>(R.id.byLeftRecyclerView)
        val right = dialog.findViewById<ByRecyclerView>(R.id.byRightRecyclerView)
        waitUntil { right.texts(R.id.tvClassifyText) == listOf("初级会计实务", "经济法基础") }
        assertEquals(listOf("会计职称", "教师资格"), left.texts(R.id.tvClassifyText))
        assertEquals(listOf(true, false), left.texts(R.id.tvClassifyText).indices.map { left.isChecked(it) })

        left.tap(1)
        waitUntil { right.texts(R.id.tvClassifyText) == listOf("综合素质", "教育知识与能力") }
        assertEquals(listOf(false, true), left.texts(R.id.tvClassifyText).indices.map { left.isChecked(it) })
        idle()
        right.tap(0)
        val f = open(FilterActivity::class.java, nextStarted(main))
        assertEquals("综合素质", f.findViewById<EditText>(R.id.et_input).text.toString())
    }

    private fun ByRecyclerView.isChecked(item: Int): Boolean {
        val a = adapter!!
        val h = a.createViewHolder(this, a.getItemViewType(item)).also { a.bindViewHolder(it, item) }
        return h.itemView.findViewById<View>(R.id.textView14).visibility == View.VISIBLE
    }

    @Test
    fun floatingButtonOpensTheDistributionScreen() {
        val main = main()
        home(main).requireView().findViewById<View>(R.id.floatView).performClick()
        assertEquals(Sale2Activity::class.java.name, nextStarted(main)?.component?.className)
    }

    @Test
    fun flashSaleShowsTheSlotsAndEachSlotsCourses() {
        val main = main()
        val one = host(main, OneFragment.getInstance())
        val rv = one.requireView().findViewById<HomeCourseView>(R.id.courseView).recyclerView!!
        waitUntil { one.viewModel.courseBean.value != null }
        idle()
        (rv.findViewHolderForAdapterPosition(rv.customTopItemViewCount)!!.itemView as ViewGroup).getChildAt(0).performClick()
        val i = nextStarted(main)
        assertEquals(server.url() + "/img/home-seckill.png", i?.getStringExtra("url"))
        val sale = open(SeckillActivity::class.java, i)
        val list = sale.findViewById<ByRecyclerView>(R.id.byRecyclerView)
        waitUntil { list.texts(R.id.tv_name) == listOf("综合素质秒杀班") }
        val slots = sale.findViewById<ByRecyclerView>(R.id.headRecyclerView)
        assertEquals(listOf("10:00", "14:00", "20:00"), slots.texts(R.id.rv_tagview).map { it.lines()[0] })
        assertEquals(listOf("20积分"), list.texts(R.id.tv_money))
        val struck = list.texts(R.id.tv_orginal)
        assertEquals(listOf("100积分"), struck)

        idle()
        slots.tap(1)
        waitUntil { list.texts(R.id.tv_name) == listOf("会计分录秒杀音频") }
        val a = list.adapter!!
        val p = list.customTopItemViewCount
        val h = a.createViewHolder(list, a.getItemViewType(p)).also { a.bindViewHolder(it, p) }
        assertEquals("10积分", h.itemView.findViewById<TextView>(R.id.tv_money).text.toString())
        val orig = h.itemView.findViewById<TextView>(R.id.tv_orginal).text as Spanned
        assertEquals("60积分", orig.toString())
        assertTrue(orig.getSpans(0, orig.length, StrikethroughSpan::class.java).isNotEmpty())
        idle()
        list.tap(0)
        assertEquals(9, course(nextStarted(sale)).id)
    }

    @Test
    fun groupBuyListShowsTheGroupCoursesPagedAndOpensThemAsGroupBuys() {
        val main = main()
        TeamActivity.startAction(main, server.url() + "/img/home-team.png")
        val team = open(TeamActivity::class.java, nextStarted(main))
        val rv = team.findViewById<ByRecyclerView>(R.id.byRecyclerView)
        waitUntil { rv.texts() == listOf("教育知识与能力拼团班") }
        assertEquals(listOf("90积分拼团"), rv.texts(R.id.tv_voucher))
        idle()
        rv.swipe(-100f)
        waitUntil { rv.find("没有更多了") }
        assertEquals(1, rv.texts().size)
        rv.tap(0)
        val c = course(nextStarted(team))
        assertEquals(6, c.id)
        assertEquals(6, c.type)
    }

    @Test
    fun otherHomeLiveAndAudioScreensShowWhatTheyLoad() {
        val main = main()
        val one = host(main, OneFragment.getInstance())
        val rv = one.requireView().findViewById<HomeCourseView>(R.id.courseView).recyclerView!!
        waitUntil { one.viewModel.courseBean.value != null }
        idle()
        val banner = rv.findViewById<BannerHeadView>(R.id.bannerView).bannerView!!.getChildAt(0) as ViewPager
        waitUntil { banner.adapter!!.count == 2 }
        idle()
        assertTrue(rv.find("经济法基础音频速记"))

        val live = host(main, LiveFragment.getInstance())
        val lrv = live.requireView().findViewById<ByRecyclerView>(R.id.byRecyclerViewLive)
        waitUntil { lrv.texts(R.id.textView31) == listOf("经济法基础考点串讲", "综合素质直播答疑") }
        idle()
        val lb = (lrv.findViewHolderForAdapterPosition(0)!!.itemView as ViewGroup).getChildAt(0) as BannerHeadView
        waitUntil { (lb.bannerView!!.getChildAt(0) as ViewPager).adapter!!.count == 1 }
        val tabs = live.requireView().findViewById<SlidingTabLayout>(R.id.tabLayout)
        assertEquals(listOf("直播预告", "直播回放"), (0 until tabs.tabCount).map { tabs.getTitleView(it).text.toString() })

        val music = host(main, MusicFragment.getInstance())
        val mrv = music.requireView().findViewById<ByRecyclerView>(R.id.byRecyclerView)
        waitUntil { mrv.texts(R.id.textView9) == listOf("初级会计实务精讲班", "教育学音频课") }
        assertEquals(listOf("收费", "收费"), mrv.texts(R.id.textView10))

        val la = Robolectric.buildActivity(LiveActivity::class.java).setup().get()
        val html = shadowOf(la.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data
        assertTrue(html.contains("<body style='margin:0;padding:15px'><p>"))
    }
}
