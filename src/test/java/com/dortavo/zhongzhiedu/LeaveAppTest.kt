/*
 * Covers the two ways the app leaves its process: the forced-update dialog and the crash screen.
 * Two Robolectric shadows replace AppUtils.exitApp and CustomActivityOnCrash.killCurrentProcess
 * with counters. Because these are library classes rather than SDK classes, @Config also lists
 * them as instrumented. The counters are static, so they are reset before each test. After each
 * test the server is set back to a non-forced version, and the class hooks save and restore the
 * server system property around the whole class.
 */
package com.dortavo.zhongzhiedu

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import cat.ereza.customactivityoncrash.provider.CaocInitProvider
import com.blankj.utilcode.util.AppUtils
import com.mirivo.okhttplib.CrashActivity
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Where the app leaves the process (job 4's forced update, job 8's crash screen). The two calls that end
 * the process, UtilCode's AppUtils.exitApp and the crash library's process kill, are recorded instead,
 * so the test JVM lives on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    shadows = [LeaveAppTest.ShadowAppUtils::class, LeaveAppTest.ShadowCrashLibrary::class],
    instrumentedPackages = ["com.blankj.utilcode.util.AppUtils", "cat.ereza.customactivityoncrash.CustomActivityOnCrash"]
)
class LeaveAppTest : AppTest() {

    /**
     * isInAndroidSdk = false marks this as a shadow of a library class; it takes effect only
     * because the class is also listed in instrumentedPackages.
     */
    @Implements(value = AppUtils::class, isInAndroidSdk = false)
    class ShadowAppUtils {
        companion object {
            var exits = 0
            @JvmStatic @Implementation fun exitApp() { exits++ }
        }
    }

    @Implements(value = CustomActivityOnCrash::class, isInAndroidSdk = false)
    class ShadowCrashLibrary {
        companion object {
            /**
             * Counts process kills in the same way as exits.
             */
            var kills = 0
            @JvmStatic @Implementation fun killCurrentProcess() { kills++ }
        }
    }

    companion object {
        /** This class runs in a sandbox of its own with its own server; the others' server is pointed at again after it. */
        private var othersServer: String? = null
        /**
         * Runs once before any test in the class, so the saved value is the one set before this
         * class's sandbox.
         */
        @BeforeClass @JvmStatic fun keepServer() { othersServer = System.getProperty("zhongzhi.server") }
        /**
         * When no property was set beforehand, nothing is restored.
         */
        @AfterClass @JvmStatic fun restoreServer() { othersServer?.let { System.setProperty("zhongzhi.server", it) } }
    }

    @Before
    fun noneYet() {
        // The counters live in companion objects and survive from one test to the next, so each
        // test starts them at zero.
        ShadowAppUtils.exits = 0
        ShadowCrashLibrary.kills = 0
    }

    @After
    fun seedVersion() = server.setVersion(20240801, "1.0.0", "首个版本", false)

    @Test
    fun newerForcedVersionShowsTheUpdateDialogAndClosingItLeaves() {
        // A far higher version code with the forced flag set is what makes MainActivity show the
        // forced-update dialog.
        server.setVersion(20990101, "9.9.9", "修复了若干问题", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The version check replies asynchronously, so the test waits for the dialog to show.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("强制更新 9.9.9", shadowOf(dialog).title.toString())
        assertEquals("修复了若干问题", shadowOf(dialog).message.toString())
        dialog.onBackPressed()
        assertTrue("back does not close a forced update", dialog.isShowing)

        // The negative button calls exitApp once and finishes MainActivity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil { ShadowAppUtils.exits == 1 }
        assertTrue(main.isFinishing)
    }

    @Test
    fun uncaughtCrashOpensCrashActivityWhoseButtonsRestartAndExit() {
        // Android creates the crash library's manifest provider at process start, which installs its handler; Robolectric does not
        Robolectric.setupContentProvider(CaocInitProvider::class.java)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The exception is thrown on its own thread and joined, so the default uncaught-exception
        // handler has run before the assertions.
        Thread { throw IllegalStateException("课程数据损坏") }.apply { start(); join() }
        // Handling the crash kills the process once and finishes the open activity.
        assertEquals(1, ShadowCrashLibrary.kills)
        assertTrue(main.isFinishing)
        // CrashActivity is started through the application, so the intent is read from the
        // application's shadow.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(CrashActivity::class.java.name, intent.component?.className)

        val crash = Robolectric.buildActivity(CrashActivity::class.java, intent).setup().get()
        val log = crash.findViewById<TextView>(R.id.tv_log).text.toString()
        assertTrue(log, log.contains("IllegalStateException: 课程数据损坏"))
        // Restart starts SplashActivity, finishes the crash screen and kills the process again,
        // which makes two kills.
        crash.findViewById<View>(R.id.tv_restart).performClick()
        assertEquals(SplashActivity::class.java.name, nextStarted(crash)?.component?.className)
        assertTrue(crash.isFinishing)
        assertEquals(2, ShadowCrashLibrary.kills)

        // A second crash screen is built from the same intent to check the exit button on its own.
        val again = Robolectric.buildActivity(CrashActivity::class.java, intent).setup().get()
        // Exit starts nothing, finishes the screen and brings the kill count to three.
        again.findViewById<View>(R.id.tv_exit).performClick()
        assertTrue(again.isFinishing)
        assertNull(nextStarted(again))
        assertEquals(3, ShadowCrashLibrary.kills)
    }
}
