/*
 * Plays one audio track at a time through a MediaPlayer, showing elapsed and total time on a seek
 * bar. init loads play info by id or video id, and setMusicData resets and prepares the player,
 * restores the position the server saved, and wires the seek bar and checkbox. The checkbox starts
 * or pauses playback only when the view model's details report isFree(); otherwise it unchecks
 * itself and shows a toast. While playing, a one-second handler timer moves the seek bar, its
 * listener keeps playTime in seconds, and onPause sends that to the server.
 */
package com.dortavo.zhongzhiedu.weiget

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.aliyun.player.alivcplayerexpand.util.TimeFormater
import com.dortavo.zhongzhiedu.LockScreenService
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseView
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.PlayBean
import com.dortavo.zhongzhiedu.model.viewmodel.MusicDetailsViewModel
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.toast

class MusicView(context: Context, attributeSet: AttributeSet) : BaseView(context, attributeSet) {
    /**
     * Taken from the host activity's ViewModelStore, so code holding the same activity shares this
     * instance and its left/right flags.
     */
    private val viewModel by lazy {
        ViewModelProvider(mActivity as ViewModelStoreOwner).get(MusicDetailsViewModel::class.java)
    }

    /**
     * One player is reused for every track, which is why setMusicData resets it before each new
     * source.
     */
    private val mPlayer by lazy { MediaPlayer() }

    protected override fun inflaterLayout() = R.layout.view_music
    private var firstInit = true
    /**
     * The checkbox is unchecked before loading; on the video-id path it is checked afterwards, so
     * playback starts there if the free check passes, while the id path waits for the user.
     */
    fun init(id:Int,videoId: String = "") {
        setKeepScreenOn(true)
        findViewById<CenterCheckBox>(R.id.checkbox).isChecked = false
        rxScope({
            if (videoId.isNotEmpty()) {
                val requestPlaySectionVideo = Api.requestPlaySectionVideo(videoId)
                setMusicData(requestPlaySectionVideo)
                findViewById<CenterCheckBox>(R.id.checkbox).isChecked = true
            } else {
                val requestPlay = Api.requestPlay(id)
                setMusicData(requestPlay)
            }
        }, true)
    }

    override fun initListener() {
        super.initListener()
        // Ignore clicks that follow the previous one within a second
        var leftLastClick = 0L
        findViewById<ImageView>(R.id.iv_left).setOnClickListener {
            // The timestamp is updated even for ignored clicks, so taps 600 ms apart keep being
            // dropped until a full second passes between two taps.
            val span = System.currentTimeMillis() - leftLastClick
            leftLastClick = System.currentTimeMillis()
            if (span < 1000) return@setOnClickListener
            viewModel.left.value = true
        }
        var rightLastClick = 0L
        findViewById<ImageView>(R.id.iv_right).setOnClickListener {
            val span = System.currentTimeMillis() - rightLastClick
            rightLastClick = System.currentTimeMillis()
            if (span < 1000) return@setOnClickListener
            viewModel.right.value = true
        }
    }
    /**
     * Remembered so onPause can report progress for the track that was last loaded.
     */
    private var videoId:String = ""
    private fun setMusicData(playBean: PlayBean) {
videoId = playBean.vid
        firstInit = false
        // setDataSource is only valid in the idle state, so a player that already holds a track
        // must be reset first.
        mPlayer.reset()
        mPlayer.setDataSource(playBean.playURL)
        mPlayer.setOnPreparedListener {
            findViewById<TextView>(R.id.textView13).text =
                TimeFormater.formatMs(mPlayer.duration.toLong())
            findViewById<SlideSeekBar>(R.id.seekBar).max = mPlayer.duration
            findViewById<TextView>(R.id.textView12).text =
                TimeFormater.formatMs(0)
            findViewById<SlideSeekBar>(R.id.seekBar).progress = 0
            rxScope({
                val requestVideoGet = Api.requestVideoGet(playBean.vid)
                // The server value is in seconds and the player uses milliseconds: 90 becomes
                // 90000, and null starts from 0.
                val playCurrentTime = (requestVideoGet.playCurrentTime ?: 0) * 1000
                findViewById<TextView>(R.id.textView12).text =
                    TimeFormater.formatMs(playCurrentTime.toLong())
                findViewById<SlideSeekBar>(R.id.seekBar).progress = playCurrentTime
                mPlayer.seekTo(playCurrentTime)
            })


        }
        // prepare() blocks the calling thread until the source is ready and throws if it cannot be
        // opened.
        mPlayer.prepare()
        mPlayer.setOnCompletionListener {
            findViewById<TextView>(R.id.textView12).text =
                TimeFormater.formatMs(0)
            findViewById<SlideSeekBar>(R.id.seekBar).progress = 0
            findViewById<CenterCheckBox>(R.id.checkbox).isChecked = false
            // The seek bar stays disabled after completion until a checkbox change passes the free
            // check again.
            findViewById<SlideSeekBar>(R.id.seekBar).setDisable(true)
        }
        findViewById<SlideSeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
                findViewById<TextView>(R.id.textView12).text = TimeFormater.formatMs(p1.toLong())
                // Progress is in milliseconds and playTime in whole seconds, so 65500 gives 65;
                // changes made by the timer also pass through here.
                playTime = p1 / 1000
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
                findViewById<CenterCheckBox>(R.id.checkbox).isChecked = false
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
                // Seeks to where the thumb was released, then re-checks the box so playback
                // resumes.
                mPlayer.seekTo(p0!!.progress)
                findViewById<CenterCheckBox>(R.id.checkbox).isChecked = true
            }

        })
        findViewById<CenterCheckBox>(R.id.checkbox).setOnCheckedChangeListener { button, b ->
            if (viewModel.dataDetails.value?.isFree() == true) {
                findViewById<SlideSeekBar>(R.id.seekBar).setDisable(false)

                // The lock screen service gets the player, the checkbox and the current details on
                // every toggle.
                LockScreenService.startAction(
                    mContext,
                    mPlayer,
                    findViewById<CenterCheckBox>(R.id.checkbox),
                    viewModel.dataDetails.value
                )
                if (b) {
                    mPlayer.start()
                    startTimer()
                } else {
                    mPlayer.pause()
                    endTimer()
                }
            } else {
                findViewById<CenterCheckBox>(R.id.checkbox).isChecked = false
                toast("请购买后学习")
            }
        }
    }

    private var playTime = 0

    override fun onPause() {
        super.onPause()
        // A playTime of 0 means no progress was seen, so nothing is sent.
        if (playTime != 0) {
            System.out.println("--------------保存--")
            rxScope({
                Api.requestVideoUpdate(playTime, videoId)
            })
        }

    }
    private var runnable: Runnable? = null
    /**
     * The runnable reposts itself every 1000 ms and adds 1000 to the progress; its first run
     * happens at once, so the bar moves one second ahead as soon as playback starts.
     */
    private fun  startTimer(){
        var handler = Mirivo.handler
        var currentTime = 0L
        val timerRunnable = object  : Runnable{
            override fun run() {
                val timespan = 1000
                if (timespan != 0) {
                    handler.postDelayed(this, timespan.toLong())
                    currentTime += timespan.toLong()
                }
                findViewById<SlideSeekBar>(R.id.seekBar).progress = findViewById<SlideSeekBar>(R.id.seekBar).progress + 1000
            }
        }
        handler.postDelayed(timerRunnable,0)
        runnable = timerRunnable
    }

    private fun endTimer(){
        if ( runnable != null){
            Mirivo.handler.removeCallbacks(runnable!!);
        }
    }
    override fun onResume() {
        super.onResume()

    }
    /**
     * The lock screen service and timer are stopped before the player is released, because a
     * released player cannot be used again.
     */
    override fun onDestroy() {
        super.onDestroy()
        LockScreenService.stopAction(mContext)
        endTimer()
        // stop() is valid only on a player that was prepared; release() ends it in any state.
        if (mPlayer.isPlaying) mPlayer.stop()
        mPlayer.release()
    }
}
