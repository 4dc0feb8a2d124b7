/*
 * Tests the book shop and the coin recharge flow under Robolectric, against server data that is
 * read or changed through `Api` and `server`. The tests page the book list, open a book's details
 * and order screens, and recreate the details screen. A purchase is checked through the address
 * picker, a shortage of coins, a top-up, and the stock and coin totals afterwards. Separate tests
 * cover the list of bought books, and recharge orders for both payment services, including the
 * WeChat result callback, the reload after payment and the bill list. Paged lists are checked at
 * 12 rows and then at 13 after scrolling to the end.
 */
package com.dortavo.zhongzhiedu

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.viewpager.widget.ViewPager
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.Commodity
import com.dortavo.zhongzhiedu.ui.mine.AddressActivity
import com.dortavo.zhongzhiedu.ui.mine.BillActivity
import com.dortavo.zhongzhiedu.ui.mine.BookActivity
import com.dortavo.zhongzhiedu.ui.mine.BookListActivity
import com.dortavo.zhongzhiedu.ui.mine.CoinActivity
import com.dortavo.zhongzhiedu.ui.mine.ConfirmBookOrderActivity
import com.dortavo.zhongzhiedu.ui.mine.PaySuccessActivity
import com.dortavo.zhongzhiedu.ui.music.BookDetailsActivity
import com.dortavo.zhongzhiedu.wxapi.WXPayEntryActivity
import com.flyco.tablayout.SlidingTabLayout
import com.tencent.mm.opensdk.modelpay.PayResp
import com.wuyr.activitymessenger.putExtras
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

/** Jobs 35–37 (books, buying a book, my books) and 58 (recharge and bill). */
@RunWith(RobolectricTestRunner::class)
class ShopTest : MineScreensTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Scrolling far past the end triggers the next page load. The test then waits until the total
     * reaches `size`.
     */
    private fun ByRecyclerView.loadMore(size: Int) {
        scrollBy(0, 100_000)
        waitUntil { items().size == size }
    }

    /** Glide has put the fetched image in place of its loading/error placeholders. */
    private fun loaded(v: ImageView) = v.drawable != null && shadowOf(v.drawable).createdFromResId !in listOf(R.drawable.loading, R.drawable.empty)

    /**
     * Page 1 of the server's books. The `!!` fails the test if the list is null.
     */
    private fun books() = runBlocking { Api.requestBookList(1) }.list!!

    /** The book's 详情 tab shows its introduction, then its pictures. */
    private fun detailsTab(details: BookDetailsActivity, introduction: String, pictures: Int) {
        waitUntil { details.text(R.id.tv_introduce) == introduction }
        val content = details.v<LinearLayout>(R.id.ll_content)
        waitUntil { content.childCount == 1 + pictures && (1..pictures).all { loaded(content.getChildAt(it) as ImageView) } }
    }

    @Test
    fun bookListPagesTheServersBooksAndABookOpensItsDetailsAndTheOrder() {
        val list = Robolectric.buildActivity(BookListActivity::class.java).setup().get()
        val rv = list.v<ByRecyclerView>(R.id.byRecyclerView)
        waitUntil { rv.items().size == 3 }
        val books = books()
        assertEquals(books.map { it.name }, rv.texts(R.id.tv_title))
        assertEquals(books.map { "${it.stock} 库存" }, rv.texts(R.id.tvStock))
        assertEquals(listOf("50 积分", "40 积分", "60 积分"), rv.texts(R.id.tvIntegral))
        // The server has only 3 books, so scrolling to the end must not add a second page.
        rv.scrollBy(0, 100_000)
        idle()
        assertEquals(3, rv.items().size)

        rv.row(0).performClick()
        val details = open(BookDetailsActivity::class.java, nextStarted(list))
        assertEquals("初级会计实务习题集", details.text(R.id.tv_title))
        assertEquals("50积分", details.text(R.id.tv_price))
        assertTrue(details.text(R.id.tv_time).startsWith("20"))
        waitUntil { loaded(details.v(R.id.ic_pic)) }
        val tabs = details.v<SlidingTabLayout>(R.id.tabLayout)
        assertEquals(listOf("详情"), (0 until tabs.tabCount).map { tabs.getTitleView(it).text.toString() })
        assertEquals(1, details.v<ViewPager>(R.id.vp).adapter!!.count)
        detailsTab(details, "章节同步练习", 2)

        details.v<View>(R.id.tv_buy).performClick()
        val order = open(ConfirmBookOrderActivity::class.java, nextStarted(details))
        assertEquals("初级会计实务习题集", order.text(R.id.textView45))
        assertEquals("50积分", order.text(R.id.textView48))
        // No address has been chosen yet, so the order screen shows its placeholder text.
        assertEquals("选择地址", order.text(R.id.tv_address))

        rv.row(1).performClick()
        val second = Robolectric.buildActivity(BookDetailsActivity::class.java, nextStarted(list)).setup()
        detailsTab(second.get(), "口袋书", 1)
        // recreated (a rotation, a restored process), the screen shows the same book's details again
        second.recreate()
        detailsTab(second.get(), "口袋书", 1)

        // The refreshing state is set before a failing page is retried on the list path.
        rv.setRefreshing(true)
        rv.retriesAFailedPage("/commodityInfo/list")
    }

    @Test
    fun buyingABookNeedsAnAddressAndEnoughCoinsThenTakesTheCoinsAndStoresTheOrder() {
        // 10 coins are too few for the 50-coin book, so the first paid attempt below must fail.
        val phone = login(10)
        runBlocking { Api.requestAddressUpdate(-1, "体育西路1号", "广东省广州市天河区", "张三", "13800001111") }
        val book = books().first { it.id == 1 }
        // The book is passed to the order screen as the "type" extra.
        val order = open(ConfirmBookOrderActivity::class.java, Intent(app, ConfirmBookOrderActivity::class.java).putExtras("type" to book))
        order.v<View>(R.id.tv_buy).performClick()
        assertEquals("请选择地址", toast())

        order.v<View>(R.id.ll_address).performClick()
        // The address screen is opened for a result. Robolectric does not route that result
        // between separately built activities, so the test passes it back itself with
        // `receiveResult`.
        val request = shadowOf(order).nextStartedActivityForResult.intent
        val addresses = open(AddressActivity::class.java, request)
        val rv = addresses.v<ByRecyclerView>(R.id.byRecyclerView)
        waitUntil { rv.items().size == 1 }
        rv.row(0).performClick()
        shadowOf(order).receiveResult(request, shadowOf(addresses).resultCode, shadowOf(addresses).resultIntent)
        assertEquals("张三 13800001111", order.text(R.id.tv_name))
        assertEquals("广东省广州市天河区 体育西路1号", order.text(R.id.tv_address))

        waitASecond()
        order.v<View>(R.id.tv_buy).performClick()
        // With 10 coins against a price of 50, the purchase shows the top-up toast and opens
        // `CoinActivity`.
        waitUntil { toast() == "积分不足，请先充值" }
        assertEquals(CoinActivity::class.java.name, nextStarted(order)?.component?.className)

        // 10 + 50 = 60 coins, which is enough for the 50-coin book.
        server.addCoins(phone, 50)
        waitASecond()
        order.v<View>(R.id.tv_buy).performClick()
        waitUntil { toast() == "购买成功" }
        assertTrue(order.isFinishing)
        val paid = open(PaySuccessActivity::class.java, nextStarted(order))
        assertEquals("50积分", paid.text(R.id.tv_jifen))
        assertTrue(paid.text(R.id.tv_time).startsWith("20"))
        // 60 − 50 leaves 10 coins after the purchase.
        assertEquals(10, runBlocking { Api.requestUserInfo() }.coin)
        val mine = runBlocking { Api.requestMyBook(1) }.list!!.single()
        assertEquals(listOf("初级会计实务习题集", "50", "张三"), listOf(mine.name, "${mine.payTotal}", mine.receiveName))
        // A single purchase lowers the book's stock by exactly one.
        assertEquals(book.stock!! - 1, books().first { it.id == 1 }.stock)
    }

    @Test
    fun myBooksListTheBoughtBooksPagedAndEachOpensItsDetails() {
        login(1000)
        runBlocking {
            Api.requestAddressUpdate(-1, "体育西路1号", "广东省广州市天河区", "张三", "13800001111")
            // 13 purchases of book 1 cost 13 × 50 = 650 of the 1000 coins and give 13 orders, one
            // more than a page.
            repeat(13) { Api.requestGoldBuyGoods(1, 3) }
        }
        val books = Robolectric.buildActivity(BookActivity::class.java).setup().get()
        val tabs = books.v<SlidingTabLayout>(R.id.tabLayout)
        assertEquals("全部", tabs.getTitleView(0).text.toString())
        // The activity has a single tab, so exactly one fragment holds the list.
        val rv = books.supportFragmentManager.fragments.single().requireView().findViewById<ByRecyclerView>(R.id.byRecyclerView)
        waitUntil { rv.items().size == 12 }
        assertEquals("初级会计实务习题集", rv.texts(R.id.tv_title)[0])
        assertEquals("实付积分：50积分", rv.texts(R.id.tv_price)[0])
        rv.loadMore(13)

        rv.row(0).performClick()
        val details = open(BookDetailsActivity::class.java, nextStarted(books))
        assertEquals("初级会计实务习题集", details.text(R.id.tv_title))
        assertEquals("50积分", details.text(R.id.tv_price))
        details.v<View>(R.id.tv_buy).performClick()
        // Buying again from the details screen passes the same commodity, id 1, to the order
        // screen.
        assertEquals(1, nextStarted(details)!!.getParcelableExtra<Commodity>("type")!!.id)
        rv.retriesAFailedPage("/userinfo/my/goods")
    }

    @Test
    fun rechargeShowsPlansCreatesOrdersForBothServicesAndReloadsWhenPaidAndTheBillListsThem() {
        login(25)
        // `putExtras()` with no pairs starts the screen with no preset values.
        val coin = open(CoinActivity::class.java, Intent(app, CoinActivity::class.java).putExtras())
        val rv = coin.v<ByRecyclerView>(R.id.byRecyclerView)
        waitUntil { rv.items().size == 4 }
        assertEquals("25", coin.text(R.id.tv_price))
        assertEquals(listOf("60", "300", "700", "1400"), rv.texts(R.id.tv_coin))
        assertEquals(listOf("¥6.0", "¥30.0", "¥68.0", "¥128.0"), rv.texts(R.id.tv_money))
        assertEquals("支付 ¥6.0", coin.text(R.id.tv_pay))
        // Selecting the second plan switches the pay label to that plan's price.
        rv.row(1).performClick()
        assertEquals("支付 ¥30.0", coin.text(R.id.tv_pay))

        // The default payment service creates a server order even before any payment is made.
        coin.v<View>(R.id.tv_pay).performClick()
        fun bill() = runBlocking { Api.requestRechargeDetail("1") }.list!!
        waitUntil { bill().size == 1 }
        waitASecond()
        coin.v<RadioButton>(R.id.rb_wx).isChecked = true
        coin.v<View>(R.id.tv_pay).performClick()
        // Choosing WeChat still creates an order on the server, even though the app then reports
        // that WeChat is not installed.
        waitUntil { toast() == "请先安装微信" }
        // The bill lists newest first: the WeChat order, then the earlier Alipay order, both
        // unpaid.
        assertEquals(listOf("wxpay" to "0", "alipay" to "0"), bill().map { it.payType to it.status })
        assertEquals(listOf("300积分", "300积分"), bill().map { it.rechargeName })
        idle()
        // Nothing has been paid yet, so the balance is still 25.
        assertEquals("25", coin.text(R.id.tv_price))

        server.markOrderPaid(bill()[0].outTradeNo!!)
        server.closeOrder(bill()[1].outTradeNo!!)
        // WeChat hands its payment result to the app's WXPayEntryActivity.
        Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get().onResp(PayResp().apply { errCode = 0 })
        waitUntil { coin.text(R.id.tv_price) == "325" }

        // 11 more unpaid orders for the 60-coin plan make 13 in all. Page 1 therefore starts with
        // a newest unpaid 60-coin order, and the two oldest, one paid and one closed, arrive only
        // with the 13th row.
        runBlocking { repeat(11) { Api.requestAlipay("1") } }
        coin.titleBar.rightView.performClick()
        val billScreen = open(BillActivity::class.java, nextStarted(coin))
        val list = billScreen.v<ByRecyclerView>(R.id.byRecyclerView)
        waitUntil { list.items().size == 12 }
        assertEquals("60积分（未支付）", list.texts(R.id.tv_content)[0])
        assertEquals("+6.0", list.texts(R.id.tv_price)[0])
        assertTrue(list.texts(R.id.tv_time)[0].startsWith("20"))
        list.loadMore(13)
        assertEquals(listOf("300积分（已完成）", "300积分（已关闭）"), list.texts(R.id.tv_content).takeLast(2))
    }
}
