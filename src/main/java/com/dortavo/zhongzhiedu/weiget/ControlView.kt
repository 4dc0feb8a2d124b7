/*
 * Playback control overlay for a player driven by HtSdk. A play check box resumes or pauses the
 * SDK and starts or stops a once-per-second timer that advances the seek bar. Dragging the seek
 * bar seeks the SDK, and a button switches screen orientation. Seek bar progress is counted in
 * seconds: the timer adds one per tick, and the time label shows the value formatted. The timer
 * Runnable is kept in a field, so pausing and onDestroy can cancel it through the shared Mirivo
 * handler before the SDK is released.
 */
package com.dortavo.zhongzhiedu.weiget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import com.aliyun.player.alivcplayerexpand.util.TimeFormater
import com.blankj.utilcode.util.ScreenUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseView
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.viewmodel.MusicDetailsViewModel
import com.mirivo.okhttplib.utils.Mirivo
import com.zalrerex.sdk.HtSdk

class ControlView(context: Context, attributeSet: AttributeSet) : BaseView(context, attributeSet) {


    private val viewModel: MusicDetailsViewModel by lazy {
        ViewModelProvider(mActivity as ViewModelStoreOwner).get(MusicDetailsViewModel::class.java)
    }

    private val htSdk: HtSdk by lazy {
        HtSdk.getInstance()
    }


    override fun inflaterLayout() = R.layout.view_control
    override fun initView(view: View?) {



        super.initView(view)
        // Makes the control view fill its FrameLayout parent.
        layoutParams = FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        //最后点击时间
        var lastClick: Long = 0
        // Toggles orientation and ignores taps within 1000 ms of the previous tap, with dropped
        // taps also resetting the clock. Switching to landscape also makes the fl frame fill its
        // parent.
        findViewById<ImageView>(R.id.imageView16).setOnClickListener {
            val time: Long = 1000
            //当前时间
            val currentTimeMillis = System.currentTimeMillis()
            val v = currentTimeMillis - lastClick
            lastClick = System.currentTimeMillis()
            if (v < time) {
                return@setOnClickListener
            }
            if (ScreenUtils.isPortrait()) {
                ScreenUtils.setLandscape(mActivity as Activity)
                findViewById<FrameLayout>(R.id.fl).layoutParams = FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)

            } else {
                ScreenUtils.setPortrait(mActivity as Activity)

            }

        }


        // Checked means playing: the SDK resumes and the progress timer starts. Unchecked pauses
        // both.
        findViewById<CenterCheckBox>(R.id.checkBox2).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                htSdk.onResume()
                startTimer()


            } else {
                htSdk.onPause()
                endTimer()

            }
        }

        findViewById<SeekBar>(R.id.seekBar2).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {/**
         *
         * @param seekBar
         * @param progress 变化的进度，可能与seekBar.getProgress()不同，因为拖动会中间有时间差
         * @param fromUser 此变化是否是手动操作
         */
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {


                // Progress is in seconds, so 75 becomes 75000 ms before formatting.
                findViewById<TextView>(R.id.tv_time).setText(TimeFormater.formatMs((progress) * 1000L))


            }

            /**
             * 开始拖动
             *
             * @param seekBar
             */
            override fun onStartTrackingTouch(seekBar: SeekBar?) {        }

            /**
             * 结束拖动
             *
             * @param seekBar
             */
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Seeks only when the drag ends, passing the progress in the same units the timer
                // advances. A null bar seeks to 0.
                htSdk.playbackSeekTo(seekBar?.progress?.toLong() ?: 0L)


            }
        })

    }

    private var runnable: Runnable? = null
    /**
     * Requests live data for the given id inside rxScope.
     */
    fun init(id: Int) {


        rxScope({
            Api.requestLive(id)
        })
    }

    private fun startTimer() {
        //执行定时操作的Runnable
        var currentTime: Long = 0

        val period: Long = 1000

        val handler = Mirivo.handler

        // Each run reposts itself 1000 ms later and then adds one to the seek bar, so progress
        // rises by one per second until endTimer removes the callback.
        runnable = object : Runnable {
            override fun run() {
                // 定时器代码
                if (period != 0L) {
                    handler.postDelayed(this, period)
                    currentTime += period
                }

                currentTime.let {
                    findViewById<SeekBar>(R.id.seekBar2).progress = findViewById<SeekBar>(R.id.seekBar2).progress+1
                }
            }
        }
        // 启动定时操作
        handler.postDelayed(runnable!!, 0)
    }

    private fun endTimer() {


        runnable?.let {
            Mirivo.handler.removeCallbacks(it)
        }
    }

    /**
     * The timer and the SDK are released before the base teardown runs.
     */
    override fun onDestroy() {
        endTimer()
        htSdk.release()
        super.onDestroy()
    }


}
