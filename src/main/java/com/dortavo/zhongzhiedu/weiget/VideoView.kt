/*
 * Hosts a video player for one course section, restores its saved position and limits playback to
 * a trial when the details don't report isFree(). init fetches play credentials from Api and hands
 * them to setVideoData, which configures the AliyunVodPlayerView. When the player is prepared, it
 * seeks to the server-saved position and may start a one-second timer that pauses playback and
 * shows the ll_mask overlay once the position passes freeTime seconds. State comes from a
 * MusicDetailsViewModel shared through the host activity; lifecycle callbacks forward to the
 * player, report the position on pause and cancel the timer on destroy. Rotation switches the
 * player container between a fixed portrait height and the full screen.
 */
package com.dortavo.zhongzhiedu.weiget

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import com.aliyun.player.alivcplayerexpand.util.TimeFormater
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.aliyun.player.aliyunplayerbase.util.ScreenUtils
import com.aliyun.player.source.VidSts
import com.blankj.utilcode.util.BarUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseView
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.PlayBean
import com.dortavo.zhongzhiedu.model.viewmodel.MusicDetailsViewModel
import com.mirivo.okhttplib.utils.Mirivo

class VideoView(context: Context, attributeSet: AttributeSet) :
        BaseView(
                context,
                attributeSet
        ) {

    /**
     * Scoped to the host activity's ViewModelStore, so every view of that activity sees the same
     * dataDetails and freeTime. mActivity must implement ViewModelStoreOwner or the cast fails on
     * first access.
     */
    internal val viewModel: MusicDetailsViewModel by lazy {
        ViewModelProvider(mActivity as ViewModelStoreOwner).get(MusicDetailsViewModel::class.java)
    }

    override fun inflaterLayout(): Int? {
        return R.layout.view_video
    }

    /**
     * Set only by setVideoData from playBean.vid. init's parameter of the same name shadows it and
     * is not stored, so the field stays empty until the first response arrives.
     */
    private var videoId = ""
    /**
     * Reads the current view-model values, so calling it before dataDetails loads shows the mask.
     * The no-op listeners make the mask and label clickable, so taps on them are consumed and
     * replace any earlier dismiss action.
     */
    fun setVisiblity() {
        if (viewModel.dataDetails.value != null && viewModel.dataDetails.value!!.isFree()) {
            findViewById<LinearLayout>(R.id.ll_mask).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_mask).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_mask).setOnSafeClickListener { }
            findViewById<TextView>(R.id.iv_play).setOnSafeClickListener {  }
            findViewById<TextView>(R.id.iv_play).text = ""
            // With a freeTime of 0, the label stays blank with a no-op listener, so the mask
            // cannot be dismissed. Otherwise freeTime is in seconds and is scaled for formatting,
            // e.g. 90 becomes formatMs(90000).
            if (viewModel.freeTime.value == null || viewModel.freeTime.value!! != 0) {
                findViewById<TextView>(R.id.iv_play).text =
                    "试看${TimeFormater.formatMs(viewModel.freeTime.value!!.toLong() * 1000)}"
                findViewById<TextView>(R.id.iv_play).setOnSafeClickListener {
                    findViewById<LinearLayout>(R.id.ll_mask).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Setup is asynchronous: the section's play data is requested, and the response is passed to
     * setVideoData.
     */
    fun init(videoId: String) {
        keepScreenOn = true
        rxScope({
            setVideoData(Api.requestPlaySectionVideo(videoId))
        }, true)
    }

    /**
     * Milliseconds as held by the control view; onPause and the trial timer divide it by 1000 to
     * get seconds.
     */
    fun getVideoPosition(): Int {
        return findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView).controlView.videoPosition
    }

    override fun onPause() {
        super.onPause()
        // A position of 0 is never reported, nor a hidden player's: on an audio course the contents
        // list also loads its first section here, and MusicView saves that section's position.
        if (getVideoPosition() == 0 || visibility != View.VISIBLE) {
            return
        }
        // Only content whose details report isFree() has its position saved, in whole seconds:
        // 125400 ms is sent as 125.
        if (viewModel.dataDetails.value != null && viewModel.dataDetails.value!!.isFree()) {
            rxScope({
                Api.requestVideoUpdate(getVideoPosition() / 1000, videoId)
            }, false)
        }
    }

    internal fun setVideoData(playBean: PlayBean) {

        // Recorded before the player is configured, so later onPause reports carry this video's
        // id.
        videoId = playBean.vid
        val aliyunVodPlayerView = findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView)
        aliyunVodPlayerView?.let {
            //打开屏幕常亮
            it.keepScreenOn = true
            //隐藏时间栏的弹幕按钮
            it.hideDanmakuView()
            //设置播放器回调。
            it.setOnPreparedListener {
                rxScope({
                    val playTime = Api.requestVideoGet(playBean.vid)
                    // playCurrentTime is the saved position in seconds, with null treated as 0 and
                    // skipped. For example, 42 becomes 42000 ms, which is applied to both the
                    // control view's displayed position and the player.
                    val time = (playTime.playCurrentTime ?: 0) * 1000
                    if (time > 0) {
                        aliyunVodPlayerView.controlView.setVideoPosition(time.toInt())
                        aliyunVodPlayerView.seekTo(time.toInt())
                        // Posted 300 ms after the seek, leaving the player paused at the restored
                        // point.
                        Mirivo.handler.postDelayed({
                            aliyunVodPlayerView.pause()
                        }, 300)
                    }
                }, false)

                // The trial timer runs unless the course is known to be owned (the details may
                // still be loading; each tick checks again), and not when freeTime is 0.
                if (viewModel.dataDetails.value?.isFree() != true) {
                    if (viewModel.freeTime.value != null && viewModel.freeTime.value!! == 0) {
                    } else {
                        startTime()
                    }
                }
            }

            //设置vid sts方式播放参数
            val vidSts = VidSts()
            vidSts.vid = playBean.vid
            vidSts.accessKeyId = playBean.accessKeyId
            vidSts.accessKeySecret = playBean.accessKeySecret
            vidSts.securityToken = playBean.securityToken
            //设置点播的vid和临时参数
            aliyunVodPlayerView.setVidSts(vidSts)
            //开启NetWatch
            aliyunVodPlayerView.startNetWatch()
        }
    }

    /**
     * Holds the latest trial-timer task so the tick itself and onDestroy can cancel it; each
     * startTime call overwrites it.
     */
    var runnable: Runnable? = null
    private fun startTime() {
        val handler = Mirivo.handler
        // 每秒检查一次播放进度，超过试看时长则暂停并显示遮罩
        val task = object : Runnable {
            override fun run() {
                // Reposting before the check matters: when the limit is reached, removeCallbacks
                // below cancels this just-queued repost and the loop stops. An exception in the
                // check, such as a null freeTime, is swallowed, and the next tick still runs.
                handler.postDelayed(this, 1000)
                try {
                    // Compares whole seconds with freeTime. With freeTime 60, 60999 ms gives 60
                    // and playback continues, while 61000 ms gives 61 and ends the trial. Null
                    // details never end it, since isFree() must return false.
                    if (viewModel.dataDetails.value?.isFree() == false && viewModel.freeTime.value!! <
                        getVideoPosition() / 1000
                    ) {
                        findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView).pause()
                        runnable?.let {
                            Mirivo.handler.removeCallbacks(it)
                        }
                        findViewById<LinearLayout>(R.id.ll_mask).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_mask).setOnSafeClickListener { }
                        findViewById<TextView>(R.id.iv_play).setOnSafeClickListener {  }
                        findViewById<TextView>(R.id.iv_play).text = "试用结束"

                    }
                } catch (e: Exception) {
                }
            }
        }
        // A zero delay still queues the first tick on the handler rather than running it inline.
        handler.postDelayed(task, 0)
        runnable = task
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updatePlayerViewMode()
    }

    /**
     * Portrait restores the system UI and gives the container a fixed dp_175 height at full width.
     * Landscape stretches the container over the screen, and other orientation values leave the
     * layout unchanged.
     */
    private fun updatePlayerViewMode() {
        if (findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView) != null) {
            val orientation = resources.configuration.orientation
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mActivity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView).systemUiVisibility =
                    View.SYSTEM_UI_FLAG_VISIBLE
                val layoutParams =
                    findViewById<FrameLayout>(R.id.ll).layoutParams as FrameLayout.LayoutParams
                layoutParams.height = Mirivo.getDimension(R.dimen.dp_175).toInt()
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                findViewById<FrameLayout>(R.id.ll).layoutParams = layoutParams
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

                // Devices matched by isStrangePhone skip the fullscreen and immersive flags but
                // are still resized below.
                if (!isStrangePhone) {
                    mActivity.window.setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                    )
                    findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView).systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                                View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                }

                // 获取到安卓底部虚拟按键的高度
                var navigationBarHeight = 0
                if (BarUtils.isNavBarVisible(mActivity)) {
                    navigationBarHeight = BarUtils.getNavBarHeight()
                }
                val fl = findViewById<FrameLayout>(R.id.ll)

                val layoutParams = findViewById<FrameLayout>(R.id.ll).layoutParams
                layoutParams.height = ScreenUtils.getHeight(mActivity)
                // The width adds the navigation bar height only when the bar is visible, e.g. 2000
                // + 120 = 2120; a hidden bar adds 0.
                layoutParams.width = ScreenUtils.getWidth(mActivity) + navigationBarHeight
                fl.layoutParams = layoutParams
            }
        }
    }

    //是否是特殊手机
    private val isStrangePhone: Boolean
        /**
         * Recomputed on each read. Because && binds tighter than ||, V4 and m1metal match only
         * together with their paired manufacturer strings, while the other names match on
         * Build.DEVICE alone.
         */
        private get() = ("mx5".equals(Build.DEVICE, ignoreCase = true) || "Redmi Note2".equals(
            Build.DEVICE,
            ignoreCase = true
        ) || "Z00A_1".equals(Build.DEVICE, ignoreCase = true) || "hwH60-L02".equals(
            Build.DEVICE,
            ignoreCase = true
        ) || "hermes".equals(Build.DEVICE, ignoreCase = true) || "V4".equals(
            Build.DEVICE,
            ignoreCase = true
        ) && "Meitu".equals(Build.MANUFACTURER, ignoreCase = true)
                || "m1metal".equals(Build.DEVICE, ignoreCase = true) && "Meizu".equals(
            Build.MANUFACTURER,
            ignoreCase = true
        ))

    override fun onDestroy() {
        // The timer is cancelled before the player is destroyed, so no queued tick calls pause on
        // a destroyed player.
        runnable?.let {
            Mirivo.handler.removeCallbacks(it)
            runnable = null
        }
        findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView).onDestroy()
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView).onStop()
    }

    override fun onResume() {
        super.onResume()
        // The player is resumed only when details are loaded and report isFree(); trial playback
        // is not resumed here.
        if (viewModel.dataDetails.value != null) {
            if (viewModel.dataDetails.value != null && viewModel.dataDetails.value!!.isFree()) {
                findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView).onResume()
            }

        }
    }

}

// 忽略距上次点击不足一秒的点击
private inline fun View.setOnSafeClickListener(crossinline action: () -> Unit) {
    // Each call gets its own lastClick in the listener's closure. It is updated even on ignored
    // clicks, so taps at t, t+500 and t+1200 ms run only the first, because the third comes 700 ms
    // after the second.
    var lastClick = 0L
    setOnClickListener {
        val elapsed = System.currentTimeMillis() - lastClick
        lastClick = System.currentTimeMillis()
        if (elapsed < 1000) return@setOnClickListener
        action()
    }
}
