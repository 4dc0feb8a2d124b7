/*
 * Plays a section video with the Aliyun VOD player. initView darkens the status bar, fetches play
 * credentials for videoId and gives them to the player as a VidSts source, then starts its network
 * watch. Lifecycle callbacks and key presses are forwarded to the same player view, which is
 * looked up by id each time.
 */
package com.dortavo.zhongzhiedu.ui.exercise

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.aliyun.player.source.VidSts
import com.blankj.utilcode.util.BarUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseActivity
import com.dortavo.zhongzhiedu.http.Api
import com.wuyr.activitymessenger.get
import com.wuyr.activitymessenger.putExtras

class VideoPlayActivity : BaseActivity() {

    companion object {
        fun startAction(context: Context, videoId: String) {
            context.startActivity(Intent(context, VideoPlayActivity::class.java).putExtras("videoId" to videoId))
        }
    }

    /**
     * Null when the intent has no "videoId" extra; the play request then fails inside rxScope.
     */
    private val videoId: String? by lazy { intent?.get("videoId") }

    override fun inflaterLayout() = R.layout.dialog_video

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val mAliyunVodPlayerView = findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView)
        BarUtils.setStatusBarLightMode(this, false)
        BarUtils.setStatusBarColor(this, Color.BLACK)
        // Offsets the player by the status bar height so the black bar does not cover its top
        // edge.
        BarUtils.addMarginTopEqualStatusBarHeight(mAliyunVodPlayerView)
        rxScope {
            val play = Api.requestPlaySectionVideo(videoId!!)
            mAliyunVodPlayerView?.apply {
                //保持屏幕唤醒，不休眠
                keepScreenOn = true
                hideDanmakuView()
                // The vid and the temporary STS key, secret and token all come from the one play
                // response, so they must be used together as a set.
                val vidSts = VidSts().apply {
                    vid = play.vid
                    accessKeyId = play.accessKeyId
                    accessKeySecret = play.accessKeySecret
                    securityToken = play.securityToken
                }
                setVidSts(vidSts)
                startNetWatch()
            }
        }
    }

    override fun onDestroy() {
        // The player view is destroyed first, and then super.onDestroy runs.
        findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView).onDestroy()
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView).onStop()
    }

    override fun onResume() {
        super.onResume()
        findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView).onResume()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // If the player reports the key as unhandled, this returns false without calling super, so
        // the activity's default key handling, such as finishing on back, is skipped. Only a
        // handled key reaches super.
        if (!findViewById<AliyunVodPlayerView>(R.id.mAliyunVodPlayerView).onKeyDown(keyCode, event)) return false
        return super.onKeyDown(keyCode, event)
    }
}
