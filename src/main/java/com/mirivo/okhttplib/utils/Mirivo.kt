/*
 * Keeps app-wide state that other helpers read: the application context, a list of live activities
 * and a main-thread Handler. init must run first, because it sets context and registers the
 * lifecycle callbacks that fill the activity list. The resource getters and getItemDecoration read
 * resources through that context. onKeyDown implements double-press-back-to-exit, using a
 * timestamp that persists across calls.
 */
package com.mirivo.okhttplib.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SizeUtils
import com.mirivo.okhttplib.R
import me.jingbin.library.decoration.SpacesItemDecoration
import kotlin.random.Random

/**********************************
 * 文件描述：全局工具（上下文、当前页面、主线程Handler、资源读取）
 **********************************/
object Mirivo {

    /**
     * Only init sets this. Reading it before init throws UninitializedPropertyAccessException, and
     * that also breaks getColor, getDimension, getDrawable and getItemDecoration.
     */
    lateinit var context: Context
        private set

    //已创建且未销毁的页面，最后一个为当前页面
    private val activities = ArrayList<Activity>()

    /**
     * last() throws NoSuchElementException while the list is empty, that is, before any activity
     * is created or after all of them are destroyed. The JvmName keeps this getter from clashing
     * on the JVM with getCurrentActivity below.
     */
    val currentActivity: Activity
        @JvmName("currentActivityProp") get() = activities.last()

    fun getCurrentActivity(): Activity = currentActivity

    /**
     * Bound to the main looper, so anything posted through handler or getHandler runs on the UI
     * thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    val handler: Handler
        @JvmName("handlerProp") get() = mainHandler

    fun getHandler(): Handler = mainHandler

    fun init(application: Application) {
        context = application
        activities.clear()
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Remove-then-add moves an existing entry to the end, so each activity appears
                // once. Example: A then B are created (list A, B); B is destroyed (list A); A
                // resumes and stays last.
                activities.remove(activity)
                activities.add(activity)
            }

            override fun onActivityResumed(activity: Activity) {
                activities.remove(activity)
                activities.add(activity)
            }

            // Paused or stopped activities keep their place; only destruction drops them.
            override fun onActivityDestroyed(activity: Activity) {
                activities.remove(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(context, id)

    fun getDimension(@DimenRes id: Int): Float = context.resources.getDimension(id)

    fun getDrawable(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(context, id)

    /**
     * 列表分割线：颜色为0时只留间距；高度与左右边距为dimen资源，0为无
     */
    fun getItemDecoration(
        @ColorRes color: Int = R.color.app_background,
        @DimenRes height: Int = R.dimen.dp_0_5,
        @DimenRes marginLeft: Int = 0,
        @DimenRes marginRight: Int = 0,
        headerNoShowSize: Int = 0,
        footerNoShowSize: Int = 1,
        orientation: Int = SpacesItemDecoration.VERTICAL
    ): RecyclerView.ItemDecoration {
        // A margin resource id of 0 means no margin. Margins are converted to dp, while the height
        // is passed in px. Example: a 16dp dimen at density 2 reads as 32px, and px2dp turns it
        // back into 16.
        fun dp(@DimenRes id: Int) = if (id == 0) 0 else SizeUtils.px2dp(getDimension(id))
        return SpacesItemDecoration(context, orientation)
            .setParam(color, if (height == 0) 0 else getDimension(height).toInt(), dp(marginLeft), dp(marginRight))
            .setNoShowDivider(headerNoShowSize, footerNoShowSize)
    }

    //演示数据
    fun getRandomList(): MutableList<Int> = MutableList(Random.nextInt(5, 16)) { Random.nextInt(100) }

    private val texts = listOf(
        "学而时习之，不亦说乎。",
        "温故而知新，可以为师矣。",
        "知之者不如好之者，好之者不如乐之者。",
        "三人行，必有我师焉。",
        "工欲善其事，必先利其器。"
    )

    val randomText: String
        get() = texts.random()

    val randomImage: String
        get() = "file:///android_res/drawable/" + listOf("empty", "loading").random()

    /**
     * Shared across all calls to onKeyDown. 0 guarantees that the first press never exits.
     */
    private var lastBackTime = 0L

    /**
     * 2秒内连按两次返回键退出应用
     */
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning false for other keys lets the caller handle them itself.
        if (keyCode != KeyEvent.KEYCODE_BACK) return false
        val now = System.currentTimeMillis()
        // Example: a press at 10000 ms stores the time and shows a toast. A press at 11500 (1500 <
        // 2000) finishes every activity. A press at 12500 would instead store the new time and
        // show the toast again.
        if (now - lastBackTime < 2000) {
            ActivityUtils.finishAllActivities()
        } else {
            lastBackTime = now
            toast("再按一次退出程序")
        }
        // Back is always reported as consumed, so the activity never performs its own back action.
        return true
    }
}
