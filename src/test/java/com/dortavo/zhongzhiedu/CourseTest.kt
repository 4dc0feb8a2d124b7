/*
 * Opens the course screen with a course bean from the first list page and checks what it shows,
 * plays and saves for each kind of course. Playback runs on Robolectric's paused main looper, so
 * idleMainLooper advances simulated time to check the trial limit, the resume position and the
 * seek-bar ticks. Each saved playback position is read back from the server through Api. Pausing,
 * stopping and destroying the ActivityController checks what the screen does when it closes, while
 * the ShadowMediaPlayer hooks record or police the players that the screen creates.
 */
package com.dortavo.zhongzhiedu

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.media.MediaPlayer
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import androidx.viewpager.widget.ViewPager
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.ui.exercise.VideoPlayActivity
import com.dortavo.zhongzhiedu.ui.mine.CourseCollectActivity
import com.dortavo.zhongzhiedu.ui.music.MusicDetailsActivity
import com.flyco.tablayout.SlidingTabLayout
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.util.concurrent.TimeUnit

/** Jobs 23–28 and 34: the course screen, video/audio/live playback, collect, share, live appointment. */
@RunWith(RobolectricTestRunner::class)
class CourseTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The course screen as a course list item starts it. */
    private fun start(id: Int): ActivityController<MusicDetailsActivity> {
        val course = runBlocking { Api.requestList(1).list!!.first { it.id == id } }
        // Calling setup drives the activity through resume and returns without waiting for the
        // details, for the tests that act before those details arrive.
        return Robolectric.buildActivity(MusicDetailsActivity::class.java,
            Intent(app, MusicDetailsActivity::class.java).putExtras("data" to course)).setup()
    }

    /** The course screen, once the details have loaded. */
    private fun open(id: Int): ActivityController<MusicDetailsActivity> {
        val c = start(id)
        waitUntil { c.get().viewModel.dataDetails.value != null }
        return c
    }

    private fun MusicDetailsActivity.player() = findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView)
    private fun MusicDetailsActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Reads the resource id the drawable was inflated from, so the icon checks compare ids rather
     * than images.
     */
    private fun drawableId(v: ImageView) = shadowOf(v.drawable).createdFromResId
    private fun ByRecyclerView.items() = (0 until adapter!!.itemCount).count { !isCustomRow(it) }
    /**
     * Scrolls the row into view and lets 50 ms pass before reading it, so that a row below the
     * visible area has a view holder.
     */
    private fun ByRecyclerView.row(i: Int): View {
        scrollToPosition(i + customTopItemViewCount)
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        return findViewHolderForAdapterPosition(i + customTopItemViewCount)!!.itemView
    }

    @Test
    fun courseScreenShowsItsTabsAndDetailsAndPlaysTheFirstSection() {
        login()
        val a = open(1).get()
        val tabs = a.findViewById<SlidingTabLayout>(R.id.tabLayout)
        // The four tabs must appear in this exact order.
        assertEquals(listOf("目录", "详情", "笔记", "学习课件"), (0 until tabs.tabCount).map { tabs.getTitleView(it).text.toString() })
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.videoView).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.musicView).visibility)
        assertEquals(R.drawable.ic_uncollect, drawableId(a.findViewById(R.id.iv_collet)))
        waitUntil { a.findViewById<ImageView>(R.id.ic_pic).drawable is BitmapDrawable }
        waitUntil { a.player().vidSts?.vid == "v101" }
        // The pager's first child is the contents tab, which holds the section list.
        val dir = a.findViewById<ViewPager>(R.id.vp).getChildAt(0).findViewById<ByRecyclerView>(R.id.byRecyclerView)
        assertEquals(3, dir.items())
        // The first section is the one playing, so its title is drawn in app_orange.
        assertEquals(app.getColor(R.color.app_orange), dir.row(0).findViewById<TextView>(R.id.tv_title).currentTextColor)
        assertEquals("第一节 会计概述", dir.row(0).findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("初级会计实务精讲班", a.text(R.id.tv_course_name))
        assertEquals("120积分", a.text(R.id.tv_course_price))
        // tapping another section plays it
        dir.row(2).performClick()
        // Tapping the third section switches the player from v101 to v103.
        waitUntil { a.player().vidSts?.vid == "v103" }
        dir.retriesAFailedPage("/coursePackage/section/list")
    }

    @Test
    fun ownedVideoResumesAtTheSavedPositionAndLeavingSavesIt() {
        login()
        // Saves 90 s for v401 on the server before the screen opens, so the player must start at
        // 90 000 ms or later.
        runBlocking { Api.requestVideoUpdate(90, "v401") }
        val c = open(4)
        val player = c.get().player()
        waitUntil { player.vidSts?.vid == "v401" && player.controlView.videoPosition >= 90_000 }
        assertEquals(View.GONE, c.get().findViewById<View>(R.id.ll_mask).visibility)
        // After one more second the position is frozen. It stays the same over the next five
        // seconds and lies between 90 000 and 90 999 ms, so playback halted within a second of the
        // saved place.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val paused = player.controlView.videoPosition
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertEquals("paused just after the saved place", paused, player.controlView.videoPosition)
        assertTrue(paused in 90_000..90_999)
        // Seeking to 150 000 ms and then pausing the activity must store 150, the position in
        // whole seconds.
        player.seekTo(150_000)
        c.pause()
        waitUntil { runBlocking { Api.requestVideoGet("v401").playCurrentTime } == 150 }
    }

    @Test
    fun courseNotOwnedPlaysItsFreeMinuteThenStops() {
        login()
        val a = open(1).get()
        waitUntil { a.player().vidSts?.vid == "v101" }
        // Course 1 is not owned, so the mask covers the player with a one-minute trial label until
        // the play button is pressed.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_mask).visibility)
        assertEquals("试看01:00", a.text(R.id.iv_play))
        a.findViewById<View>(R.id.iv_play).performClick()
        assertEquals(View.GONE, a.findViewById<View>(R.id.ll_mask).visibility)
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS)
        assertEquals(View.GONE, a.findViewById<View>(R.id.ll_mask).visibility)
        // After 30 s and then 35 more, 65 s in all exceeds the 60 s trial, so the mask returns
        // with its trial-over text.
        ShadowLooper.idleMainLooper(35, TimeUnit.SECONDS)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_mask).visibility)
        assertEquals("试用结束", a.text(R.id.iv_play))
        // The position no longer moves once the trial has ended.
        val stopped = a.player().controlView.videoPosition
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertEquals(stopped, a.player().controlView.videoPosition)
    }

    @Test
    fun analysisVideoPlaysItsVid() {
        login()
        val a = Robolectric.buildActivity(VideoPlayActivity::class.java,
            Intent(app, VideoPlayActivity::class.java).putExtras("videoId" to "qv1103")).setup().get()
        waitUntil { a.findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView).vidSts?.vid == "qv1103" }
    }

    @Test
    fun audioCoursePlaysResumesStepsAndAsksUnownedUsersToBuy() {
        // Every MediaPlayer reports a 200 000 ms duration, and the create listener collects each
        // player the screen makes.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200_000, 0) }
        val players = mutableListOf<MediaPlayer>()
        ShadowMediaPlayer.setCreateListener { p, _ -> players += p }
        login(100)
        val locked = open(3).get()
        assertEquals(View.VISIBLE, locked.findViewById<View>(R.id.musicView).visibility)
        assertEquals(View.GONE, locked.findViewById<View>(R.id.videoView).visibility)
        // Waits for a player to exist and for the total time to leave 00:00, so the play tap below
        // reaches a loaded track.
        waitUntil { players.isNotEmpty() && locked.text(R.id.textView13) != "00:00" }
        locked.findViewById<CheckBox>(R.id.checkbox).performClick()
        assertEquals("请购买后学习", toast())
        assertFalse(locked.findViewById<CheckBox>(R.id.checkbox).isChecked)

        // Buys course 8 and saves 20 s for a801 and 30 s for a802, so each track resumes at its
        // own place: stepping right must show 00:30 and stepping back 00:20.
        runBlocking { Api.requestGoldBuyGoods(8, 2); Api.requestVideoUpdate(20, "a801"); Api.requestVideoUpdate(30, "a802") }
        players.clear()
        val c = open(8)
        val a = c.get()
        waitUntil { a.text(R.id.textView12) == "00:20" }
        // Exactly one player must exist for course 8, and stepping between tracks reuses it with a
        // new data source.
        val player = players.single()
        a.findViewById<CheckBox>(R.id.checkbox).performClick()
        assertTrue(player.isPlaying)
        // Starting playback also starts LockScreenService.
        assertEquals(LockScreenService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // A track counts as playing only if the player is running and its data source is that
        // vid's .wav file under /media on the server.
        fun playing(vid: String) = player.isPlaying && shadowOf(player).dataSource == DataSource.toDataSource("${server.url()}/media/$vid.wav")
        a.findViewById<View>(R.id.iv_right).performClick()
        waitUntil { playing("a802") && a.text(R.id.textView12) == "00:30" }
        a.findViewById<View>(R.id.iv_left).performClick()
        waitUntil { playing("a801") && a.text(R.id.textView12) == "00:20" }
        a.findViewById<CheckBox>(R.id.checkbox).performClick()
        assertFalse(player.isPlaying)
        // A progress of 42 000 ms is stored as 42 when the screen pauses.
        a.findViewById<SeekBar>(R.id.seekBar).progress = 42_000
        c.pause()
        waitUntil { runBlocking { Api.requestVideoGet("a801").playCurrentTime } == 42 }
        // closing the screen while it plays stops the seek bar's tick
        a.findViewById<CheckBox>(R.id.checkbox).performClick()
        // Idling once lets playback start before the progress is sampled.
        ShadowLooper.idleMainLooper()
        val at = a.findViewById<SeekBar>(R.id.seekBar).progress
        c.stop().destroy()
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(at, a.findViewById<SeekBar>(R.id.seekBar).progress)

        // closed before its audio arrives, the screen releases a player it never prepared, calling
        // nothing the player does not allow in that state
        ShadowMediaPlayer.setCreateListener { _, s -> s.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT) }
        // With ASSERT, any call that the player does not allow in its current state fails the
        // test. The screen is paused, stopped and destroyed straight after setup, before any audio
        // is prepared.
        start(8).pause().stop().destroy()
    }

    @Test
    fun liveCourseShowsTheVideoAreaAndItsControlsTick() {
        login()
        val c = open(7)
        val a = c.get()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.videoView).visibility)
        val play = a.findViewById<CheckBox>(R.id.checkBox2)
        play.performClick()
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        // one tick at once, then one a second
        assertEquals(4, a.findViewById<SeekBar>(R.id.seekBar2).progress)
        assertEquals("00:04", a.text(R.id.tv_time))
        // Pausing freezes the bar, and it stays at 4 through the next three seconds.
        play.performClick()
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(4, a.findViewById<SeekBar>(R.id.seekBar2).progress)
        // closing the screen while it ticks stops the tick
        play.performClick()
        ShadowLooper.idleMainLooper()
        c.pause().stop().destroy()
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        // Playing again adds its immediate tick, taking the bar from 4 to 5, and nothing more
        // arrives after the destroy.
        assertEquals(5, a.findViewById<SeekBar>(R.id.seekBar2).progress)
    }

    @Test
    fun collectingACourseFlipsTheIconAndListsItInMine() {
        login()
        val a = open(2).get()
        val collect = a.findViewById<ImageView>(R.id.iv_collet)
        // The first tap collects the course, flips the icon to ic_collect and puts it first in the
        // collection list.
        collect.performClick()
        waitUntil { toast() == "已收藏" }
        assertEquals(R.drawable.ic_collect, drawableId(collect))
        val mine = Robolectric.buildActivity(CourseCollectActivity::class.java).setup().get()
        val list = mine.findViewById<ByRecyclerView>(R.id.byRecyclerView)
        waitUntil { list.items() > 0 && runCatching { list.row(0) }.isSuccess }
        assertEquals("经济法基础考点串讲", list.row(0).findViewById<TextView>(R.id.textView3).text.toString())
        // Waits past the one-second double-tap guard so that the second tap uncollects the course,
        // after which the server's collection total must be 0.
        waitASecond()
        collect.performClick()
        waitUntil { drawableId(collect) == R.drawable.ic_uncollect }
        assertEquals(0, runBlocking { Api.requestMyCollect(1, 0).total })
    }

    @Test
    fun sharingShowsThePosterAndSavesItBeforeWeChat() {
        login()
        val me = runBlocking { Api.requestUserInfo() }
        MMKV.defaultMMKV().encode("userInfo", me)
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // a tap while the course's details have not arrived does nothing
        server.failNext("/coursePackage/getIntroduce")
        // The failed details request leaves this screen without an introduction. Sharing from it
        // must then show no poster dialog, which is detected by the absence of the textView28
        // view.
        val early = start(1).get()
        waitUntil { server.requests("/coursePackage/getIntroduce").isNotEmpty() }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        early.findViewById<View>(R.id.iv_share).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && it.findViewById<View>(R.id.textView28) != null })
        val a = open(1).get()
        a.findViewById<View>(R.id.iv_share).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val d = ShadowDialog.getLatestDialog()
        // The poster shows the nickname from the userInfo stored above.
        assertEquals(me.nickName, d.findViewById<TextView>(R.id.textView28).text.toString())
        waitUntil { d.findViewById<ImageView>(R.id.imageView18).drawable is BitmapDrawable }
        d.findViewById<View>(R.id.tv_wx).performClick()
        // Without WeChat the tap only toasts an install prompt, yet the poster file must already
        // be saved, non-empty, under the Pictures path.
        waitUntil { toast() == "请先安装微信" }
        assertTrue(File(com.blankj.utilcode.util.PathUtils.getExternalPicturesPath() + "/众智商学院/zhongzhiedu_share.jpg").length() > 0)
    }

    @Test
    fun liveCourseAppointmentIsStoredAndShown() {
        login()
        val a = open(7).get()
        a.findViewById<ViewPager>(R.id.vp).currentItem = 1
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_appoint).visibility)
        // Reads the count before booking. For example, 12 before the tap must become 13
        // afterwards.
        val before = a.text(R.id.tv_appoint_num).removeSuffix("人已预约").toInt()
        assertEquals("预约", a.text(R.id.tv_appoint))
        a.findViewById<View>(R.id.tv_appoint).performClick()
        waitUntil { toast() == "预约成功" }
        assertEquals("已预约", a.text(R.id.tv_appoint))
        assertEquals("${before + 1}人已预约", a.text(R.id.tv_appoint_num))
        // The server marks course 7 as booked with boolMakeAppoint set to 1.
        assertEquals(1, runBlocking { Api.requestCourseContent("7").boolMakeAppoint })
    }
}
