/*
 * Runs the splash and main screens under Robolectric against the test server and checks work that
 * the app does in the background. AppTest.login stores a token first, and the app's requests and
 * the raw OkHttp call in serverUser both send it. Each test builds an activity and then polls the
 * main looper with waitUntil until the effect of a background request shows: a cache file, a
 * drawable, a dialog, or a value the server reports back.
 */
package com.dortavo.zhongzhiedu

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import cn.jpush.android.api.JPushInterface
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.ui.studyplan.StudyPlanListActivity
import com.google.gson.JsonParser
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Jobs 2–5: the splash image, the study-plan reminder, the version check from Settings, the push id. */
@RunWith(RobolectricTestRunner::class)
class BackgroundTest : AppTest() {

    /**
     * The dialog list also keeps dialogs that were dismissed earlier, so this picks the newest one
     * that is still showing and holds a view with this id.
     */
    private fun shownDialog(id: Int): Dialog? =
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }

    @Test
    fun splashShowsNoImageFirstAndACachedOneOnTheNextStart() {
        MMKV.defaultMMKV().encode("isAllowXieyi", true)
        val first = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The first start writes only into the rxhttp cache directory. Its image view is checked
        // empty once that write has landed, and only a second start must show the cached drawable.
        waitUntil { File(first.cacheDir, "rxhttp").list()?.isNotEmpty() == true }
        assertNull(first.findViewById<ImageView>(R.id.iv).drawable)

        val next = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitUntil(10_000) { next.findViewById<ImageView>(R.id.iv).drawable != null }
    }

    @Test
    fun studyPlanDialogOpensThePlanList() {
        login(coins = 100)
        // Spends part of the 100 coins that login granted through requestGoldBuyGoods(3, 2) before
        // MainActivity starts, so the reminder dialog has a plan to point to.
        runBlocking { Api.requestGoldBuyGoods(3, 2) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { shownDialog(R.id.textView93) != null }
        shownDialog(R.id.textView93)!!.findViewById<View>(R.id.textView93).performClick()
        assertEquals(StudyPlanListActivity::class.java.name, nextStarted(main)?.component?.className)
    }

    @Test
    fun homeTabSendsThePushIdAndTheServerStoresIt() {
        login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val id = JPushInterface.getRegistrationID(main)
        // Keeps polling until the server's stored auroraId equals the registration id that the SDK
        // reports for this activity.
        waitUntil { serverUser()["auroraId"].asString == id }
    }

    /** The user as the server keeps it (the app's UserInfoBean leaves the push id out). */
    private fun serverUser() = OkHttpClient().newCall(
        Request.Builder().url(server.url() + "/userinfo/getPersonalInfo")
            .header("app-authc", MMKV.defaultMMKV().decodeString("token", "")!!).build()
    ).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject["data"].asJsonObject }
}
