/*
 * Shows one course passed in through the intent. It hands that Course to a shared view model, then
 * reacts each time the loaded details change by picking the video or audio player, loading the
 * cover and setting the collect icon. A four-tab view pager holds the course's fragments. An extra
 * view added to the title bar carries the collect and share buttons. Share, and the view model's
 * goToInvite event, both open the same lazily built invite dialog. In landscape the title bar is
 * hidden, and key presses go to the player before the activity.
 */
package com.dortavo.zhongzhiedu.ui.music

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.viewpager.widget.ViewPager
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.android.peiwan.baseview.BaseFragment
import com.android.peiwan.baseview.BaseTitleActivity
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.Course
import com.dortavo.zhongzhiedu.model.viewmodel.MusicDetailsViewModel
import com.dortavo.zhongzhiedu.weiget.ControlView
import com.dortavo.zhongzhiedu.weiget.dialog.InviteDialog
import com.lxj.xpopup.XPopup
import com.mirivo.okhttplib.adapter.MyFragmentPagerAdapter
import com.mirivo.okhttplib.utils.glide
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.toast
import com.wuyr.activitymessenger.putExtras
import kotlinx.android.synthetic.main.activity_music_details.*
import kotlinx.android.synthetic.main.view_title.view.*

class MusicDetailsActivity : BaseTitleActivity(), ViewPager.OnPageChangeListener {
    companion object {

        /**
         * The Course goes in under the key "data", which is the key the data property reads back.
         * Passing null is allowed: data is then null, the title is set to null and the team check
         * fails.
         */
        fun startAction(context: Context, itemData: Course?) {
            context.startActivity(
                Intent(context, MusicDetailsActivity::class.java).putExtras("data" to itemData)
            )
        }
    }

    // Lazy, so the intent is read on first use rather than at construction, and the result is null
    // if the extra is absent.
    private val data: Course? by lazy { intent?.getParcelableExtra("data") }

    override fun inflaterLayout() = R.layout.activity_music_details

    val viewModel: MusicDetailsViewModel by viewModels()
    override fun setTitle() = ""

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Fragments and tab titles are matched by index, so a fragment added or moved here needs
        // its title at the same position in the second list.
        vp.adapter = MyFragmentPagerAdapter(supportFragmentManager, arrayListOf<BaseFragment>(
            DirFragment.getInstance(),
            MusicDetailsFragment.getInstance(),
            NoteFragment.getInstance(),
            FileFragment.getInstance()
        )
            , arrayListOf("目录", "详情", "笔记", "学习课件")
        )
        tabLayout.setViewPager(vp)
        // The activity registers itself as a listener, but its three page callbacks have empty
        // bodies.
        vp.addOnPageChangeListener(this)
    }

    override fun initData() {
        super.initData()
        // First access to titleRightView inflates it, whichever of initData or initListener
        // touches it first.
        titleBar.addView(titleRightView)
        lifecycle.addObserver(videoView)
        lifecycle.addObserver(musicView)
        lifecycle.addObserver(teamView)
        lifecycle.addObserver(videoView.findViewById<ControlView>(R.id.controlView))
        // Setting data is the only course input this activity gives the view model; the
        // dataDetails observers below react to the details it exposes.
        viewModel.data.value = data
        titleBar.setTitle(data?.name)
        // Only team-level courses initialise teamView; for any other type it is left as inflated.
        if (data?.type == Api.COURSE_LEVEL_TEAM) teamView.init(data)
        viewModel.dataDetails.observe(this@MusicDetailsActivity, {
            if (it != null) {
                ic_pic.glide(it.coverPath)
                titleRightView.iv_collet.setImageDrawable(
                    if (it.isBoolCollect() == true) Mirivo.getDrawable(R.drawable.ic_collect)
                    else Mirivo.getDrawable(R.drawable.ic_uncollect)
                )
                // playType 2 is live video, 3 is audio and 1 is a trial; any other value leaves
                // both players' visibility unchanged. For example, playType 2 with liveType 1 sets
                // musicView to GONE and then videoView to GONE as well, so neither player shows.
                when (it.playType) {
                    //直播视频
                    2 -> {
                        videoView.findViewById<ControlView>(R.id.controlView).init(it.id)
                        musicView.visibility = View.GONE
                        videoView.visibility = View.VISIBLE
                        when (it.liveType) {
                            0 -> {
                            }
                            1 -> {
                                videoView.visibility = View.GONE

                            }
                        }

                    }
                    //音频
                    3 -> {
                        musicView.init(it.id)
                        musicView.visibility = View.VISIBLE
                        videoView.visibility = View.GONE
                    }
                    //试听
                    1 -> {
                        // For a trial, the free duration is published through freeTime before the
                        // video view is shown.
                        viewModel.freeTime.value = it.freeDuration
                        musicView.visibility = View.GONE
                        videoView.visibility = View.VISIBLE
                    }
                }
            }
        })
        viewModel.changeMusic.observe(this, {
            musicView.init(0, it)
        })
        viewModel.changeVideo.observe(this, {
            videoView.init(it)
        })
        // This is a second observer on dataDetails and it runs even when the value is null, unlike
        // the first, which checks for null.
        viewModel.dataDetails.observe(this@MusicDetailsActivity, {
            videoView.setVisiblity()
        })
        viewModel.goToInvite.observe(this@MusicDetailsActivity, {
            // The null check matters because building inviteDialog dereferences
            // dataDetails.value?.id with !!.
            if (viewModel.dataDetails.value != null) XPopup.Builder(this).asCustom(inviteDialog).show()

        })

    }

    val titleRightView: View by lazy { View.inflate(this@MusicDetailsActivity, R.layout.view_title, null) }

    // Built on first show, which waits for dataDetails (id!! would throw without it). Cover and id
    // are captured once and not refreshed if dataDetails changes later.
    val inviteDialog: InviteDialog by lazy {
        InviteDialog(this@MusicDetailsActivity).apply {
            setImageCover(
                viewModel.dataDetails.value?.coverPath.toString(),
                viewModel.dataDetails.value?.id!!
            )
        }
    }

    override fun initListener() {
        super.initListener()
        // Each button keeps its own timestamp, captured by its listener. The stamp updates on
        // every tap, ignored ones included. Example: taps at 0 ms and 500 ms; the second gives an
        // interval of 500 ms and is ignored, and a tap at 1300 ms gives an interval of 800 ms, so
        // it is ignored too.
        var lastCollectClick = 0L
        titleRightView.iv_collet.setOnClickListener {
            val interval = System.currentTimeMillis() - lastCollectClick
            lastCollectClick = System.currentTimeMillis()
            // ignore repeated taps within one second
            if (interval < 1000L) return@setOnClickListener
            rxScope({
                val bean = viewModel.dataDetails.value
                // Sends 0 to uncollect when the course is already collected, otherwise 1. The
                // local boolCollect flag and the icon change only after this call returns without
                // throwing.
                Api.requestCollectCourse(if (bean?.isBoolCollect() == true) 0 else 1, bean?.id)
                if (bean?.isBoolCollect() == true) {
                    bean?.boolCollect = 0
                    titleRightView.iv_collet.setImageDrawable(
                        Mirivo.getDrawable(R.drawable.ic_uncollect)
                    )
                } else {
                    titleRightView.iv_collet.setImageDrawable(
                        Mirivo.getDrawable(R.drawable.ic_collect)
                    )
                    bean?.boolCollect = 1
                    toast("已收藏")
                }
            }, true)
        }
        var lastShareClick = 0L
        titleRightView.iv_share.setOnClickListener {
            val interval = System.currentTimeMillis() - lastShareClick
            lastShareClick = System.currentTimeMillis()
            // ignore repeated taps within one second, and taps before the details have loaded
            if (interval < 1000L || viewModel.dataDetails.value == null) return@setOnClickListener
            XPopup.Builder(this@MusicDetailsActivity).asCustom(inviteDialog).show()
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reads the orientation from resources.configuration rather than from newConfig.
        val configuration: Configuration = resources.configuration
        when (configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> { //竖屏
                titleBar.visibility = View.VISIBLE
                coordinator.let {
                    // The cast assumes coordinator sits in a FrameLayout. In portrait its top
                    // margin equals titleHeight so content starts below the visible title bar; in
                    // landscape the margin is zero to match the hidden bar.
                    val lp = it.layoutParams as FrameLayout.LayoutParams
                    lp.setMargins(0, Mirivo.getDimension(R.dimen.titleHeight).toInt(), 0, 0)
                    it.layoutParams = lp
                }

            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                titleBar.visibility = View.GONE
                coordinator.let {
                    val lp = it.layoutParams as FrameLayout.LayoutParams
                    lp.setMargins(0, 0, 0, 0)
                    it.layoutParams = lp
                }
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageSelected(position: Int) {
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returns false without calling super only when the player view is found and returns
        // false. A missing player view gives null, which falls through to super, and a player
        // result of true also reaches super.
        if (videoView.findViewById<AliyunVodPlayerView?>(R.id.mAliyunVodPlayerView)
                ?.onKeyDown(keyCode, event) == false
        ) {
            return false
        }
        return super.onKeyDown(keyCode, event)
    }
}
