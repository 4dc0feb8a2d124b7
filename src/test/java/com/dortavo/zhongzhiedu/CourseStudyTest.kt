/*
 * Drives the course screen's tabs, then the order and payment screens, against the test server as
 * a logged-in user. The open helper takes a course bean from the first list page, passes it in the
 * intent as a list tap would, and waits for the details LiveData. Helpers then reach each tab's
 * ByRecyclerView and read its data rows past any custom header rows. The tests press buttons,
 * follow each started intent with started, and confirm the result both on screen and through
 * direct Api calls that read the server's state.
 */
package com.dortavo.zhongzhiedu

import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.ui.mine.CoinActivity
import com.dortavo.zhongzhiedu.ui.mine.ConfirmOrderActivity
import com.dortavo.zhongzhiedu.ui.mine.PaySuccessActivity
import com.dortavo.zhongzhiedu.ui.music.AppraiseActivity
import com.dortavo.zhongzhiedu.ui.music.MusicDetailsActivity
import com.dortavo.zhongzhiedu.ui.music.MusicDetailsFragment
import com.tencent.mmkv.MMKV
import com.wuyr.activitymessenger.putExtras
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
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/** Jobs 29–33: comments, notes, courseware, buying a course with coins, group buy. */
@RunWith(RobolectricTestRunner::class)
class CourseStudyTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun open(id: Int): MusicDetailsActivity {
        // Only courses on list page 1 can be opened this way. The call to first throws if the id
        // is not on that page.
        val course = runBlocking { Api.requestList(1).list!!.first { it.id == id } }
        val a = Robolectric.buildActivity(MusicDetailsActivity::class.java,
            Intent(app, MusicDetailsActivity::class.java).putExtras("data" to course)).setup().get()
        waitUntil { a.viewModel.dataDetails.value != null }
        return a
    }

    /** Shows a tab of the course screen and returns its list. */
    private fun MusicDetailsActivity.tab(i: Int): ByRecyclerView? {
        val vp = findViewById<ViewPager>(R.id.vp)
        vp.currentItem = i
        // A predicate that always holds idles the main looper exactly once. That lets the pager
        // attach the selected tab's fragment before its view is read.
        waitUntil { true }
        return (vp.adapter as FragmentPagerAdapter).getItem(i).requireView().findViewById(R.id.byRecyclerView)
    }

    /**
     * Counts adapter positions that are not custom header or footer rows, so the load-more footer
     * is never counted as data.
     */
    private fun ByRecyclerView.items() = (0 until adapter!!.itemCount).count { !isCustomRow(it) }
    /**
     * Data row i sits after the custom top rows. The !! fails while that row is not laid out yet,
     * which is why callers wrap row in runCatching while they poll.
     */
    private fun ByRecyclerView.row(i: Int): View = findViewHolderForAdapterPosition(i + customTopItemViewCount)!!.itemView
    private fun ByRecyclerView.text(i: Int, id: Int) = row(i).findViewById<TextView>(id).text.toString()
    /**
     * Takes the next intent the source started, checks its target class and builds that activity
     * from the same intent so the extras carry over.
     */
    private fun <T : android.app.Activity> started(from: android.app.Activity, cls: Class<T>): T {
        val intent = nextStarted(from)!!
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }
    /**
     * Presses the confirm button of the newest dialog, looked up by the XPopup library's
     * tv_confirm id.
     */
    private fun confirmDialog() = ShadowDialog.getLatestDialog().findViewById<View>(com.lxj.xpopup.R.id.tv_confirm).performClick()

    @Test
    fun commentsListWithTheirCountAndANewOneReloadsIt() {
        login()
        val a = open(2)
        a.tab(1)
        // The comments tab nests exactly one child fragment inside MusicDetailsFragment, and the
        // count and the write button live there. The call to single fails if there are more.
        val frag = a.supportFragmentManager.fragments.first { it is MusicDetailsFragment }.childFragmentManager.fragments.single()
        fun num() = frag.requireView().findViewById<TextView>(R.id.tv_num)?.text?.toString()
        val total = runBlocking { Api.requestUserComment(2).total }
        // The shown count must match the server's total. For example, a total of 4 must read
        // 共4条评价.
        waitUntil { num() == "共${total}条评价" }
        frag.requireView().findViewById<View>(R.id.tv_appraise).performClick()
        val write = started(a, AppraiseActivity::class.java)
        val confirm = write.findViewById<View>(R.id.tv_confirm)
        write.findViewById<EditText>(R.id.et_input).setText("一二三四五六七八九十")
        // With 10 characters the confirm button stays unclickable. The 11-character text below
        // makes it clickable, so the screen needs more than ten characters.
        assertFalse(confirm.isClickable)
        write.findViewById<EditText>(R.id.et_input).setText("一二三四五六七八九十。")
        assertTrue(confirm.isClickable)
        confirm.performClick()
        waitUntil { toast() == "评论成功" }
        val list = frag.requireView().findViewById<ByRecyclerView>(R.id.byRecyclerView)
        // The reload after a post raises the count by exactly one and puts the new comment in the
        // first row.
        waitUntil { num() == "共${total + 1}条评价" }
        assertEquals("一二三四五六七八九十。", list.text(0, R.id.tv_content))
        // Lets 300 ms of looper time pass before checking that the writing screen has finished.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertTrue(write.isFinishing)
    }

    @Test
    fun notesAreAddedShownAndDeletedByTheirWriter() {
        login()
        // Stores this user under userInfo before the screen opens, because the test deletes the
        // note as its writer.
        MMKV.defaultMMKV().encode("userInfo", runBlocking { Api.requestUserInfo() })
        val a = open(1)
        val list = a.tab(2)!!
        a.findViewById<View>(R.id.textView79).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val sheet = ShadowDialog.getLatestDialog()
        // The first confirm has an empty input and must only toast the prompt. The one-second wait
        // clears the double-tap guard so that the second confirm is not ignored.
        confirmDialog()
        assertEquals("请输入笔记", toast())
        waitASecond()
        sheet.findViewById<EditText>(com.lxj.xpopupext.R.id.et_input).setText("借贷必相等")
        confirmDialog()
        // Waits for three things together: the success toast, a data row and that row laid out.
        // The list reloads after the add, so the row appears later than the toast.
        waitUntil { toast() == "新增笔记成功" && list.items() > 0 && runCatching { list.row(0) }.isSuccess }
        assertEquals("借贷必相等", list.text(0, R.id.textView60))
        list.row(0).findViewById<View>(R.id.textView58).performClick()
        confirmDialog()
        waitUntil { toast() == "删除成功" }
        // After the delete the list is either empty or no longer starts with this note.
        waitUntil { list.items() == 0 || list.text(0, R.id.textView60) != "借贷必相等" }
    }

    @Test
    fun coursewareDownloadsToDownloadsAndOpensTheShareChooser() {
        login()
        // Grants storage permission so that the download goes ahead without a permission prompt.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // as on a device, the public Downloads folder lies in external storage (FileProvider's external-path)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath())
        val a = open(1)
        val list = a.tab(3)!!
        // Course 1's courseware tab has exactly two files. The first one's name is read once its
        // row is laid out.
        waitUntil { list.items() == 2 && runCatching { list.row(0) }.isSuccess }
        assertEquals("chapter1-notes.pdf", list.text(0, R.id.textView81))
        list.row(0).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        confirmDialog()
        // The file shown as chapter1-notes.pdf is expected under a zhongzhi folder in public
        // Downloads, with its hyphen stored as an underscore.
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "zhongzhi/chapter1_notes.pdf")
        waitUntil { toast() == "下载完成，文件目录${file.path}" }
        assertTrue(file.readText().contains("Chapter 1 notes"))
        // After the download the screen starts a chooser that wraps an intent of type
        // application/pdf.
        val chooser = nextStarted(a)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("application/pdf", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
    }

    @Test
    fun buyingWithCoinsTakesThemAndShowsThePayment() {
        // With 100 coins and a price of 80, the purchase leaves 100 − 80 = 20, as the server's
        // user info confirms below.
        login(100)
        val a = open(2)
        a.tab(1)
        a.findViewById<View>(R.id.tv_course_buy).performClick()
        val order = started(a, ConfirmOrderActivity::class.java)
        assertEquals("经济法基础考点串讲", order.findViewById<TextView>(R.id.textView45).text.toString())
        assertEquals("共3课时", order.findViewById<TextView>(R.id.textView46).text.toString())
        assertEquals("80积分", order.findViewById<TextView>(R.id.tv_price).text.toString())
        order.findViewById<View>(R.id.tv_buy).performClick()
        waitUntil { toast() == "购买成功" }
        val paid = started(order, PaySuccessActivity::class.java)
        assertEquals("80积分", paid.findViewById<TextView>(R.id.tv_jifen).text.toString())
        assertTrue(paid.findViewById<TextView>(R.id.tv_time).text.isNotEmpty())
        // The server, not the screen, confirms both the balance and that boolPay is now 1 for
        // course 2.
        assertEquals(20, runBlocking { Api.requestUserInfo().coin })
        assertEquals(1, runBlocking { Api.requestCourseContent("2").boolPay })
    }

    @Test
    fun flashSalePriceAndTooFewCoinsOpenRecharge() {
        // Course 5 has a flash-sale price of 20, above the 10 coins granted here. Buying is
        // refused, the recharge screen starts and the balance stays 10.
        login(10)
        val a = open(5)
        a.tab(1)
        a.findViewById<View>(R.id.tv_course_buy).performClick()
        val order = started(a, ConfirmOrderActivity::class.java)
        assertEquals("20积分", order.findViewById<TextView>(R.id.tv_price).text.toString())
        order.findViewById<View>(R.id.tv_buy).performClick()
        waitUntil { toast() == "积分不足，请先充值" }
        assertEquals(CoinActivity::class.java.name, nextStarted(order)!!.component!!.className)
        assertEquals(10, runBlocking { Api.requestUserInfo().coin })
    }

    @Test
    fun groupBuyIsStartedByOneUserAndJoinedByAnother() {
        login(200)
        val leader = runBlocking { Api.requestUserInfo() }
        val leaderToken = MMKV.defaultMMKV().decodeString("token")
        val a = open(6)
        a.tab(1)
        a.findViewById<View>(R.id.tv_course_buy).performClick()
        val start = started(a, ConfirmOrderActivity::class.java)
        // A group course shows two choices: the single price of 150 on tv_price and the price of
        // 90 to start a 3-person group on the buy button, which this user takes.
        assertEquals("150积分\n单独购买", start.findViewById<TextView>(R.id.tv_price).text.toString())
        assertEquals("90积分\n发起3人团", start.findViewById<TextView>(R.id.tv_buy).text.toString())
        start.findViewById<View>(R.id.tv_buy).performClick()
        waitUntil { toast() == "购买成功" }
        assertEquals("90积分", started(start, PaySuccessActivity::class.java).findViewById<TextView>(R.id.tv_jifen).text.toString())

        // The second login overwrites the token in MMKV, so every later request and screen acts as
        // the joining user until the leader's token is put back.
        login(200)
        val b = open(6)
        val team = b.findViewById<View>(R.id.teamView)
        val groups = team.findViewById<ByRecyclerView>(R.id.byRecyclerView)
        waitUntil { team.visibility == View.VISIBLE && groups.items() > 0 && runCatching { groups.row(0) }.isSuccess }
        // The rows are searched by the leader's nickname because course 6 may list other groups on
        // the shared server.
        val row = (0 until groups.items()).first { groups.text(it, R.id.tv_nickname) == "团长：${leader.nickName}" }
        // A 3-person group that holds only its leader still needs 3 − 1 = 2 people.
        assertEquals("还差2人成团", groups.text(row, R.id.tv_people))
        // Opens the rules dialog and closes it again, waiting until it stops showing before the
        // join button is pressed.
        team.findViewById<View>(R.id.tv_team_rule).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.imageView10).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == false }
        groups.row(row).findViewById<View>(R.id.textView23).performClick()
        val join = started(b, ConfirmOrderActivity::class.java)
        assertEquals("确认参团", join.findViewById<TextView>(R.id.tv_buy).text.toString())
        assertEquals("90积分", join.findViewById<TextView>(R.id.tv_price).text.toString())
        join.findViewById<View>(R.id.tv_buy).performClick()
        // Waits for the order screen to finish, then checks the toast and that the payment screen
        // follows.
        waitUntil { join.isFinishing }
        assertEquals("购买成功", toast())
        started(join, PaySuccessActivity::class.java)
        val group = runBlocking { Api.requestGroupPerson(6, 1).list!!.first { it.userId == leader.id } }
        // With the leader and the joiner in, the group still needs 3 − 2 = 1.
        assertEquals(1, group.needPersons)

        // the leader's own group shows its two members and one empty place for the person still needed
        MMKV.defaultMMKV().encode("token", leaderToken)
        // Restoring both the token and the userInfo makes the screen treat the viewer as the
        // leader again.
        MMKV.defaultMMKV().encode("userInfo", leader)
        val own = open(6).findViewById<View>(R.id.teamView)
        val ownGroups = own.findViewById<ByRecyclerView>(R.id.byRecyclerView)
        waitUntil { own.visibility == View.VISIBLE && ownGroups.items() > 0 && runCatching { ownGroups.row(0) }.isSuccess }
        val mine = (0 until ownGroups.items()).first { ownGroups.text(it, R.id.tv_nickname) == "团长：${leader.nickName}" }
        // Counts the data rows of the nested member list inside the leader's group row.
        assertEquals(3, ownGroups.row(mine).findViewById<ByRecyclerView>(R.id.byRecyclerView_children).items())
    }
}
