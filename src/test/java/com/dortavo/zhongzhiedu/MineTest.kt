/*
 * Drives the Mine tab, the study records tab and the screens they open under Robolectric. Each
 * test seeds state on the server with blocking Api calls, then builds a new MainActivity so its
 * first load sees that state, and uses waitUntil until the asynchronous loads land.
 * MineScreensTest holds the shared helpers: building MainActivity, switching bottom tabs by child
 * index, finding the MineFragment view, binding list rows off-screen, reading the intent a click
 * started, and advancing the main looper. User info is checked three ways: the Api result, the
 * MMKV "userInfo" parcel and the header texts.
 */
package com.dortavo.zhongzhiedu

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.Course
import com.dortavo.zhongzhiedu.model.bean.UserInfoBean
import com.dortavo.zhongzhiedu.ui.mine.MineFragment
import com.dortavo.zhongzhiedu.ui.mine.login.LoginActivity
import com.dortavo.zhongzhiedu.ui.music.MusicDetailsActivity
import com.dortavo.zhongzhiedu.ui.record.RecordFragment1
import com.dortavo.zhongzhiedu.weiget.SingleImageView
import com.flyco.tablayout.SlidingTabLayout
import com.luck.picture.lib.PictureSelectorWeChatStyleActivity
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.runBlocking
import me.jingbin.library.ByRecyclerView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

/** What the tests of the Mine tab and the screens it leads to share: the tabs of MainActivity, the app's lists and its tap guards. */
abstract class MineScreensTest : AppTest() {
    /**
     * Advances the paused main looper by ms of fake time and runs the posted work that falls due;
     * the 1100 default clears a one-second delay with 100 ms to spare.
     */
    fun idle(ms: Long = 1100) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    /** Lets the app's one-second guards against repeated taps (wall-clock time) pass. */
    fun later() = waitASecond().also { idle() }

    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun Activity.text(id: Int) = v<TextView>(id).text.toString()

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible, so the
     * controller holds a resumed MainActivity; tests that need pause and resume keep the
     * controller rather than the activity.
     */
    fun main(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

    /**
     * Clicks the i-th child of the bottom navigation group; the tests here use 1 for the question
     * bank, 2 for records and 3 for Mine.
     */
    fun tab(main: MainActivity, i: Int) = main.findViewById<ViewGroup>(R.id.navigationBottom).getChildAt(i).performClick()

    fun mine(main: MainActivity): View {
        tab(main, 3)
        // single() fails the test if the tab click left no MineFragment or more than one, and
        // requireView throws if its view is not yet created.
        return main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single().requireView()
    }

    /** The screen a logged-in user opens with [row] of the Mine tab. */
    fun fromMine(row: Int): Intent? = main().get().let { mine(it).findViewById<View>(row).performClick(); nextStarted(it) }

    /**
     * Checking the target class first means a wrong destination fails with both class names
     * instead of a cast error; a null intent fails the same assertion.
     */
    fun <T : Activity> open(cls: Class<T>, i: Intent?): T {
        assertEquals(cls.name, i?.component?.className)
        return Robolectric.buildActivity(cls, i).setup().get()
    }

    /**
     * Adapter positions of the list's own rows: every position below itemCount, minus those
     * isCustomRow reports. A missing adapter gives an empty list.
     */
    fun ByRecyclerView.items() = (0 until (adapter?.itemCount ?: 0)).filterNot { isCustomRow(it) }

    /** The text of [id] in each of the list's own rows, bound as the list binds them. */
    fun ByRecyclerView.texts(id: Int): List<String> = items().map { p ->
        adapter!!.let { a -> a.createViewHolder(this, a.getItemViewType(p)).also { a.bindViewHolder(it, p) } }.itemView.text(id)
    }

    /**
     * Turns an item index into an adapter position by adding the custom top rows, then scrolls
     * there and runs layout so a bound, attached holder exists. With one top row, item 0 is
     * position 1. Unlike texts, this returns the live row, so clicks on it reach the list's
     * listeners.
     */
    fun ByRecyclerView.row(item: Int): View {
        val p = item + customTopItemViewCount
        scrollToPosition(p)
        idle(100)
        return findViewHolderForAdapterPosition(p)!!.itemView
    }

    /**
     * Blocks the test thread on a fresh server fetch, giving the reference the screens and MMKV
     * are compared with.
     */
    fun user() = runBlocking { Api.requestUserInfo() }

    fun <T : View> Activity.v(id: Int): T = findViewById(id)

    fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()

    /**
     * Checks that the intent opens MusicDetailsActivity and unwraps its "data" Course; the !!
     * fails the test when the extra is absent.
     */
    fun course(i: Intent?): Course {
        assertEquals(MusicDetailsActivity::class.java.name, i?.component?.className)
        return i!!.getParcelableExtra("data")!!
    }

    /**
     * The cast assumes the adapter hands out Fragments; the page's fragment must already have a
     * view, or requireView throws.
     */
    fun ViewPager.page(i: Int): ByRecyclerView =
        (adapter!!.instantiateItem(this, i) as Fragment).requireView().findViewById(R.id.byRecyclerView)
}

/** Jobs 46–49: the study records tab and the Mine tab's header, avatar and nickname (50–53: MineListsTest, 54–56: MineServicesTest). */
@RunWith(RobolectricTestRunner::class)
class MineTest : MineScreensTest() {

    @Test
    fun studyRecordsListTheOwnedCoursesPerCategoryWithProgressPaged() {
        login(1000)
        runBlocking {
            (listOf(1, 2, 4, 5) + (10..19)).forEach { Api.requestGoldBuyGoods(it, 1) }
            // Progress 150 on v101 shows as 12% on the first row, in both the label and the
            // progress bar.
            Api.requestVideoUpdate(150, "v101")
        }
        val main = main().get()
        tab(main, 2)
        val record = main.supportFragmentManager.fragments.filterIsInstance<RecordFragment1>().single().requireView()
        val vp = record.findViewById<ViewPager>(R.id.vp1)
        // Categories arrive asynchronously; a count of 2 means both category pages exist.
        waitUntil { vp.adapter?.count == 2 }
        val tabs = record.findViewById<SlidingTabLayout>(R.id.tabLayout)
        assertEquals(listOf("会计职称", "教师资格"), (0 until tabs.tabCount).map { tabs.getTitleView(it).text.toString() })
        val rv = vp.page(0)
        waitUntil { rv.items().size == 12 }
        assertEquals("初级会计实务精讲班", rv.texts(R.id.textView122)[0])
        assertEquals("12%", rv.texts(R.id.textView52)[0])
        assertEquals(12, rv.row(0).findViewById<ProgressBar>(R.id.progressBar).progress)
        assertTrue(rv.texts(R.id.textView124)[0].startsWith("最近观看时间：20"))
        // A row without a watch time shows the -- placeholder.
        assertEquals("最近观看时间：--", rv.texts(R.id.textView124)[1])

        // Scrolling far past the end makes the list load its next page, which brings the row count
        // from 12 to 13.
        rv.scrollBy(0, 100_000)
        waitUntil { rv.items().size == 13 }
        rv.row(0).performClick()
        // Row 0 opens course 1, the first one bought.
        assertEquals(1, course(nextStarted(main)).id)
        // Runs the shared failed-page check against the records endpoint.
        rv.retriesAFailedPage("/userinfo/my/course")

        // Selecting page 1 makes the pager create the second category's fragment, whose single row
        // is the remaining purchase.
        vp.currentItem = 1
        waitUntil { vp.page(1).items().size == 1 }
        assertEquals("综合素质秒杀班", vp.page(1).texts(R.id.textView122)[0])
    }

    @Test
    fun mineHeaderShowsTheStoredUserInfoOrTheLoggedOutPlaceholders() {
        val out = mine(main().get())
        // Logged out, the header shows placeholders and hides the edit icon; tapping the plan row
        // leads to LoginActivity.
        assertEquals(listOf("请登录", "0h", "0"), listOf(R.id.tv_name, R.id.textView129, R.id.textView132).map { out.text(it) })
        assertEquals(View.GONE, out.findViewById<View>(R.id.iv_edit).visibility)
        out.findViewById<View>(R.id.row_plan).performClick()
        // The fragment view's context is the hosting MainActivity, so the started intent is read
        // from it.
        assertEquals(LoginActivity::class.java.name, nextStarted(out.context as Activity)?.component?.className)

        login()
        // Reporting 5400 on v101 makes the header show 1.5h once the user info reloads.
        runBlocking { Api.requestVideoUpdate(5400, "v101") }
        val v = mine(main().get())
        waitUntil { v.text(R.id.textView129) == "1.5h" }
        val stored = MMKV.defaultMMKV().decodeParcelable("userInfo", UserInfoBean::class.java, null)!!
        // The screen has written the fetched user info to MMKV under "userInfo"; it must equal a
        // fresh server fetch.
        assertEquals(user(), stored)
        assertEquals(stored.nickName, v.text(R.id.tv_name))
        assertEquals(stored.ranking!!.toDouble().toInt().toString(), v.text(R.id.textView132))
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.iv_edit).visibility)
    }

    @Test
    fun avatarPickedAfterThePermissionsIsUploadedSavedAndShown() {
        login()
        val screen = main()
        val icon = mine(screen.get()).findViewById<SingleImageView>(R.id.icon)
        // Granting both permissions first lets the icon tap go straight to the picker rather than
        // to a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        icon.imageView.performClick()
        idle()
        assertEquals(PictureSelectorWeChatStyleActivity::class.java.name, nextStarted(screen.get())?.component?.className)
        assertEquals(1, PictureSelectionConfig.getInstance().maxSelectNum)

        // A real 3×2 PNG gives the upload decodable bytes and gives the later bitmap a width (3)
        // that can be checked.
        val png = File(screen.get().cacheDir, "face.png").apply { ImageIO.write(BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", this) }
        // Calls the picker's result listener directly, as a selection would, with compressPath
        // pointing at the PNG.
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { compressPath = png.path; mimeType = "image/png" }))
        waitUntil { user().avatarUrl?.contains("/files/") == true }
        // Downloading the stored avatar and comparing bytes shows that the file reached the server
        // unchanged.
        assertArrayEquals(png.readBytes(), URL(user().avatarUrl).readBytes())

        // Clearing the image before pause and resume means the bitmap can only come back by a
        // reload on resume.
        icon.imageView.setImageDrawable(null)
        screen.pause().resume()
        waitUntil { (icon.imageView.drawable as? BitmapDrawable)?.bitmap?.width == 3 }
        assertEquals(user().avatarUrl, MMKV.defaultMMKV().decodeParcelable("userInfo", UserInfoBean::class.java, null)?.avatarUrl)
    }

    @Test
    fun nicknameDialogIsPrefilledSavesANewNameAndSendsNothingForABlankOne() {
        login()
        val v = mine(main().get())
        // Waits for the loaded nickname; the test account's name starts with 学员.
        waitUntil { v.text(R.id.tv_name).startsWith("学员") }
        val old = v.text(R.id.tv_name)

        // Each edit first waits out the one-second tap guard, then checks that the dialog is
        // prefilled with the current name before typing and confirming.
        fun edit(prefilled: String, name: String) {
            later()
            v.findViewById<View>(R.id.iv_edit).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            val input = dialog.findViewById<EditText>(R.id.et_input)
            assertEquals(prefilled, input.text.toString())
            input.setText(name)
            confirm()
        }
        edit(old, "新昵称")
        assertEquals("新昵称", v.text(R.id.tv_name))
        // saved, then the user info is reloaded and stored for the next edit and the other screens
        waitUntil { MMKV.defaultMMKV().decodeParcelable("userInfo", UserInfoBean::class.java, null)?.nickName == "新昵称" }

        // A name of only spaces: after the looper runs, the server still holds the previous name.
        edit("新昵称", "   ")
        idle()
        assertEquals("新昵称", user().nickName)
    }
}
