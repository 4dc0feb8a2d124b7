/*
 * Wraps a ViewPager in a page-turn look: the page being left slides away while the next page stays
 * still beneath it, and a shadow view follows the moving edge. Setup installs the page transformer
 * and swaps the pager's scroller for one with a fixed duration. The scroll listener moves the
 * shadow on every scroll callback, and viewPager hands the inner pager to callers.
 */
package com.dortavo.zhongzhiedu.weiget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseView
import kotlinx.android.synthetic.main.view_viewpager.view.*

class ReaderViewPager @JvmOverloads constructor(context: Context, attributeSet: AttributeSet) :
    BaseView(context, attributeSet) {
    override fun inflaterLayout() = R.layout.view_viewpager

    override fun initView(view: View?) {
        super.initView(view)
        setReadEffect()
        setScrollerDuration()
    }

    override fun initListener() {
        super.initListener()
        vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(position: Int) {
            }
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // Puts the shadow at the outgoing page's right edge: with a 1000 px pager and 400
                // px scrolled, it sits at x 600.
                shadowView.translationX = (vp.width - positionOffsetPixels).toFloat()

            }

            override fun onPageSelected(position: Int) {

            }

        })
    }

    /**
     * 设置页面滑动动画的时长，单位毫秒
     */
    private fun setScrollerDuration() {
        try {
            val viewpager = ViewPager::class.java
            // mScroller is a private ViewPager field, so it is replaced by reflection; if that
            // fails, the error is only logged and the default scroller stays.
            val scroller = viewpager.getDeclaredField("mScroller")
            scroller.isAccessible = true
            scroller.set(vp, FixedSpeedScroller(context, DecelerateInterpolator()))
        } catch (e: Exception) {
            Log.e("@", "", e)
        }
    }

    private fun setReadEffect() {
        // Reverse drawing order draws lower-position pages on top, so the page being left covers
        // the next one.
        vp.setPageTransformer(true) { page, position ->
            when {
                position < -1 -> {
                    page.alpha = 0f
                }
                position <= 0 -> {
                    page.alpha = 1f
                    page.translationX = 0f
                    Log.i("T", "$position")
                }
                position <= 1 -> {
                    val width = page.width
                    Log.i("W", "$position")
                    page.alpha = 1f
                    // Cancels the pager's own offset: at position 0.3 on a 1000 px page, the page
                    // shifts by -300, so the incoming page holds still under the outgoing one.
                    page.translationX = width * -position
                }
                else -> {
                    page.alpha = 0f
                }
            }
        }
    }

    class FixedSpeedScroller(context: Context, interpolator: Interpolator) :
        Scroller(context, interpolator) {

        private val mDuration: Int = 300 //页面滑动动画的时长，单位毫秒

        override fun startScroll(
            startX: Int,
            startY: Int,
            dx: Int,
            dy: Int,
            duration: Int
        ) {
            // Both overloads ignore the requested duration and use mDuration, so every page
            // scroll, dragged or by code, lasts 300 ms.
            super.startScroll(startX, startY, dx, dy, mDuration)
        }

        override fun startScroll(
            startX: Int,
            startY: Int,
            dx: Int,
            dy: Int
        ) {
            super.startScroll(startX, startY, dx, dy, mDuration)
        }
    }

    val viewPager get() = vp
}
