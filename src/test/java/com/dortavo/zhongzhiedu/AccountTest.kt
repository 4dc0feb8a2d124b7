/*
 * Robolectric tests of the account screens against the test server from AppTest. They cover
 * registering a new number, logging in with a known one, changing the bound phone, logging out,
 * deleting the account, and the settings rows. State crosses screens through the default MMKV
 * store, mainly the "token" and "userInfo" keys. The tests read that store directly to check what
 * each flow saved or cleared. Asynchronous results are awaited with waitUntil before the toast or
 * the stored values are asserted.
 */
package com.dortavo.zhongzhiedu

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dortavo.zhongzhiedu.baseview.BaseActivity
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.UserInfoBean
import com.dortavo.zhongzhiedu.ui.home.WebViewActivity
import com.dortavo.zhongzhiedu.ui.mine.ChangePhoneActivity
import com.dortavo.zhongzhiedu.ui.mine.SettingActivity
import com.dortavo.zhongzhiedu.ui.mine.login.LoginActivity
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Jobs 10–13 (log in / register, change the bound phone, log out, delete account) and 57 (Settings). */
@RunWith(RobolectricTestRunner::class)
class AccountTest : AppTest() {
    /**
     * Fetched on every access, so each read sees the current store. orEmpty turns a missing token
     * into "", which the blank checks rely on.
     */
    private val mmkv get() = MMKV.defaultMMKV()
    private val token get() = mmkv.decodeString("token").orEmpty()
    /**
     * Builds "139" plus eight digits taken from the clock, giving an 11-digit number that is new
     * on each call. Example: 123456789012 µs mod 100000000 is 56789012, giving 13956789012. A
     * smaller value such as 4567 is padded to 00004567.
     */
    private fun newPhone() = "139" + (System.nanoTime() / 1000 % 100_000_000).toString().padStart(8, '0')
    /**
     * The !! makes a missing view fail the test right at the lookup.
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!
    /**
     * Reads the value text (tv_hint) inside a settings row.
     */
    private fun Activity.right(id: Int) = v<View>(id).findViewById<TextView>(R.id.tv_hint).text.toString()
    private fun storeUserInfo() = runBlocking { mmkv.encode("userInfo", Api.requestUserInfo()) }

    /** Fills the number page and taps its button; returns when the code page shows. */
    private fun sendCode(screen: Activity, phone: String) {
        screen.v<EditText>(R.id.et_input).setText(phone)
        // The button must already accept clicks for a valid number.
        assertTrue(screen.v<View>(R.id.tv_confirm).isClickable)
        screen.v<View>(R.id.tv_confirm).performClick()
    }

    private fun awaitCodePage(screen: Activity, phone: String) {
        // Page 1 of the pager is the code-entry page.
        waitUntil { screen.v<ViewPager>(R.id.vp).currentItem == 1 }
        assertEquals("已成功发送验证码，请注意查收", toast())
        assertEquals("验证码已通过短信发送到 $phone", screen.v<TextView>(R.id.tv_phone).text.toString())
        assertEquals("60s后重新发送", screen.v<TextView>(R.id.countDown).text.toString())
    }

    @Test
    fun newNumberAgreesToTheTermsAndRegistersWithTheServersCode() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val confirm = login.v<View>(R.id.tv_confirm)
        // Empty input and a 10-digit number both leave the button unclickable.
        assertFalse(confirm.isClickable)
        login.v<EditText>(R.id.et_input).setText("1380000000")
        assertFalse(confirm.isClickable)

        val phone = newPhone()
        sendCode(login, phone)
        // The terms box is unchecked, so the tap opens the agreement dialog and the pager stays on
        // page 0. Confirming the dialog checks the box and continues to sending.
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("已经阅读并勾选同意用户协议和隐私政策", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
        assertEquals(0, login.v<ViewPager>(R.id.vp).currentItem)
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(login.v<CheckBox>(R.id.tv_hint).isChecked)
        awaitCodePage(login, phone)

        // Entering the code the server last sent to this number completes registration and stores
        // a token.
        login.v<EditText>(R.id.splitEditText).setText(server.lastSmsCode(phone))
        waitUntil { token.isNotBlank() }
        assertEquals("注册成功", toast())
        assertEquals(MainActivity::class.java.name, nextStarted(login)?.component?.className)
    }

    @Test
    fun knownNumberLogsInWhereAWrongCodeStoresNothingAndBackReturnsToTheNumberPage() {
        val phone = login()
        // Clearing the token puts the screen in the logged-out state for a number the server
        // already knows.
        mmkv.encode("token", "")
        // recreated (a rotation, a restored process), the screen's pages still work
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().recreate().get()
        login.v<CheckBox>(R.id.tv_hint).isChecked = true
        sendCode(login, phone)
        awaitCodePage(login, phone) // the server sends a "0" (register) code only to an unknown number

        val code = server.lastSmsCode(phone)
        // Picks a code guaranteed to differ from the real one.
        login.v<EditText>(R.id.splitEditText).setText(if (code == "000000") "111111" else "000000")
        waitUntil { toast() == "验证码错误或已过期" }
        // A wrong code must leave the token empty and open no screen.
        assertEquals("", token)
        assertNull(nextStarted(login))

        login.v<EditText>(R.id.splitEditText).setText(code)
        waitUntil { token.isNotBlank() }
        assertEquals("登录成功", toast())
        assertEquals(MainActivity::class.java.name, nextStarted(login)?.component?.className)

        // Back on the code page returns to the number page without finishing the activity.
        login.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        login.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals(0, login.v<ViewPager>(R.id.vp).currentItem)
        assertFalse(login.isFinishing)
    }

    @Test
    fun changingTheBoundPhoneStoresTheNewNumberAndSettingsShowsIt() {
        val old = login()
        storeUserInfo()
        val settingsRun = Robolectric.buildActivity(SettingActivity::class.java).setup()
        val settings = settingsRun.get()
        assertEquals(old, settings.right(R.id.item_change_phone))

        settings.v<View>(R.id.item_change_phone).performClick()
        val intent = nextStarted(settings)!!
        assertEquals(ChangePhoneActivity::class.java.name, intent.component?.className)
        // Settings is paused while the change screen runs and resumed at the end. The final check
        // relies on settings showing the new number after resume, without being rebuilt.
        settingsRun.pause()
        val change = Robolectric.buildActivity(ChangePhoneActivity::class.java, intent).setup().recreate().get()
        // The change screen hides the terms checkbox, so sending needs no agreement dialog.
        assertEquals(View.GONE, change.v<View>(R.id.tv_hint).visibility)
        val phone = newPhone()
        sendCode(change, phone)
        awaitCodePage(change, phone)

        change.v<EditText>(R.id.splitEditText).setText(server.lastSmsCode(phone))
        waitUntil { change.isFinishing }
        assertEquals("修改成功", toast())
        // The new number must be stored both in local userInfo and on the server.
        assertEquals(phone, mmkv.decodeParcelable("userInfo", UserInfoBean::class.java, null)?.phoneNumber)
        assertEquals(phone, runBlocking { Api.requestUserInfo() }.phoneNumber)
        settingsRun.resume()
        assertEquals(phone, settings.right(R.id.item_change_phone))
    }

    @Test
    fun logoutClearsTheDeviceClosesEveryScreenAndOpensLogin() {
        login()
        storeUserInfo()
        // Main and settings are both open, so the test can check that logout finishes every
        // screen.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.v<View>(R.id.tv_logout).performClick()
        assertFalse(BaseActivity.isLogin())
        assertNull(mmkv.decodeParcelable("userInfo", UserInfoBean::class.java, null))
        assertTrue(settings.isFinishing && main.isFinishing)
        assertEquals(LoginActivity::class.java.name, nextStarted(settings)?.component?.className)
    }

    @Test
    fun deletingTheAccountAsksFirstThenLogsOutWithoutAskingTheServer() {
        val phone = login()
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.v<View>(R.id.item_reset).performClick()
        // The first tap only asks for confirmation; the user stays logged in until the dialog is
        // confirmed.
        assertTrue(BaseActivity.isLogin())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("账号已注销", toast())
        assertFalse(BaseActivity.isLogin())
        assertTrue(settings.isFinishing)
        assertEquals(LoginActivity::class.java.name, nextStarted(settings)?.component?.className)
        assertEquals(1, runBlocking { Api.requestCheckPhone(phone) }.result)
    }

    @Test
    fun settingsClearsTheCacheChecksTheVersionAndOpensThePolicies() {
        server.setVersion(20240801, "1.0.0", "首个版本", false)
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // 2048 bytes in the external cache appear as 2.000KB (2048 / 1024). After clearing, the
        // row shows 0.000B.
        File(app.externalCacheDir, "x.bin").writeBytes(ByteArray(2048))
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals("2.000KB", settings.right(R.id.item_clear))
        settings.v<View>(R.id.item_clear).performClick()
        assertEquals("清除成功", toast())
        assertFalse(File(app.externalCacheDir, "x.bin").exists())
        assertEquals("0.000B", settings.right(R.id.item_clear))

        assertEquals("v 2.0.4", settings.right(R.id.item_version))
        settings.v<View>(R.id.item_version).performClick()
        waitUntil { toast() == "暂无新版本" }

        // Each policy row opens WebViewActivity with a url ending in policy?type=N: 2 for
        // item_xieyi and 1 for item_policy.
        for ((item, type) in listOf(R.id.item_xieyi to 2, R.id.item_policy to 1)) {
            settings.v<View>(item).performClick()
            val web = nextStarted(settings)!!
            assertEquals(WebViewActivity::class.java.name, web.component?.className)
            assertTrue(web.getStringExtra("url")!!.endsWith("policy?type=$type"))
        }
    }
}
