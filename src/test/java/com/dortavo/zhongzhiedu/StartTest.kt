package com.dortavo.zhongzhiedu

import android.view.View
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

/** Job 1: the first start's privacy agreement, and a second start that skips it. */
@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {

    @Test
    fun firstStartAsksForTheAgreementAndAcceptingOpensMain() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<View>(R.id.ec_text) != null)
        dialog.onBackPressed()
        assertTrue("back does not close it", dialog.isShowing)

        dialog.findViewById<View>(R.id.btn).performClick()
        assertTrue(MMKV.defaultMMKV().decodeBool("isAllowXieyi", false))
        assertEquals(MainActivity::class.java.name, nextStarted(splash)?.component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun secondStartSkipsTheDialogAndOpensMainAfterOneSecond() {
        MMKV.defaultMMKV().encode("isAllowXieyi", true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(nextStarted(splash))
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals(MainActivity::class.java.name, nextStarted(splash)?.component?.className)
    }
}
