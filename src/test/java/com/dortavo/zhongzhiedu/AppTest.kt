package com.dortavo.zhongzhiedu

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dortavo.zhongzhiedu.http.Api
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.runBlocking
import me.jingbin.library.ByRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.util.concurrent.TimeUnit

/**
 * Test support: the server stand-in on loopback with the setting that points the app at it,
 * a logged-in user made through the app's own Api, and waiting for the app's requests on the main looper.
 */
abstract class AppTest {
    companion object {
        val server: StubServer by lazy {
            StubServer.start(0).also { System.setProperty("zhongzhi.server", it.url()) }
        }
        private var phones = 0
    }

    @Before
    fun startServer() {
        // Each Robolectric sandbox has its own server: point the app at this one.
        System.setProperty("zhongzhi.server", server.url())
    }

    /** Registers a new user with the SMS code the server printed and stores the token as LoginActivity does. */
    fun login(coins: Int = 0): String {
        val phone = "13" + (100000000L + (System.nanoTime() / 1000 + phones++) % 900000000L)
        runBlocking {
            Api.requestSendSms(phone, "0")
            val token = Api.requestRegister(phone, server.lastSmsCode(phone)).token
            MMKV.defaultMMKV().encode("token", token)
        }
        if (coins > 0) server.addCoins(phone, coins)
        return phone
    }

    /** UtilCode's ToastUtils shows its own view in a Toast: the text is that view's message (else a plain toast's). */
    fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
        ?: ShadowToast.getTextOfLatestToast()

    /** The app ignores a second tap on a guarded button within a second of real time. */
    fun waitASecond() = Thread.sleep(1100)

    /** Runs the main looper until [done] holds (the app's requests run on other threads). */
    fun waitUntil(timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            Thread.sleep(20)
        }
    }

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /**
     * The next load-more of this list fails on the server's [path] (the list then shows its error
     * view); the load-more after it must ask for the same page ([key]) again.
     */
    fun ByRecyclerView.retriesAFailedPage(path: String, key: String = "pageNum") {
        waitUntil { !isRefreshing && !isLoadingMore }
        val asked = server.requests(path).size
        server.failNext(path)
        scrollToEnd()
        waitUntil { server.requests(path).size == asked + 1 && !isLoadingMore }
        scrollToEnd()
        waitUntil { server.requests(path).size == asked + 2 }
        val (failed, retried) = server.requests(path).takeLast(2)
        assertEquals(failed[key], retried[key])
    }

    /** A scroll that ends at the list's last row, where the list loads more. */
    private fun ByRecyclerView.scrollToEnd() {
        scrollToPosition(adapter!!.itemCount - 1)
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE)
    }
}
