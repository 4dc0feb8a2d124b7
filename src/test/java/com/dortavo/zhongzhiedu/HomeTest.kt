/*
 * Robolectric tests of the home tab and of the home, live and audio screens, run against seeded
 * server data. Private helpers find the home fragment and one category's course grid, and they
 * bind list rows through the adapter so that rows off screen can be read. Other helpers tap a row
 * by its item index, send a drag gesture, read tab titles, and turn a started intent into a built
 * activity. Each test logs in and builds MainActivity, waits with waitUntil for the asynchronous
 * loads, then taps something and checks the intent started next. Many tests then open that
 * intent's activity and go on from there.
 */
package com.dortavo.zhongzhiedu

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.text.Spanned
import android.text.style.*
import android.view.*
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.*
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.dortavo.zhongzhiedu.model.bean.Course
import com.dortavo.zhongzhiedu.ui.home.*
import com.dortavo.zhongzhiedu.ui.live.*
import com.dortavo.zhongzhiedu.ui.mine.sale.Sale2Activity
import com.dortavo.zhongzhiedu.ui.music.*
import com.dortavo.zhongzhiedu.weiget.HomeCourseView
import com.dortavo.zhongzhiedu.weiget.headview.BannerHeadView
import com.flyco.tablayout.SlidingTabLayout
import com.mirivo.okhttplib.adapter.MyFragmentPagerAdapter
import me.jingbin.library.ByRecyclerView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.util.concurrent.TimeUnit

/** Jobs 14–22: the home tab, banners, search and classify, flash sale, group buy and the other home/live/audio screens. */
@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTest() {

    /**
     * This advances Robolectric's paused main looper by ms milliseconds and runs every posted task
     * that falls due in that window; the default step is 200 ms.
     */
    private fun idle(ms: Long = 200) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    /**
     * login() runs before the activity is built, so MainActivity starts with a token.
     */
    private fun main(): MainActivity = login().let { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    /**
     * single() fails unless exactly one HomeFragment is attached.
     */
    private fun home(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().requireView()

    /** The course grid of category tab [tab] on the home tab, selected. */
    private fun grid(main: MainActivity, tab: Int): ByRecyclerView {
        val vp = home(main).findViewById<ViewPager>(R.id.vp)
        // The pager fills its pages once the categories load, so a page can only be selected when
        // the count exceeds its index; for example, tab 1 needs at least two pages.
        waitUntil { (vp.adapter?.count ?: 0) > tab }
        vp.currentItem = tab
        // Idling after the page change lets the pager create and lay out the selected page's
        // fragment view before requireView is called on it.
        idle()
        return (vp.adapter as MyFragmentPagerAdapter).getItem(tab).requireView().findViewById(R.id.byRecyclerView)
    }

    /** Row [p] of the list (adapter position), bound as the list binds it. */
    private fun ByRecyclerView.row(p: Int): View = adapter!!.let { a -> a.createViewHolder(this, a.getItemViewType(p)).also { a.bindViewHolder(it, p) }.itemView }

    /** What [id] shows in each of the list's own rows. */
    private fun ByRecyclerView.texts(id: Int = R.id.tv_title): List<CharSequence> =
        (0 until (adapter?.itemCount ?: 0)).filterNot { isCustomRow(it) }.map { row(it).findViewById<TextView>(id).text }

    /**
     * The CharSequences are converted to String because a spanned text never equals a String, so
     * lists of strings can be compared with assertEquals.
     */
    private fun ByRecyclerView.strings(id: Int = R.id.tv_title) = texts(id).map { it.toString() }

    private fun ByRecyclerView.tap(item: Int) {
        // item counts only the list's own rows, so the header count is added; for example, with
        // two top headers, item 0 is adapter position 2.
        val p = item + customTopItemViewCount
        // The list only holds ViewHolders for laid-out rows, so it scrolls there and idles first,
        // or findViewHolderForAdapterPosition would give null and the !! would throw.
        scrollToPosition(p)
        idle()
        findViewHolderForAdapterPosition(p)!!.itemView.performClick()
    }

    /** The view the list shows as its header [p] (adapter position). */
    private fun ByRecyclerView.header(p: Int) = (findViewHolderForAdapterPosition(p)!!.itemView as ViewGroup).getChildAt(0)

    /** A finger drag of [dy] pixels down (negative: up) across the view. */
    private fun View.swipe(dy: Float) {
        // Every event shares the down time t, as one gesture requires, and each event is stamped
        // 50 ms after the one before it.
        val t = SystemClock.uptimeMillis()
        // The gesture starts at x 50 and halfway down the view, moves half of dy, then all of dy,
        // and lifts there; for dy = -100 the y values are h/2, h/2-50, h/2-100 and h/2-100.
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to dy / 2, MotionEvent.ACTION_MOVE to dy, MotionEvent.ACTION_UP to dy)
            .forEachIndexed { i, (a, d) -> dispatchTouchEvent(MotionEvent.obtain(t, t + 50L * i, a, 50f, height / 2f + d, 0)) }
        idle()
    }

    /**
     * This walks the whole view tree and is true when any TextView's text equals the given text
     * exactly.
     */
    private fun View.shows(text: String): Boolean =
        this is TextView && this.text.toString() == text || this is ViewGroup && (0 until childCount).any { getChildAt(it).shows(text) }

    /**
     * It relies on the banner widget keeping its ViewPager as the first child of bannerView; a
     * different layout would make the cast fail.
     */
    private fun banners(b: BannerHeadView) = (b.bannerView!!.getChildAt(0) as ViewPager)

    /**
     * A missing dialog gives null, and the comparison with true turns that into false; a dialog
     * that is hidden or lacks id also gives false.
     */
    private fun dialogWith(id: Int) = ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(id) != null } == true

    private fun course(i: Intent?): Course {
        // The intent must open MusicDetailsActivity; then its "data" extra is read as the Course,
        // and the !! throws if that extra is absent.
        assertEquals(MusicDetailsActivity::class.java.name, i?.component?.className)
        return i!!.getParcelableExtra("data")!!
    }

    private fun <T : Activity> open(cls: Class<T>, i: Intent?): T {
        assertEquals(cls.name, i?.component?.className)
        // The activity is built from the started intent itself, so the extras the caller put in
        // reach it.
        return Robolectric.buildActivity(cls, i).setup().get()
    }

    /**
     * commitNow adds the fragment to the activity's content synchronously, so requireView can be
     * used as soon as this returns.
     */
    private fun <T : Fragment> host(main: MainActivity, f: T): T = f.also { main.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow() }

    /**
     * The titles are read from each tab's title view, in tab order.
     */
    private fun tabs(v: View) = v.findViewById<SlidingTabLayout>(R.id.tabLayout).let { t -> (0 until t.tabCount).map { t.getTitleView(it).text.toString() } }

    @Test
    fun homeTabHasOneTabPerCategoryWithBannerAndPagedCourseGrid() {
        val main = main()
        val rv = grid(main, 0)
        assertEquals(listOf("会计职称", "教师资格"), tabs(home(main)))
        // The first page of the grid holds 12 courses.
        waitUntil { rv.texts().size == 12 }
        assertEquals(listOf("初级会计实务精讲班", "经济法基础考点串讲", "会计入门免费课"), rv.strings().take(3))
        waitUntil { banners(rv.findViewById(R.id.bannerView)).adapter!!.count == 2 }

        // Scrolling far past the end triggers load-more; a total of 13 shows that the second page
        // brought one more course.
        rv.scrollBy(0, 100_000)
        waitUntil { rv.texts().size == 13 }
        assertEquals("会计每日一讲 第10讲", rv.strings().last())
        // The idle lets the footer state settle before the next scroll asks for a third page,
        // which comes back empty and shows the no-more footer, leaving the count at 13.
        idle()
        rv.scrollBy(0, 100_000)
        waitUntil { rv.shows("没有更多了") }
        assertEquals(13, rv.texts().size)

        rv.scrollToPosition(0)
        idle()
        // The drag is 200 dp, converted to pixels by the density. It pulls to refresh, and the
        // count returning to 12 shows that the refresh replaced the list instead of appending to
        // it.
        rv.swipe(200 * main.resources.displayMetrics.density)
        waitUntil { rv.texts().size == 12 }
        rv.tap(0)
        assertEquals(1, course(nextStarted(main)).id)
    }

    @Test
    fun bannerOpensItsWebPageOrItsCourse() {
        val main = main()
        val pages = banners(grid(main, 0).findViewById(R.id.bannerView))
        waitUntil { pages.adapter!!.count == 2 }
        idle()
        // Each banner page's image is clicked in turn and its started intent collected. The test
        // assumes no page order and only requires one web page and one course.
        val started = (0 until pages.childCount).map { pages.getChildAt(it).findViewById<View>(R.id.banner_image).performClick(); nextStarted(main)!! }
        val web = started.single { it.component?.className == WebViewActivity::class.java.name }
        assertEquals(server.url() + "/h5/notice", web.getStringExtra("url"))
        assertEquals(1, course(started.single { it != web }).id)
    }

    @Test
    fun liveReplayImageOpensTheCategorysLiveCourses() {
        val main = main()
        // The second category tab is used because its grid shows the live replay header.
        val rv = grid(main, 1)
        waitUntil { rv.strings() == listOf("综合素质秒杀班", "教育知识与能力拼团班") }
        idle()
        // The last top header, at customTopItemViewCount - 1, is the live replay image.
        rv.header(rv.customTopItemViewCount - 1).performClick()
        val back = open(LiveBackActivity::class.java, nextStarted(main))
        // The category id is passed on as a String extra.
        assertEquals("2", back.intent.getStringExtra("id"))
        val list = back.findViewById<ByRecyclerView>(R.id.byRecyclerView)
        waitUntil { list.strings() == listOf("综合素质直播答疑") }
        list.tap(0)
        assertEquals(7, course(nextStarted(back)).id)
    }

    @Test
    fun searchAndFiltersEachReloadTheListWithOneCriterion() {
        val main = main()
        home(main).findViewById<View>(R.id.tv_search).performClick()
        val f = open(FilterActivity::class.java, nextStarted(main))
        val rv = f.findViewById<ByRecyclerView>(R.id.byRecyclerView)
        fun label(id: Int) = f.findViewById<TextView>(id).text.toString()
        waitUntil { rv.strings() == listOf("初级会计实务精讲班", "教育学音频课") }
        // Before any filter is chosen, the default list shows under the 精品课程 label.
        assertEquals("精品课程", label(R.id.tv_smart))

        val input = f.findViewById<EditText>(R.id.et_input)
        // A search with empty input only shows a toast.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("请输入搜索内容", toast())

        val last = HashMap<Int, Long>()
        // A map keeps the last tap time of each header. The wait makes at least 1100 ms pass since
        // that header's last tap; for example, a tap made 300 ms ago gives an 800 ms sleep.
        fun choose(header: Int, option: Int) { // a header ignores a tap within 1 s (real time) of its last one
            Thread.sleep(maxOf(0, 1100 - (System.currentTimeMillis() - (last[header] ?: 0))))
            last[header] = System.currentTimeMillis()
            f.findViewById<View>(header).performClick()
            waitUntil { dialogWith(R.id.rg) }
            // option is the index of the RadioButton inside the dialog's RadioGroup.
            ShadowDialog.getLatestDialog().findViewById<RadioGroup>(R.id.rg).getChildAt(option).performClick()
        }
        choose(R.id.ll_smart, 1)
        waitUntil { rv.strings() == listOf("经济法基础考点串讲", "综合素质直播答疑") }
        assertEquals("推荐课程", label(R.id.tv_smart))
        // The list after this choice is not narrowed by the earlier 推荐课程 choice; each reload
        // carries only the latest criterion.
        choose(R.id.ll_sex, 2)
        waitUntil { rv.strings() == listOf("经济法基础音频速记", "教育学音频课", "会计分录秒杀音频") }
        assertEquals("随身听", label(R.id.tv_sex))

        val law = listOf("经济法基础考点串讲", "经济法基础音频速记")
        input.setText("经济法")
        // A typed keyword plus the search tap gives the two 经济法 courses.
        f.findViewById<View>(R.id.tv_search).performClick()
        waitUntil { rv.strings() == law }
        // A filter choice replaces the keyword search instead of adding to it, so only one course
        // remains.
        choose(R.id.ll_smart, 3)
        waitUntil { rv.strings() == listOf("会计入门免费课") }

        // Choosing option 0 of the third header brings back the keyword results, and its label
        // then shows the keyword.
        choose(R.id.ll_filter, 0)
        waitUntil { rv.strings() == law }
        assertEquals("经济法", label(R.id.tv_filter))
        // tap(1) picks the second 经济法 course, whose id is 3.
        rv.tap(1)
        assertEquals(3, course(nextStarted(f)).id)
    }

    @Test
    fun classifyDialogShowsCategoriesAndMajorsAndAMajorOpensTheSearch() {
        val main = main()
        home(main).findViewById<View>(R.id.iv_menu).performClick()
        waitUntil { dialogWith(R.id.byLeftRecyclerView) }
        val dialog = ShadowDialog.getLatestDialog()
        val left = dialog.findViewById<ByRecyclerView>(R.id.byLeftRecyclerView)
        val right = dialog.findViewById<ByRecyclerView>(R.id.byRightRecyclerView)
        // A left row counts as selected when its marker view textView14 is visible.
        fun checked() = (0 until left.adapter!!.itemCount).map { left.row(it).findViewById<View>(R.id.textView14).visibility == View.VISIBLE }
        waitUntil { right.strings(R.id.tvClassifyText) == listOf("初级会计实务", "经济法基础") }
        assertEquals(listOf("会计职称", "教师资格"), left.strings(R.id.tvClassifyText))
        // The first category is selected and its majors loaded when the dialog opens.
        assertEquals(listOf(true, false), checked())

        // Tapping the second category moves the marker and reloads the right list with that
        // category's majors.
        left.tap(1)
        waitUntil { right.strings(R.id.tvClassifyText) == listOf("综合素质", "教育知识与能力") }
        assertEquals(listOf(false, true), checked())
        right.tap(1)
        // The tapped major opens FilterActivity with the major's name already in the search box.
        val f = open(FilterActivity::class.java, nextStarted(main))
        assertEquals("教育知识与能力", f.findViewById<EditText>(R.id.et_input).text.toString())
        // the major's courses, and no default 精品课程 list replaces them
        val rv = f.findViewById<ByRecyclerView>(R.id.byRecyclerView)
        waitUntil { rv.strings().isNotEmpty() }
        // The real-time sleep followed by an idle gives any later default load a chance to land,
        // so the assertion below would see it if it replaced the major's courses.
        Thread.sleep(500)
        idle()
        assertEquals(listOf("教育知识与能力拼团班", "教育学音频课"), rv.strings())
        // The smart-filter label still shows its unselected text, so no default list was chosen.
        assertEquals("智能筛选", f.findViewById<TextView>(R.id.tv_smart).text.toString())
    }

    @Test
    fun floatingButtonOpensTheDistributionScreen() {
        val main = main()
        home(main).findViewById<View>(R.id.floatView).performClick()
        assertEquals(Sale2Activity::class.java.name, nextStarted(main)?.component?.className)
    }

    @Test
    fun flashSaleShowsTheSlotsAndEachSlotsCourses() {
        val main = main()
        // OneFragment is hosted on its own rather than reached through a tab.
        val one = host(main, OneFragment.getInstance())
        val rv = one.requireView().findViewById<HomeCourseView>(R.id.courseView).recyclerView!!
        // The list binds only after the view model has data, so the test idles once more before
        // reading a row.
        waitUntil { one.viewModel.courseBean.value != null }
        idle()
        // Adapter position customTopItemViewCount is the first row after the top headers, and its
        // first child is the flash-sale entry.
        rv.header(rv.customTopItemViewCount).performClick()
        val sale = open(SeckillActivity::class.java, nextStarted(main))
        // The entry's image URL is passed on to SeckillActivity as the "url" extra.
        assertEquals(server.url() + "/img/home-seckill.png", sale.intent.getStringExtra("url"))
        val list = sale.findViewById<ByRecyclerView>(R.id.byRecyclerView)
        val slots = sale.findViewById<ByRecyclerView>(R.id.headRecyclerView)
        // A slot counts as selected when its text carries a ForegroundColorSpan.
        fun checked() = slots.texts(R.id.rv_tagview).map { (it as Spanned).getSpans(0, it.length, ForegroundColorSpan::class.java).isNotEmpty() }
        waitUntil { list.strings(R.id.tv_name) == listOf("综合素质秒杀班") }
        // Each slot's text starts with its time on the first line.
        assertEquals(listOf("10:00", "14:00", "20:00"), slots.strings(R.id.rv_tagview).map { it.lines()[0] })
        assertEquals(listOf(true, false, false), checked())
        assertEquals(listOf("20积分"), list.strings(R.id.tv_money))

        // Tapping a slot moves the selection and reloads the list with that slot's courses.
        slots.tap(1)
        waitUntil { list.strings(R.id.tv_name) == listOf("会计分录秒杀音频") }
        assertEquals(listOf(false, true, false), checked())
        assertEquals(listOf("10积分"), list.strings(R.id.tv_money))
        // The original price keeps its spans, which is why texts is used here instead of strings;
        // the strikethrough is asserted on those spans.
        val orig = list.texts(R.id.tv_orginal).single() as Spanned
        assertEquals("60积分", orig.toString())
        assertTrue(orig.getSpans(0, orig.length, StrikethroughSpan::class.java).isNotEmpty())
        list.tap(0)
        assertEquals(9, course(nextStarted(sale)).id)
    }

    @Test
    fun groupBuyListShowsTheGroupCoursesPagedAndOpensThemAsGroupBuys() {
        val main = main()
        // startAction is called directly with the page's image URL, and the intent it starts is
        // then opened.
        TeamActivity.startAction(main, server.url() + "/img/home-team.png")
        val team = open(TeamActivity::class.java, nextStarted(main))
        val rv = team.findViewById<ByRecyclerView>(R.id.byRecyclerView)
        waitUntil { rv.strings() == listOf("教育知识与能力拼团班") }
        assertEquals(listOf("90积分拼团"), rv.strings(R.id.tv_voucher))
        idle()
        // An upward drag of 100 px triggers load-more; the empty second page shows the no-more
        // footer and leaves one row.
        rv.swipe(-100f)
        waitUntil { rv.shows("没有更多了") }
        assertEquals(1, rv.texts().size)
        rv.tap(0)
        val c = course(nextStarted(team))
        // The group course opens with both its id and its type equal to 6.
        assertEquals(listOf(6, 6), listOf(c.id, c.type))
    }

    @Test
    fun otherHomeLiveAndAudioScreensShowWhatTheyLoad() {
        val main = main()
        val one = host(main, OneFragment.getInstance())
        val rv = one.requireView().findViewById<HomeCourseView>(R.id.courseView).recyclerView!!
        waitUntil { one.viewModel.courseBean.value != null }
        idle()
        waitUntil { banners(rv.findViewById(R.id.bannerView)).adapter!!.count == 2 }
        // The audio course's title appears somewhere in the home feed's view tree.
        assertTrue(rv.shows("经济法基础音频速记"))

        val live = host(main, LiveFragment.getInstance()).requireView()
        val lrv = live.findViewById<ByRecyclerView>(R.id.byRecyclerViewLive)
        waitUntil { lrv.strings(R.id.textView31) == listOf("经济法基础考点串讲", "综合素质直播答疑") }
        idle()
        // The live list's first header is a banner with one page.
        waitUntil { banners(lrv.header(0) as BannerHeadView).adapter!!.count == 1 }
        assertEquals(listOf("直播预告", "直播回放"), tabs(live))

        val mrv = host(main, MusicFragment.getInstance()).requireView().findViewById<ByRecyclerView>(R.id.byRecyclerView)
        waitUntil { mrv.strings(R.id.textView9) == listOf("初级会计实务精讲班", "教育学音频课") }
        // Both audio rows show 收费 in the price field.
        assertEquals(listOf("收费", "收费"), mrv.strings(R.id.textView10))

        // LiveActivity is built with no extras, and its WebView still gets HTML wrapped in a
        // padded body.
        val la = Robolectric.buildActivity(LiveActivity::class.java).setup().get()
        assertTrue(shadowOf(la.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data.contains("<body style='margin:0;padding:15px'><p>"))
        // the label unfolds the page, then folds it to 600 px, keeping its own height
        val label = la.findViewById<TextView>(R.id.tv)
        label.performClick()
        waitASecond()
        label.performClick()
        // After the second tap, the label shows its unfold prompt again.
        assertEquals("查看全部内容 ↓", label.text.toString())
        assertEquals(600, la.findViewById<WebView>(R.id.webView).layoutParams.height)
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, label.layoutParams.height)
    }
}
