/*
 * Drives the distribution screens and the remaining personal-centre screens under Robolectric,
 * against the server state that the tests build through `Api` calls. The first test binds 13 new
 * users to one invite code and pays 13 orders as the last of them. It then switches back to the
 * inviter and checks the figures, the copy and invite actions, the rules dialog, and the team and
 * commission lists, which page 12 rows and then 13. The second test opens each remaining screen in
 * turn and checks the titles, tabs, rows and navigation that its code fills in.
 */
package com.dortavo.zhongzhiedu

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.Course
import com.dortavo.zhongzhiedu.ui.mine.CollectActivity
import com.dortavo.zhongzhiedu.ui.mine.CourseActivity
import com.dortavo.zhongzhiedu.ui.mine.MessageActivity
import com.dortavo.zhongzhiedu.ui.mine.OrderActivity
import com.dortavo.zhongzhiedu.ui.mine.sale.MyShareActivity
import com.dortavo.zhongzhiedu.ui.mine.sale.MyTeamActivity
import com.dortavo.zhongzhiedu.ui.mine.sale.Sale2Activity
import com.dortavo.zhongzhiedu.ui.mine.sale.SaleActivity
import com.dortavo.zhongzhiedu.ui.mine.sale.SaleOrderActivity
import com.dortavo.zhongzhiedu.ui.mine.sale.WithdrawActivity
import com.dortavo.zhongzhiedu.ui.music.MusicDetailsActivity
import com.flyco.tablayout.SlidingTabLayout
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.runBlocking
import me.jingbin.library.ByRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Jobs 59 (distribution) and 60 (the remaining screens). */
@RunWith(RobolectricTestRunner::class)
class SaleTest : MineScreensTest() {
    /**
     * The test writes the "token" and "userInfo" entries here directly, to choose which user the
     * later requests and screens act as.
     */
    private val mmkv get() = MMKV.defaultMMKV()
    /**
     * `setup()` takes the activity through create, start and resume and makes it visible, so its
     * views exist and its first loads have been started.
     */
    private fun <T : Activity> start(cls: Class<T>): T = Robolectric.buildActivity(cls).setup().get()

    /**
     * The cast throws `ClassCastException` on a screen that is not a `BaseTitleActivity`, so call
     * this only on screens that have a title bar.
     */
    private fun Activity.title() = (this as com.android.peiwan.baseview.BaseTitleActivity).titleBar.titleView.text.toString()

    /**
     * Returns the tab titles in tab order, or an empty list when the layout has no tabs.
     */
    private fun Activity.tabs() = v<SlidingTabLayout>(R.id.tabLayout).let { t -> (0 until t.tabCount).map { t.getTitleView(it).text.toString() } }

    /** The list of the pager's page [i]. */
    private fun Activity.page(i: Int): ByRecyclerView = v<ViewPager>(R.id.vp).let { vp ->
        vp.currentItem = i
        (vp.adapter!!.instantiateItem(vp, i) as Fragment).requireView().findViewById(R.id.byRecyclerView)
    }

    @Test
    fun distributionShowsTheServersFiguresCopiesTheCodeAndListsTeamAndOrdersPaged() {
        login()
        // Keep the inviter's token so the test can switch back to it once the other users have
        // been created.
        val me = mmkv.decodeString("token")
        val code = runBlocking { Api.requestSale() }.inviteCode!!
        // Each pass logs in a fresh user and binds it to the inviter's code, which gives the
        // inviter 13 team members. The last of these users stays logged in after the loop.
        repeat(13) { login(); runBlocking { Api.requestSaveInviteCode(code) } }
        // `buyer` is the nickname of the last bound user, who makes every order below.
        val buyer = runBlocking { Api.requestUserInfo() }.nickName
        // 13 paid orders, one more than a page of 12, so the commission list must load a second
        // page.
        runBlocking { repeat(13) { server.markOrderPaid(Api.requestAlipay("1").outTradeNo!!) } }
        // Switch back to the inviter before the screen starts, so its requests and the stored
        // `userInfo` both describe the inviter.
        mmkv.encode("token", me)
        val user = runBlocking { Api.requestUserInfo() }
        mmkv.encode("userInfo", user)

        val sale = start(Sale2Activity::class.java)
        // The invite code comes from the server, so the test waits for it instead of reading the
        // label at once.
        waitUntil { sale.text(R.id.tv_invite_ma) == "邀请码:$code" }
        assertEquals(listOf(user.nickName, "8", "${user.coin}积分"), listOf(R.id.tv_name, R.id.tv_price, R.id.tv_total).map { sale.text(it) })

        sale.v<View>(R.id.tv_copy).performClick()
        val clip = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(code, clip.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("已复制：$code", toast())

        sale.v<View>(R.id.tv_invite).performClick()
        val invite = ShadowDialog.getLatestDialog()
        waitUntil { invite.isShowing }
        assertEquals(user.nickName, invite.findViewById<TextView>(R.id.textView28).text.toString())
        val qr = invite.findViewById<ImageView>(R.id.imageView18)
        // The QR image counts as loaded only when its drawable exists and is neither the loading
        // placeholder nor the empty placeholder.
        waitUntil { qr.drawable != null && shadowOf(qr.drawable).createdFromResId !in listOf(R.drawable.loading, R.drawable.empty) }
        invite.findViewById<View>(R.id.iv_close).performClick()
        waitUntil { !invite.isShowing }

        // The title bar's right view opens the rules dialog.
        sale.titleBar.rightView.performClick()
        val rules = ShadowDialog.getLatestDialog()
        waitUntil { rules.isShowing }
        assertTrue(rules.findViewById<TextView>(R.id.tv_content).text.startsWith("通过分享本页面海报"))
        rules.findViewById<View>(R.id.tv_confirm).performClick()
        waitUntil { !rules.isShowing }

        sale.v<View>(R.id.tv_team).performClick()
        val team = open(MyTeamActivity::class.java, nextStarted(sale)).v<ByRecyclerView>(R.id.byRecyclerView)
        // The first page holds 12 of the 13 members. Scrolling to the end loads the 13th.
        waitUntil { team.items().size == 12 }
        assertTrue(buyer in team.texts(R.id.tv_nickname))
        assertEquals("♀", team.texts(R.id.tv_sex)[0])
        team.scrollBy(0, 100_000)
        waitUntil { team.items().size == 13 }
        team.retriesAFailedPage("/distributionCore/myTeam")

        sale.v<View>(R.id.tv_order).performClick()
        val orders = open(SaleOrderActivity::class.java, nextStarted(sale)).v<ByRecyclerView>(R.id.byRecyclerView)
        waitUntil { orders.items().size == 12 }
        // The first row credits 0.6 for the buyer's recharge of 6, as the content text asserted
        // next shows.
        assertEquals("+0.6", orders.texts(R.id.tv_money)[0])
        assertEquals("$buyer 充值6元", orders.texts(R.id.tv_content)[0])
        orders.scrollBy(0, 100_000)
        waitUntil { orders.items().size == 13 }
        orders.retriesAFailedPage("/distributionCore/order")
    }

    @Test
    fun theRemainingScreensOpenAndShowWhatTheirCodeFillsIn() {
        val message = start(MessageActivity::class.java)
        assertEquals("消息", message.title())
        val messages = message.v<ByRecyclerView>(R.id.byRecyclerView)
        // The seeded message count is checked only within a range, so the exact number of rows is
        // not fixed here.
        assertTrue(messages.items().size in 5..15)
        assertTrue("系统消息" in texts(messages.row(0)))

        val order = start(OrderActivity::class.java)
        assertEquals(listOf("全部订单", "未付款", "已完成"), order.tabs())

        val sale = start(SaleActivity::class.java)
        val rows = sale.v<ByRecyclerView>(R.id.byRecyclerView)
        assertTrue(rows.items().size in 5..15)
        rows.row(0).performClick()
        // Tapping the first row opens `MyShareActivity`, which hides its own back button and shows
        // two tabs of users.
        val share = open(MyShareActivity::class.java, nextStarted(sale))
        assertEquals(View.GONE, share.v<View>(R.id.iv_back).visibility)
        assertEquals(listOf("观看用户", "购买用户"), share.tabs())
        assertTrue(share.page(0).items().size in 5..15)
        assertEquals("我的分享", share.title())
        assertTrue("我的分享" in texts(rows))
        sale.v<View>(R.id.tv_withdraw).performClick()
        val withdraw = open(WithdrawActivity::class.java, nextStarted(sale))
        assertEquals("提现", withdraw.title())
        assertTrue(texts(withdraw.v<View>(android.R.id.content)).containsAll(listOf("提现金额", "申请提现")))

        // The test needs a user with enough coins to buy the three courses below.
        login(1000)
        // Courses 7, 3 and 1 are each bought and collected, so each of the three tabs holds
        // exactly one course.
        runBlocking { listOf(7, 3, 1).forEach { Api.requestGoldBuyGoods(it, 1); Api.requestCollectCourse(1, it) } }
        // The same checks run on both screens. Each pair gives the view and the text that only
        // that screen shows on its third page.
        for ((cls, shown) in listOf(CourseActivity::class.java to (R.id.textView18 to "学习不足0%"), CollectActivity::class.java to (R.id.tv_kecheng to "共3课时"))) {
            val screen = start(cls)
            assertEquals(listOf("直播", "音频", "点播"), screen.tabs())
            val names = listOf("综合素质直播答疑", "经济法基础音频速记", "初级会计实务精讲班")
            names.forEachIndexed { i, name ->
                val list = screen.page(i)
                waitUntil { list.items().size == 1 }
                assertEquals(name, list.texts(R.id.textView3).single())
            }
            // Page 2 holds course 1, so tapping its row must open the details screen carrying that
            // course.
            val list = screen.page(2)
            assertEquals(shown.second, list.texts(shown.first).single())
            list.row(0).performClick()
            val course = nextStarted(screen)!!
            assertEquals(MusicDetailsActivity::class.java.name, course.component!!.className)
            assertEquals(1, course.getParcelableExtra<Course>("data")!!.id)
            // The path for the failing page follows the screen: my courses or my collection.
            list.retriesAFailedPage(if (cls == CourseActivity::class.java) "/userinfo/my/course" else "/userinfo/my/collect")
        }
    }
}
