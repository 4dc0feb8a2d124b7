/*
 * Checks how the app reacts to the server's error codes 1 and 60, and checks that a logged-out
 * user is sent to login. Each test puts state in place directly, either in MMKV or through Api
 * calls made with runBlocking, then builds a screen with Robolectric. It waits with waitUntil for
 * the asynchronous reply to take effect before asserting on the stored values, the toast and the
 * next started intent. Code 1 clears the stored token and user info and leads to LoginActivity.
 * Code 60 leads to CoinActivity. With no token, the record list asks nothing and every Mine row
 * leads to login.
 */
package com.dortavo.zhongzhiedu

import android.content.Intent
import android.view.View
import androidx.constraintlayout.widget.Group
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.Course
import com.dortavo.zhongzhiedu.model.bean.UserInfoBean
import com.dortavo.zhongzhiedu.ui.mine.CoinActivity
import com.dortavo.zhongzhiedu.ui.mine.ConfirmOrderActivity
import com.dortavo.zhongzhiedu.ui.mine.MineFragment
import com.dortavo.zhongzhiedu.ui.mine.login.LoginActivity
import com.dortavo.zhongzhiedu.ui.record.RecordFragment1
import com.dortavo.zhongzhiedu.ui.record.RecordFragment1_1
import com.dortavo.zhongzhiedu.weiget.EmptyView
import com.tencent.mmkv.MMKV
import com.wuyr.activitymessenger.putExtras
import kotlinx.coroutines.runBlocking
import me.jingbin.library.ByRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 7 and the server's two error codes as the app's ConfigHelper.myThrowable meets them (code 1, code 60). */
@RunWith(RobolectricTestRunner::class)
class ErrorCodeTest : AppTest() {

    /**
     * A getter, not a stored value, so each use calls MMKV.defaultMMKV() again instead of holding
     * one instance for the class.
     */
    private val mmkv get() = MMKV.defaultMMKV()

    @Test
    fun code1LogsOutAndOpensLogin() {
        // The user info is fetched while the fresh login token is still valid, so a real bean is
        // stored before the token is spoiled below.
        login()
        mmkv.encode("userInfo", runBlocking { Api.requestUserInfo() })
        // Overwriting the token means the first request MainActivity makes on setup carries a
        // token the server is expected to refuse.
        mmkv.encode("token", "expired-token")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The logout happens only when the refused reply arrives, after setup returns, so the test
        // polls until the token is emptied.
        waitUntil { mmkv.decodeString("token").isNullOrEmpty() }
        // Reading with a null default gives null once the logout has removed the stored user info.
        assertNull(mmkv.decodeParcelable("userInfo", UserInfoBean::class.java, null))
        assertEquals("登录已失效，请重新登录", toast())
        assertEquals(LoginActivity::class.java.name, nextStarted(main)?.component?.className)
    }

    @Test
    fun code60OpensTheRechargeScreen() {
        // A zero balance makes any priced purchase fall short, which is the case that answers with
        // code 60.
        login(coins = 0)
        val bean = runBlocking { Api.requestCourseContent("1") }
        // The course is built by hand with a price of 120 gold, which is more than the zero
        // balance set above.
        val course = Course(id = 1, name = bean.name, gold = 120, isCheck = false)
        val intent = Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity::class.java)
            .putExtras("courseContentBean" to bean, "course" to course, "teamId" to 0)
        val order = Robolectric.buildActivity(ConfirmOrderActivity::class.java, intent).setup().get()
        // Tapping buy sends the order request; the toast and the move to the recharge screen come
        // from its reply.
        order.findViewById<View>(R.id.tv_buy).performClick()
        waitUntil { toast() == "积分不足，请先充值" }
        assertEquals(CoinActivity::class.java.name, nextStarted(order)?.component?.className)
    }

    @Test
    fun loggedOutTheMineRowsOpenLoginAndTheRecordsAskNothing() {
        // No login() is called here, so the app starts without a token.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // single() fails the test unless exactly one RecordFragment1 is attached.
        val records = main.supportFragmentManager.fragments.filterIsInstance<RecordFragment1>().single()
        // The inner list fragment is added after setup, so the test waits for it to exist and for
        // its view to be created before using it.
        waitUntil { records.childFragmentManager.fragments.any { it is RecordFragment1_1 && it.view != null } }
        val list = records.childFragmentManager.fragments.first { it is RecordFragment1_1 }
            .requireView().findViewById<ByRecyclerView>(R.id.byRecyclerView)
        // The empty-view check is only meaningful after the first load has finished refreshing.
        waitUntil { !list.isRefreshing }
        assertTrue(list.emptyView is EmptyView)
        // a request without a token would have been answered with code 1, which opens login
        assertNull(nextStarted(main))

        val mine = main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single().requireView()
        // A Group draws nothing of its own, so the first view it references is clicked in place of
        // the whole row; the name and avatar views are added as two more rows.
        val rows = listOf(R.id.groupRank, R.id.group1, R.id.group2, R.id.group3, R.id.group4, R.id.group5, R.id.group6)
            .map { mine.findViewById<Group>(it).referencedIds.first() } + R.id.tv_name + R.id.iv_icon
        // Each of the nine clicks must start LoginActivity by itself, so each one is checked right
        // after it.
        rows.forEach {
            mine.findViewById<View>(it).performClick()
            assertEquals(LoginActivity::class.java.name, nextStarted(main)?.component?.className)
        }
    }
}
