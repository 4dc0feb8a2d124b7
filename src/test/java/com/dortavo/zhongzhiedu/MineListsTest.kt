/*
 * Tests four list screens reached from the Mine tab: ranking, medals, course collections and study
 * plans. Each test puts server data in place through Api calls with runBlocking, opens the screen
 * from the Mine row with the inherited helpers, waits for the load, and reads the bound rows
 * through texts and row. The paged lists are checked by scrolling to the end and counting again.
 * The study-plan test walks the add form's checks in order, submits, checks the summary dialog,
 * and then deletes the plan after a confirm.
 */
package com.dortavo.zhongzhiedu

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.ui.mine.CourseCollectActivity
import com.dortavo.zhongzhiedu.ui.mine.MedalActivity
import com.dortavo.zhongzhiedu.ui.mine.Rankctivity
import com.dortavo.zhongzhiedu.ui.studyplan.StudyPlanAddActivity
import com.dortavo.zhongzhiedu.ui.studyplan.StudyPlanListActivity
import com.dortavo.zhongzhiedu.weiget.EmptyView
import kotlinx.coroutines.runBlocking
import me.jingbin.library.ByRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Jobs 50–53 of the Mine tab: ranking, medals, course collections and study plans. */
@RunWith(RobolectricTestRunner::class)
class MineListsTest : MineScreensTest() {

    @Test
    fun rankingListsPositionNicknameAndStudyTimePaged() {
        // The session used for the screen is the one from the final login().
        repeat(13) { login() }
        login()
        // The large study time puts this user first. 100,000,000 s is 27777 h (99,997,200 s),
        // leaving 2,800 s, which is 46 min 40 s; that gives the 27777:46:40 asserted below.
        runBlocking { Api.requestVideoUpdate(100_000_000, "v102") }
        val rv = open(Rankctivity::class.java, fromMine(R.id.textView132)).findViewById<ByRecyclerView>(R.id.byRecyclerView)
        // The first page holds 12 rows.
        waitUntil { rv.items().size == 12 }
        assertEquals(user().nickName, rv.texts(R.id.textView163)[0])
        assertEquals("学习时长：27777:46:40", rv.texts(R.id.textView164)[0])
        rv.scrollBy(0, 100_000)
        waitUntil { rv.items().size > 12 }
        // Ranks run 1..n without a gap across the pages, so the second page continues the
        // numbering.
        assertEquals((1..rv.items().size).map { it.toString() }, rv.texts(R.id.textView161))
    }

    @Test
    fun medalsPerCategoryShowGradeNameAndHoursAndOpenTheirPopup() {
        login()
        // 3,700 s is just over one hour, enough for the first medal; the hours line shows whole
        // hours, so it reads 1 hour.
        runBlocking { Api.requestVideoUpdate(3700, "v101") }
        val medals = open(MedalActivity::class.java, fromMine(R.id.row_medal))
        val vp = medals.findViewById<ViewPager>(R.id.vp1)
        // One pager page per medal category, two in all.
        waitUntil { vp.adapter?.count == 2 }
        val rv = vp.page(0)
        waitUntil { rv.items().size == 1 }
        assertEquals(listOf("初学乍练"), rv.texts(R.id.textView125))
        assertEquals(listOf("累计学习满1小时"), rv.texts(R.id.textView126))
        assertEquals(listOf("累计学习1小时"), rv.texts(R.id.textView135))
        val row = rv.row(0)
        // The medal image is the medal1 drawable.
        assertEquals(R.drawable.medal1, shadowOf(row.findViewById<ImageView>(R.id.textView123).drawable).createdFromResId)

        // Tapping the row opens a popup with the medal's rule, and textView160 closes it.
        row.performClick()
        val popup = ShadowDialog.getLatestDialog()
        assertEquals("累计学习满1小时", popup.findViewById<TextView>(R.id.textView158).text.toString())
        popup.findViewById<View>(R.id.textView160).performClick()
        assertFalse(popup.isShowing)

        vp.currentItem = 1
        // The second category has no medal earned, so its list falls back to the empty view.
        waitUntil { vp.page(1).emptyView is EmptyView }
    }

    @Test
    fun courseCollectionsListTheCollectedCoursesPagedAndOpenThem() {
        login()
        // Thirteen collect requests, one for each course id from 1 to 13, give one more than a
        // page.
        runBlocking { (1..13).forEach { Api.requestCollectCourse(1, it) } }
        val screen = open(CourseCollectActivity::class.java, fromMine(R.id.row_collect))
        val rv = screen.findViewById<ByRecyclerView>(R.id.byRecyclerView)
        waitUntil { rv.items().size == 12 }
        rv.scrollBy(0, 100_000)
        waitUntil { rv.items().size == 13 }
        val names = rv.texts(R.id.textView3)
        // All 13 names are distinct, so no course repeats across the pages.
        assertEquals(13, names.toSet().size)
        assertTrue("初级会计实务精讲班" in names)
        assertEquals("学习不足0%", rv.texts(R.id.textView18)[0])
        rv.row(0).performClick()
        assertEquals(names[0], course(nextStarted(screen)).name)
        // The collect endpoint's path is handed to the inherited check of a page that fails and is
        // retried.
        rv.retriesAFailedPage("/userinfo/my/collect")
    }

    @Test
    fun studyPlanIsAddedFromItsChoicesShownInTheListAndDeletedAfterConfirm() {
        // A balance of 400 covers the four purchases below, which make those courses available to
        // a plan.
        login(400)
        runBlocking { listOf(1, 2, 5, 8).forEach { Api.requestGoldBuyGoods(it, 1) } }
        val screen = Robolectric.buildActivity(StudyPlanListActivity::class.java, fromMine(R.id.row_plan)).setup()
        val list = screen.get()
        val rv = list.v<ByRecyclerView>(R.id.byRecyclerView)
        // The plan list starts empty.
        waitUntil { rv.emptyView is EmptyView }

        list.titleBar.rightView.performClick()
        // The delay applies to the next request on that path and holds back the owned courses for
        // the tap that follows.
        server.delayNext("/studyPlan/buyCourse", 1000)
        val add = open(StudyPlanAddActivity::class.java, nextStarted(list))
        val grid = add.v<ByRecyclerView>(R.id.byRecyclerView)
        // a tap before the owned courses have arrived opens no course popup; the later tap below opens a filled one
        add.v<View>(R.id.tv_select).performClick()
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && it.findViewById<View>(R.id.byLeftRecyclerView) != null })
        // The form is used only once the owned courses have filled mList.
        waitUntil { add.mList.isNotEmpty() }
        fun submit(): String? {
            later()
            add.v<View>(R.id.textView88).performClick()
            // The toast is read after the tap, so it shows the first check the form failed.
            return toast()
        }
        assertEquals("请选择学习时长", submit())
        // 1小时; 周一 and 周三; 30道
        for ((rows, ask) in listOf(listOf(1) to "请选择学习时间", listOf(8, 10) to "请选择刷题数量", listOf(17) to "请选择开通的课程")) {
            rows.forEach { grid.row(it).performClick() }
            assertEquals(ask, submit())
        }
        add.v<View>(R.id.tv_select).performClick()
        val popup = ShadowDialog.getLatestDialog()
        val (left, right) = listOf(R.id.byLeftRecyclerView, R.id.byRightRecyclerView).map { popup.findViewById<ByRecyclerView>(it) }
        // Two majors are tapped in the first category, the second category is selected, and two
        // more are tapped, giving the four names below.
        listOf(right to 0, right to 1, left to 1, right to 0, right to 1).forEach { (side, i) -> side.row(i).performClick() }
        val names = "初级会计实务精讲班\n经济法基础考点串讲\n综合素质秒杀班\n教育学音频课"
        assertEquals(names, add.v<TextView>(R.id.tv_select).text.toString())
        submit()
        // The summary dialog appears once the submit reply arrives.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.textView94) != null }
        val done = ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.content)
        // 1200 + 1140 + 1080 + 420 s of video at 1 hour a day
        assertEquals(listOf("2", "1", "课程名称：\n$names"), listOf(R.id.textView94, R.id.textView98, R.id.textView92).map { done.text(it) })
        idle()
        // textView102 closes the summary and finishes the add screen.
        done.findViewById<View>(R.id.textView102).performClick()
        assertTrue(add.isFinishing)

        // Pausing and resuming the list screen makes it reload, so the new plan appears.
        screen.pause().resume()
        waitUntil { rv.items().size == 1 }
        assertEquals(names, rv.texts(R.id.textView84)[0])
        assertEquals("每天学习：1h | 周学习：周一 周三  | 每天刷题：30", rv.texts(R.id.textView85)[0])
        val plan = runBlocking { Api.requestStudyPlanList() }.list.single()
        // The week is stored as the indices 0,2, shown as 周一 and 周三.
        assertEquals(listOf("1", "0,2", "30"), listOf(plan.hours.toString(), plan.week, plan.makeNum.toString()))

        // textView86 on the row starts the delete, which waits for confirm().
        rv.row(0).findViewById<View>(R.id.textView86).performClick()
        confirm()
        waitUntil { toast() == "已删除" }
        waitUntil { rv.items().isEmpty() }
        assertTrue(runBlocking { Api.requestStudyPlanList() }.list.isEmpty())
    }
}
