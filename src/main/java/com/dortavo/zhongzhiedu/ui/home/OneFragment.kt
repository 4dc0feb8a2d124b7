/*
 * Builds the home tab around the layout's course list, whose recycler gets a header, a promo
 * image, a tip row and a free-course footer added in initView. All of these share a HomeViewModel
 * scoped to the host activity. initView registers the custom views as lifecycle observers,
 * attaches them to the list, asks the course view for data and then observes courseBean to fill
 * the footer adapter and reload the promo image. Tapping the promo image stores its current
 * picture as PNG bytes in the view model before opening SeckillActivity.
 */
package com.dortavo.zhongzhiedu.ui.home

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.ViewModelProvider
import com.android.peiwan.baseview.BaseFragment
import com.dortavo.zhongzhiedu.App
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.model.viewmodel.HomeViewModel
import com.dortavo.zhongzhiedu.weiget.HomeCourseView
import com.dortavo.zhongzhiedu.weiget.HomeFreeCourseView
import com.dortavo.zhongzhiedu.weiget.headview.BannerHeadView
import com.dortavo.zhongzhiedu.weiget.headview.HomeHeadView
import com.dortavo.zhongzhiedu.weiget.headview.TipHeadView
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.glide
import com.mirivo.okhttplib.view.roundview.RoundImageView
import java.io.ByteArrayOutputStream

class OneFragment:BaseFragment() {

    companion object{
        fun getInstance():OneFragment{
            return OneFragment()
        }
    }


    /**
     * Keyed to the activity, so fragments of the same activity read and write the same courseBean
     * and teamImage.
     */
    internal val viewModel by lazy {
        ViewModelProvider(requireActivity())[HomeViewModel::class.java]
    }

    private val homeHeadView1 by lazy { HomeHeadView(requireActivity()) }
    private val homeFootView2 by lazy { HomeFreeCourseView(requireActivity()) }
    /**
     * Lazy, so it is first built in initView; requireActivity means it must not be touched before
     * the fragment is attached.
     */
    private val adFootView2 by lazy {
        RoundImageView(requireActivity()).apply {
            layoutParams = FrameLayout.LayoutParams(MATCH_PARENT,
                    Mirivo.getDimension(R.dimen.dp_120).toInt()).also {
                it.setMargins(Mirivo.getDimension(R.dimen.dp_15).toInt(),
                        0,Mirivo.getDimension(R.dimen.dp_15).toInt(),0)
            }
            cornerRadius = 8
            setImageResource(R.drawable.ic_home_grid2)
            scaleType = ImageView.ScaleType.CENTER_CROP
            // Starts at 0, so the first tap always passes, because elapsed is then the full epoch
            // time.
            var lastClick = 0L
            setOnClickListener {
                // Ignore clicks within one second of the previous click
                val elapsed = System.currentTimeMillis() - lastClick
                // Updated even for dropped taps, so taps every 0.8s after a passing one are all
                // ignored until a one-second gap occurs.
                lastClick = System.currentTimeMillis()
                if (elapsed < 1000){
                    return@setOnClickListener
                }
                // current gives the drawable now being shown, which may still be ic_home_grid2 if
                // glide has not finished loading.
                val current: Drawable = drawable.current

                val bitmap = current.toBitmap()

                val baos = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
                // Written before startAction, so the bytes are in place when the new screen
                // launches.
                viewModel.teamImage.value = baos.toByteArray()
                // Falls back to an empty string while no course data has arrived.
                val rightImgUrl = viewModel.courseBean.value?.rightImgUrl?:""
                SeckillActivity.startAction(requireActivity(), rightImgUrl)
            }
        }
    }

    override fun inflaterLayout(): Int {
        return R.layout.fragment_one
    }

    override fun initView(view: View) {
        super.initView(view)

        lifecycle.addObserver(homeHeadView1)
        lifecycle.addObserver(homeHeadView1.findViewById<BannerHeadView>(R.id.bannerView))
        lifecycle.addObserver(requireView().findViewById<HomeCourseView>(R.id.courseView))
        lifecycle.addObserver(homeFootView2)

        homeHeadView1.findViewById<BannerHeadView>(R.id.bannerView).setBannerHeight(R.dimen.dp_160)
        // recyclerView is read through a safe call, so if it is null nothing is added; footers
        // appear in the order added.
        requireView().findViewById<HomeCourseView>(R.id.courseView)?.recyclerView.apply {

            this?.addHeaderView(homeHeadView1)
            this?.addFooterView(adFootView2)

            this?.addFooterView(TipHeadView(requireContext()).apply {
                setTip("\u4e13\u9879\u8bfe\u7a0b", true) {
                    FilterActivity.startAction(requireActivity(), type = 3)
                }
                setbgColor(R.color.app_background)
            })
            this?.addFooterView(homeFootView2)
        }
        requireView().findViewById<HomeCourseView>(R.id.courseView).getData()
        // onEach sets type 3 on every special course in place and returns the same list; a null
        // specialCourses passes null to setNewData.
        viewModel.courseBean.observe(this){
           homeFootView2.adapter?.setNewData(it.specialCourses?.onEach {
                it.type = 3
            })
            adFootView2.glide(viewModel.courseBean.value?.rightImgUrl)
        }
        rxScope {
            App.checkUpdate(false)
        }
    }
}
