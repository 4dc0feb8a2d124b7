/*
 * Checks two services under Robolectric. `JService` receives medal pushes: on arrival it shows a
 * medal dialog, and when opened it starts the main or medal screen depending on `pushType`.
 * `LockScreenService` posts an ongoing audio notification once the detail screen of an owned audio
 * course starts playback. The test drives the notification's buttons against the service's static
 * `MediaPlayer` and, with notifications disabled, checks the settings redirect and the toast.
 * `playOwnedAudio` sets up the course, the player and the playing state that both notification
 * tests depend on.
 */
package com.dortavo.zhongzhiedu

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.jpush.android.api.NotificationMessage
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.jpush.JService
import com.dortavo.zhongzhiedu.model.bean.Course
import com.dortavo.zhongzhiedu.ui.mine.MedalActivity
import com.dortavo.zhongzhiedu.ui.music.MusicDetailsActivity
import com.wuyr.activitymessenger.putExtras
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

/** Job 6: a medal push delivered to JService; job 9: the lock-screen audio notification. */
@RunWith(RobolectricTestRunner::class)
class ServiceTest : AppTest() {

    /**
     * Builds a push whose JSON extras carry `pushType` and a medal grade, name and text. A grade
     * of "2" shows the `medal2` drawable, as the assertion below checks.
     */
    private fun push(type: String) = NotificationMessage().apply {
        notificationExtras = """{"pushType":"$type","grade":"2","medalName":"渐入佳境","medalContent":"累计学习满5小时"}"""
    }

    /**
     * Returns the class name of the next started activity, or null when none is left in the queue.
     */
    private fun started(a: Activity) = nextStarted(a)?.component?.className

    @Test
    fun medalPushShowsTheMedalDialogAndOpensTheMedalList() {
        // `MainActivity` has to exist here because the started intents are read through it.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val service = Robolectric.buildService(JService::class.java).create().get()
        service.onNotifyMessageArrived(service, push("0"))
        // The dialog appears asynchronously, so the test waits for the dialog that has the medal
        // text view.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.textView158) != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("累计学习满5小时", dialog.findViewById<TextView>(R.id.textView158).text.toString())
        assertEquals(R.drawable.medal2, shadowOf(dialog.findViewById<ImageView>(R.id.textView153).drawable).createdFromResId)
        // Tapping the medal image in the dialog starts `MedalActivity`.
        dialog.findViewById<View>(R.id.textView153).performClick()
        assertEquals(MedalActivity::class.java.name, started(main))

        service.onNotifyMessageOpened(service, push("0"))
        // the medal list over MainActivity (the started intents come back most recent first)
        assertEquals(MedalActivity::class.java.name, started(main))
        assertEquals(MainActivity::class.java.name, started(main))
        // `pushType` "1" starts only `MainActivity`, after which the queue is empty.
        service.onNotifyMessageOpened(service, push("1"))
        assertEquals(MainActivity::class.java.name, started(main))
        assertNull(started(main))

        // a notification without extras shows no medal and opens the main screen
        val dialogs = ShadowDialog.getShownDialogs().size
        service.onNotifyMessageArrived(service, NotificationMessage())
        // Running the main looper lets any dialog that was posted appear before the test compares
        // the dialog count.
        ShadowLooper.idleMainLooper()
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        service.onNotifyMessageOpened(service, NotificationMessage())
        assertEquals(MainActivity::class.java.name, started(main))
    }

    /** An owned audio course on its detail screen; tapping play starts LockScreenService as MusicView does. */
    private fun playOwnedAudio(): Pair<MusicDetailsActivity, CheckBox> {
        // The user gets 100 coins so that buying course 3 below succeeds.
        login(coins = 100)
        // Buying course 3 makes it owned, so its audio can be played.
        runBlocking { Api.requestGoldBuyGoods(3, 2) }
        // Every media source reports a duration of 120000 ms and no preparation delay, so the
        // player can prepare, start and seek under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(120_000, 0) }
        val course = Course(id = 3, name = "经济法基础音频速记", isCheck = false)
        val intent = Intent(RuntimeEnvironment.getApplication(), MusicDetailsActivity::class.java).putExtras("data" to course)
        val music = Robolectric.buildActivity(MusicDetailsActivity::class.java, intent).setup().get()
        // musicView.init(id) shows the loading popup until the course's audio is set on the player
        waitUntil { music.viewModel.dataDetails.value != null && ShadowDialog.getShownDialogs().none { it.isShowing } }
        val play = music.findViewById<CheckBox>(R.id.checkbox)
        // Tapping play starts playback and also starts `LockScreenService`, whose intent the
        // notification test picks up.
        play.performClick()
        return music to play!!
    }

    @Test
    fun lockScreenNotificationShowsTheCourseAndItsButtonsAct() {
        val (music, play) = playOwnedAudio()
        // `mediaPlayer` is read through reflection as a static field, which is why `get(null)` is
        // used. It is the same player that the notification buttons act on.
        val player = LockScreenService::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(null) as MediaPlayer
        assertTrue(player.isPlaying)
        // The service is built from the intent that the play tap started, then created and given a
        // start command with `startId` 1.
        val service = Robolectric.buildService(LockScreenService::class.java, shadowOf(music.application).nextStartedService).create().startCommand(0, 1).get()
        // not recreated by the system after its process is killed: the player it shows is gone then
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 2))
        val manager = shadowOf(music.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val notification = manager.getNotification(10001)
        // The ongoing flag keeps the notification in place until the close button removes it.
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        // a tap brings back this course screen rather than opening an empty one
        assertTrue(shadowOf(notification.contentIntent).savedIntent.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0)
        // The `RemoteViews` are inflated into a real view tree so their texts can be read and
        // their buttons clicked.
        val views = notification.contentView.apply(music.applicationContext, FrameLayout(music))
        assertEquals("经济法基础音频速记", views.findViewById<TextView>(R.id.music_notice_def_title).text.toString())
        assertEquals("李老师", views.findViewById<TextView>(R.id.music_notice_def_subtitle).text.toString())

        player.seekTo(30_000)
        // Next seeks 10 s ahead: 30000 becomes 40000. Previous then seeks 10 s back, to 30000.
        views.findViewById<View>(R.id.music_notice_def_btn_next).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(40_000, player.currentPosition)
        views.findViewById<View>(R.id.music_notice_def_btn_last).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(30_000, player.currentPosition)
        views.findViewById<View>(R.id.music_notice_def_btn_pause).performClick()
        ShadowLooper.idleMainLooper()
        // Pause also clears the detail screen's play checkbox, so the screen and the player stay
        // in step.
        assertFalse(play.isChecked)
        assertFalse(player.isPlaying)
        views.findViewById<View>(R.id.music_notice_def_btn_close).performClick()
        ShadowLooper.idleMainLooper()
        assertNull(manager.getNotification(10001))
    }

    @Test
    fun withNotificationsOffItAsksForThePermission() {
        val (music, _) = playOwnedAudio()
        val manager = music.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        shadowOf(manager).setNotificationsEnabled(false)
        // without notification rights UtilCode shows a toast as a window of its own: with overlay rights its view
        // itself, otherwise a bitmap snapshot of it
        ShadowSettings.setCanDrawOverlays(true)
        // Only `create()` runs, yet the permission check has already happened: nothing is posted
        // and the settings screen is started.
        Robolectric.buildService(LockScreenService::class.java, shadowOf(music.application).nextStartedService).create()
        assertEquals(0, shadowOf(manager).size())
        val settings = shadowOf(music.application).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings intent targets this app's own details page, through a `package:` URI.
        assertEquals("package:" + music.packageName, settings.dataString)
        waitUntil { shownText(music, "请开启通知栏权限") }
    }

    /**
     * Searches every view that was added to the activity's window manager, and all of their
     * descendants, for a `TextView` whose text equals `text` exactly.
     */
    private fun shownText(a: Activity, text: String): Boolean {
        fun has(v: View): Boolean = (v as? TextView)?.text?.toString() == text ||
                (v is ViewGroup && (0 until v.childCount).any { has(v.getChildAt(it)) })
        return (shadowOf(a.windowManager) as ShadowWindowManagerImpl).views.any(::has)
    }
}
